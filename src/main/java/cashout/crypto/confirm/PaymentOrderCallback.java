package cashout.crypto.confirm;

import com.braletix.coinsapp.services.cashout.view.details.crypto.SendEthConfirmationActivity;

import app.tfa.TwoFactorDialogFragment;

/**
 * The first two-factor dialog of a send: the method the user picks (or resends by) is asked to
 * send a code. The view model then answers with TFA_MFA_CODE_RESENT, and the screen gives the
 * same dialog its submit listener.
 */
public class PaymentOrderCallback implements TwoFactorDialogFragment.ResultListener {
    public final SendEthConfirmationActivity activity;

    public PaymentOrderCallback(SendEthConfirmationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String method) {
        activity.viewModel.requestCode(method);
    }
}
