/*
 * Reacts to a two-factor dialog result by telling the activity's view model to skip verification;
 * the method string the dialog reports is ignored.
 */
package cashout.crypto.confirm;

import com.braletix.coinsapp.services.cashout.view.details.crypto.SendEthConfirmationActivity;

import app.tfa.TwoFactorDialogFragment;

public class SkipVerificationListener implements TwoFactorDialogFragment.ResultListener {
    public final SendEthConfirmationActivity activity;

    public SkipVerificationListener(SendEthConfirmationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String method) {
        activity.viewModel.skipVerification();
    }
}
