/*
 * Dismiss listener for the two-factor dialog that ignores dismissal; the activity passed to its
 * constructor is not kept.
 */
package cashout.crypto.confirm;

import com.braletix.coinsapp.services.cashout.view.details.crypto.SendEthConfirmationActivity;

import app.tfa.TwoFactorDialogFragment;

public class NoOpDismissListener implements TwoFactorDialogFragment.DismissListener {
    public NoOpDismissListener(SendEthConfirmationActivity activity) {

    }

    @Override
    public void onDismiss() {
        //here we do nothing
    }
}
