/*
 * Handles the wallet list fetched for the receive screen; both outcomes dismiss the progress
 * dialog if it is showing and the activity is not finishing. On success the list is saved through
 * WalletUtils and the wallet for the stored walletCode is loaded. Errors show the connection
 * message with mode 1.
 */
package app.ui.handlers;

import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.base.task.Result;
import app.base.task.ResultCallback;

import com.braletix.coinsapp.views.WalletReceiveActivity;

import wallet.util.WalletUtils;

import java.util.List;

public class ReceiveWalletListCallback implements ResultCallback<List<Wallet>> {
    public final WalletReceiveActivity activity;
    /**
     * Code of the wallet to load once the list is saved; it is passed unchanged to loadWallet.
     */
    public final String walletCode;

    public ReceiveWalletListCallback(WalletReceiveActivity activity, String walletCode){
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

        // The session wallet list is checked after WalletUtils.saveWallets has run. If it is still null, the screen
        // shows the same mode 1 error as a failed request.
        if (AppSession.getInstance().wallets != null) {
            activity.loadWallet(walletCode);
        } else {
            activity.showFetchError("We're having trouble loading your wallet right now! Please check your internet connection", 1);
        }
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        //dismiss progress dialog
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog
                .isShowing()) {
            activity.progressDialog.dismiss();
        }

        // Mode 1 sets this first-load failure apart from WalletListRetryCallback, which uses mode
        // 2.
        activity.showFetchError("We're having trouble loading your wallet right now! Please check your internet connection", 1);
    }
}
