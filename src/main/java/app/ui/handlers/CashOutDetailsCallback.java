/*
 * Two-factor submit listener for cash-out details: the code the user enters is passed, with the
 * stored reference, to the activity's view model to complete authorisation.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.CashOutDetailsActivity;

import app.tfa.TwoFactorDialogFragment;

public class CashOutDetailsCallback implements TwoFactorDialogFragment.SubmitListener {
    public final CashOutDetailsActivity activity;
    public final String reference;

    public CashOutDetailsCallback(CashOutDetailsActivity activity, String reference){
        this.activity = activity;
        this.reference = reference;
    }
    @Override
    public void onSubmit(String code) {
        activity.viewModel.completeAuth(reference, code);
    }
}
