/*
 * Sends a code entered in the two-factor dialog to the view model's verifyAccessCode, scoped as
 * "payment" when the activity is internal and "order" otherwise.
 */
package cashout.crypto.confirm;

import com.braletix.coinsapp.services.cashout.view.details.crypto.SendEthConfirmationActivity;

import app.tfa.TwoFactorDialogFragment;

public class VerifyCodeListener implements TwoFactorDialogFragment.SubmitListener {
    public final SendEthConfirmationActivity activity;

    public VerifyCodeListener(SendEthConfirmationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubmit(String code) {
        activity.viewModel.verifyAccessCode(code, activity.isInternal ? "payment" : "order");
    }
}
