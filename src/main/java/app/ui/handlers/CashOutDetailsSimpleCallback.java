/*
 * Two-factor dialog listener that passes the entered result code to the cash-out details view
 * model through requestCode and does nothing else.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.CashOutDetailsActivity;

import app.tfa.TwoFactorDialogFragment;

public class CashOutDetailsSimpleCallback implements TwoFactorDialogFragment.ResultListener {

    public final CashOutDetailsActivity activity;

    public CashOutDetailsSimpleCallback(CashOutDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String resultCode) {
        activity.viewModel.requestCode(resultCode);
    }
}
