/*
 * Takes the AmountFormatter result for ReferralActivity. When the result is present and has an
 * amount, its text formatted with a symbol becomes the activity's referralCode. A null result, a
 * result with no amount, or an error all show error dialog 1.
 */
package app.ui.handlers;

import app.amount.AmountFormatter;
import app.base.task.Result;
import app.base.task.ResultCallback;
import com.braletix.coinsapp.views.ReferralActivity;

public class ReferralCallback implements ResultCallback<AmountFormatter> {

    public final ReferralActivity activity;

    public ReferralCallback(ReferralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<AmountFormatter> result) {
        AmountFormatter formatter = result.value;
        if (formatter != null && formatter.hasAmount()) {
            activity.referralCode = formatter.formatAmountWithSymbol();
        } else {
            ReferralActivity.showErrorDialog(activity, 1);
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        ReferralActivity.showErrorDialog(activity, 1);
    }
}
