/*
 * Handles the result of a check run on a scanned code for the wallet send screen. It closes the
 * progress dialog, then looks up the scanned address on true and shows a toast otherwise.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.WalletSendActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.config.AppConfigLoader;

public class WalletScanCallback implements ResultCallback<Boolean> {

    public final WalletSendActivity activity;
    public final String address;

    public WalletScanCallback(WalletSendActivity activity, String address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (result.value) {
            activity.lookupQrAddress(address);
        } else {
            // A false result gets a connection hint when the app config reports offline mode, and
            // a contact-support message otherwise. Errors always get the support message.
            if (AppConfigLoader.offline) {
                activity.showToast("We're having trouble scanning this code. Please check your internet connection.");
            } else {
                activity.showToast("We're not able to scan this code. Please contact help@app.example for support.");
            }
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.showToast("We're not able to scan this code. Please contact help@app.example for support.");
    }
}
