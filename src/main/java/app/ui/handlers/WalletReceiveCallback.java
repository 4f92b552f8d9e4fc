/*
 * Handles a receive-screen request with a Boolean result, dismissing the progress dialog first. A
 * true result reads the monitored PBTC wallet address from the session, shows it, builds a QR code
 * from a payment URI and reloads the wallet for the current currency. A false result or an error
 * calls showFetchError with a null message and mode 0.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.WalletReceiveActivity;

import app.mobile.core.account.AppSession;
import app.base.task.Result;
import app.base.task.ResultCallback;

public class WalletReceiveCallback implements ResultCallback<Boolean> {
    public final WalletReceiveActivity activity;

    public WalletReceiveCallback(WalletReceiveActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        //dismiss progress dialog
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog
                .isShowing()) {
            activity.progressDialog.dismiss();
        }

        boolean success = result.value;

        if (success) {
            activity.walletAddress =
                    AppSession.getInstance().getPbtcWallet().getMonitoredAddress(activity);

            // An empty address skips the display, the QR code and the reload, and shows no error
            // either.
            if (!activity.walletAddress.equals("")) {
                activity.viewUi.setWalletAddress(activity.walletAddress);
                String pbtcAddress = null;
                // The PHP amount is passed as the third payment URI argument only when the
                // currency is PBTC; otherwise that argument is null.
                if (activity.currency.equals("PBTC"))
                    pbtcAddress = activity.viewUi.getPhpAmount();

                activity.generateQrCode(activity.buildPaymentUri(activity.walletAddress,
                        activity.viewUi.getBtcAmount(), pbtcAddress),
                        activity.viewUi.getQrImageWidth(), activity.viewUi.getQrImageHeight());

                //fetch latest wallet address
                activity.loadWallet(activity.currency);
            }
        } else {
            activity.showFetchError(null, 0);
        }
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        //dismiss progress dialog
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog
                .isShowing()) {
            activity.progressDialog.dismiss();
        }

        activity.showFetchError(null, 0);
    }
}
