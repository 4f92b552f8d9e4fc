/*
 * Forwards a code submitted in the two-factor dialog to the activity's view model, together with
 * the key fixed at construction, so authentication for that key can be completed.
 */
package cashout.crypto.confirm;

import com.braletix.coinsapp.services.cashout.view.details.crypto.SendEthConfirmationActivity;

import app.tfa.TwoFactorDialogFragment;

public class AuthSubmitListener implements TwoFactorDialogFragment.SubmitListener {
    public final SendEthConfirmationActivity activity;
    public final String key;

    public AuthSubmitListener(SendEthConfirmationActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onSubmit(String code) {
        activity.viewModel.completeAuth(key, code);
    }
}
