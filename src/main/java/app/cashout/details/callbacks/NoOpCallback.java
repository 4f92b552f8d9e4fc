/*
 * Dismiss listener that ignores dismissal; the activity argument is accepted but never stored.
 */
package app.cashout.details.callbacks;

import app.tfa.TwoFactorDialogFragment;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;

public class NoOpCallback implements TwoFactorDialogFragment.DismissListener {

    public NoOpCallback(CashOutActivity activity) {

    }

    @Override
    public void onDismiss() {
        // NOOP
    }

}
