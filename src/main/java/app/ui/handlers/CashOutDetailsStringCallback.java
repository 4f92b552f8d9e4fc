/*
 * Result callback for the two-factor dialog that ignores the string it receives. It only asks the
 * activity's view model to request the default code.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.CashOutDetailsActivity;

import app.tfa.TwoFactorDialogFragment;

public class CashOutDetailsStringCallback implements TwoFactorDialogFragment.ResultListener {

    public final CashOutDetailsActivity activity;

    public CashOutDetailsStringCallback(CashOutDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String value) {
        activity.viewModel.requestDefaultCode();
    }
}
