/*
 * Submit listener that sends each code entered in the two-factor dialog to the view model's
 * verifyAccessCode, with the fixed context "order".
 */
package app.cashout.details.callbacks;

import app.tfa.TwoFactorDialogFragment;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;

public class OrderStringCallback implements TwoFactorDialogFragment.SubmitListener {


    public final CashOutActivity activity;

    public OrderStringCallback(CashOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubmit(String code) {
        activity.viewModel.verifyAccessCode(code, "order");
    }

}
