/*
 * Result listener for the two-factor dialog that passes the returned code string unchanged to the
 * view model's requestCode.
 */
package app.cashout.details.callbacks;

import app.tfa.TwoFactorDialogFragment;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;

public class ErrorMessageCallback implements TwoFactorDialogFragment.ResultListener {

    public final CashOutActivity activity;

    public ErrorMessageCallback(CashOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String code) {
        activity.viewModel.requestCode(code);
    }

}
