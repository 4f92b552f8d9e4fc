/*
 * Result listener that ignores the data the two-factor dialog returns and tells the view model to
 * skip verification.
 */
package app.cashout.details.callbacks;

import app.tfa.TwoFactorDialogFragment;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;

public class ReloadCallback implements TwoFactorDialogFragment.ResultListener {

    public final CashOutActivity activity;

    public ReloadCallback(CashOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String data) {
        activity.viewModel.skipVerification();
    }

}
