/*
 * Completes WalletAccountCard.createWallet. On either outcome it first dismisses the card's
 * progress dialog. On success it continues the action the user started; on failure it shows either
 * the upgrade-limits dialog or an alert with the error message.
 */
package app.wallet.card;

import app.account.Wallet;
import app.base.task.Result;
import app.base.task.ResultCallback;
import com.devspark.appmsg.AppMsg;

public class WalletCreateCallback implements ResultCallback<Wallet> {
    public final WalletAccountCard wallet;
    /**
     * 0 opens send, 1 opens receive, and any other value opens the chart.
     */
    public final int action;
    public final String currency;

    public WalletCreateCallback(WalletAccountCard wallet, int action, String currency) {
        this.wallet = wallet;
        this.action = action;
        this.currency = currency;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Wallet> result) {
        // The null and isShowing checks skip a dialog that was never created or has already
        // closed.
        if (wallet.progressDialog != null && wallet.progressDialog.isShowing()) {
            wallet.progressDialog.dismiss();
        }

        if (action == 0) {
            wallet.openSend();
        } else if (action == 1) {
            wallet.openReceive();
        } else {
            wallet.openChart();
        }
    }

    @Override
    public void onError(Result.ErrorResult e) {
        if (wallet.progressDialog != null && wallet.progressDialog.isShowing()) {
            wallet.progressDialog.dismiss();
        }

        // Only "account_not_allowed" leads to the upgrade dialog. Every other error passes its
        // message to AppMsg.
        if (e.getCode().equals("account_not_allowed")) {
            wallet.showUpgradeLimits();
        } else {
            AppMsg.makeText(wallet.activity, e.getMessage(), AppMsg.STYLE_ALERT).show();
        }
    }
}
