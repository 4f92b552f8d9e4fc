/*
 * First of the splash startup checks. A true result is tried in order: the update dialog if
 * AppConfigLoader requires an update, then deep-link handling if FlagStore's changed flag is set,
 * otherwise a status load answered by SplashSessionCallback. A false result or an error shows
 * error dialog 10.
 */
package app.ui.handlers;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.config.AppConfigLoader;
import app.config.FlagStore;
import com.braletix.coinsapp.views.SplashActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SplashLoginCallback implements ResultCallback<Boolean> {

    public final SplashActivity activity;

    public SplashLoginCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        if (result.value) {
            if (AppConfigLoader.updateRequired) {
                SplashActivity.showUpdateAppDialogStatic(activity);
            } else if (FlagStore.getInstance().changed) {
                SplashActivity.handleDeepLink(activity);
            } else {
                activity.statusLoader.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new SplashSessionCallback(activity));
            }
        } else {
            activity.showErrorDialog(10);
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        activity.showErrorDialog(10);
    }
}
