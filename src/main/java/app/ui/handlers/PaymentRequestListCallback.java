/*
 * For PaymentRequestDetailsActivity, saves a freshly loaded wallet list through WalletUtils and
 * then clicks a wallet radio again: the currency radio if it is checked, otherwise the BTC one.
 * That radio's click handler therefore runs after the save. Errors change nothing.
 */
package app.ui.handlers;

import app.account.Wallet;
import app.base.task.Result;
import app.base.task.ResultCallback;
import wallet.util.WalletUtils;
import com.braletix.coinsapp.views.PaymentRequestDetailsActivity;

import java.util.List;

public class PaymentRequestListCallback implements ResultCallback<List<Wallet>> {

    public final PaymentRequestDetailsActivity activity;

    public PaymentRequestListCallback(PaymentRequestDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<List<Wallet>> result) {
        WalletUtils.saveWallets(activity, result.value);
        if (activity.currencyWalletRadio.isChecked()) {
            activity.currencyWalletRadio.callOnClick();
        } else {
            activity.btcWalletRadio.callOnClick();
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
    }
}
