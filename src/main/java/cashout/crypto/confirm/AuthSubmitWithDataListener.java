/*
 * Passes a code submitted in the two-factor dialog to the activity view model's completeAuth along
 * with the stored key, doing exactly what AuthSubmitListener does on submit.
 */
package cashout.crypto.confirm;

import com.braletix.coinsapp.services.cashout.view.details.crypto.SendEthConfirmationActivity;

import app.tfa.TwoFactorDialogFragment;

public class AuthSubmitWithDataListener implements TwoFactorDialogFragment.SubmitListener {
    public final SendEthConfirmationActivity activity;
    public final String key;

    public AuthSubmitWithDataListener(SendEthConfirmationActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onSubmit(String code) {
        activity.viewModel.completeAuth(key, code);
    }
}
