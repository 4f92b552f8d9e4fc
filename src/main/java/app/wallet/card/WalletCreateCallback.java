package app.wallet.card;

import app.account.Wallet;
import app.base.task.Result2;
import app.base.task.ResultCallback;

/**
 * Completes a createWallet call. Both outcomes first dismiss the progress dialog if it is still
 * showing.
 */
public class WalletCreateCallback implements ResultCallback<Wallet> {
    public final WalletAccountCard wallet;
    public final int action;
    public final String currency;

    public WalletCreateCallback(WalletAccountCard wallet, int action, String currency) {
        this.wallet = wallet;
        this.action = action;
        this.currency = currency;
    }

    @Override
    public void onSuccess(Result2.SuccessResult<Wallet> v) {
        if (wallet.progressDialog != null && wallet.progressDialog.isShowing()) {
            wallet.progressDialog.dismiss();
        }

        // Action 0 opens send, 1 opens receive, and any other value opens the chart.
        if (action == 0) {
            wallet.openSend();
        } else if (action == 1) {
            wallet.openReceive();
        } else {
            wallet.openChart();
        }
    }

    @Override
    public void onError(Result2.ErrorResult e) {
        if (wallet.progressDialog != null && wallet.progressDialog.isShowing()) {
            wallet.progressDialog.dismiss();
        }

        // Only "account_not_allowed" leads to the upgrade dialog. Every other error passes its
        // message to f.f.a.a.
        if (e.getCode().equals("account_not_allowed")) {
            wallet.showUpgradeLimits();
        } else {
            f.f.a.a.a(wallet.activity, e.getMessage(), f.f.a.a.j).b();
        }
    }
}
