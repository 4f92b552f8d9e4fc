/*
 * Runs when the account check before a conversion finishes in ConvertActivity. Both outcomes first
 * close the activity's progress dialog, but only if it exists, is still showing and the activity
 * is not finishing. Success then goes straight on to performConversion, and an error leads to
 * either the upgrade screen or an alert.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.ConvertActivity;

import app.account.Wallet;
import app.base.task.Result;
import app.base.task.ResultCallback;

import wallet.util.WalletUtils;

import com.devspark.appmsg.AppMsg;

public class AccountCheckCallback implements ResultCallback<Wallet> {
    public final ConvertActivity activity;

    public AccountCheckCallback(ConvertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Wallet> result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // The Wallet in the result is never read; only the fact that the check succeeded matters
        // here.
        activity.performConversion();
    }

    @Override
    public void onError(Result.ErrorResult result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // Only "account_not_allowed" leads to the upgrade screen. Every other code shows the
        // WalletUtils.storedText alert. getCode() must be non-null.
        if (result.getCode().equals("account_not_allowed")) {
            activity.showUpgradeLimitsFragment();
        } else {
            AppMsg.makeText(activity, WalletUtils.storedText, AppMsg.STYLE_ALERT).show();
        }
    }
}
