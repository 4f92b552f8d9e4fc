/*
 * Handles a repeated wallet list request on the receive screen; both outcomes dismiss the progress
 * dialog when it is showing and the activity is not finishing. The fetched list is saved through
 * WalletUtils before AppSession's wallet list is checked, and the stored walletCode picks which
 * address to show.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.WalletReceiveActivity;

import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.base.task.Result;
import app.base.task.ResultCallback;
import wallet.util.WalletUtils;

import java.util.List;

/**
 * Retry counterpart of ReceiveWalletListCallback. On success it calls showWalletAddress, and every
 * failure uses mode 2.
 */
public class WalletListRetryCallback implements ResultCallback<List<Wallet>> {
    public final WalletReceiveActivity activity;
    /**
     * Wallet code passed unchanged to showWalletAddress once the saved list is present in the
     * session.
     */
    public final String walletCode;

    public WalletListRetryCallback(WalletReceiveActivity activity, String walletCode){
        this.activity = activity;
        this.walletCode = walletCode;
    }


    @Override
    public void onSuccess(Result.SuccessResult<List<Wallet>> result) {
        //dismiss progress dialog
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog
                .isShowing()) {
            activity.progressDialog.dismiss();
        }

        WalletUtils.saveWallets(activity, result.value);

        // A null session wallet list after WalletUtils.saveWallets is handled exactly like a request error.
        if (AppSession.getInstance().wallets != null) {
            activity.showWalletAddress(walletCode);
        } else {
            activity.showFetchError("We're having trouble loading your wallet right now! Please check your internet connection", 2);
        }
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        //dismiss progress dialog
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog
                .isShowing()) {
            activity.progressDialog.dismiss();
        }
        // The error result itself is not read; any failure shows the fixed connection message.
        activity.showFetchError("We're having trouble loading your wallet right now! Please check your internet connection", 2);
    }
}
