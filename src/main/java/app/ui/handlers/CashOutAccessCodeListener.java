/*
 * Forwards the code entered in the two-factor dialog to the cash-out screen's view model for
 * verification, tagged with the fixed context string "order".
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.CashOutDetailsActivity;

import app.tfa.TwoFactorDialogFragment;

public class CashOutAccessCodeListener implements TwoFactorDialogFragment.SubmitListener {
    public final CashOutDetailsActivity activity;

    public CashOutAccessCodeListener(CashOutDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubmit(String accessCode) {
        activity.viewModel.verifyAccessCode(accessCode, "order");
    }
}
