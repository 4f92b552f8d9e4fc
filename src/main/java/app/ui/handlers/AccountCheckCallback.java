package app.ui.handlers;

import com.braletix.coinsapp.views.ConvertActivity;

import app.account.Wallet;
import app.base.task.Result2;
import app.base.task.ResultCallback;

import coins.util.c0;

import f.f.a.a;

/**
 * Success runs the conversion directly.
 */
public class AccountCheckCallback implements ResultCallback<Wallet> {
    public final ConvertActivity activity;

    public AccountCheckCallback(ConvertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result2.SuccessResult<Wallet> result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.performConversion();
    }

    @Override
    public void onError(Result2.ErrorResult result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // Only "account_not_allowed" leads to the upgrade screen. Every other code shows the
        // c0.o_3 alert. getCode() must be non-null.
        if (result.getCode().equals("account_not_allowed")) {
            activity.showUpgradeLimitsFragment();
        } else {
            a.a(activity, c0.o_3, a.j).b();
        }
    }
}
