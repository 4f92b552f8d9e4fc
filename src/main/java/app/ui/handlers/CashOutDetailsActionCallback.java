/*
 * Dismiss callback for the two-factor dialog that does nothing: its constructor ignores the
 * activity, and onDismiss has an empty body.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.CashOutDetailsActivity;

import app.tfa.TwoFactorDialogFragment;

public class CashOutDetailsActionCallback implements TwoFactorDialogFragment.DismissListener {

   public CashOutDetailsActionCallback(CashOutDetailsActivity activity) { }

    @Override
    public void onDismiss() {
    }
}
