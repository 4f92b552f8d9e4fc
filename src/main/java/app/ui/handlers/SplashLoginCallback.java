package app.ui.handlers;

import app.base.task.Result2;
import app.base.task.ResultCallback;
import app.config.AppConfigLoader;
import app.config.FlagStore;
import com.braletix.coinsapp.views.SplashActivity;

import j.e.l.a.a;
import j.e.q.b_2;

/**
 * Login result at splash. False or an error shows error dialog 10. A required update takes
 * priority over deep-link handling, which takes priority over the session check.
 */
public class SplashLoginCallback implements ResultCallback<Boolean> {

    public final SplashActivity activity;

    public SplashLoginCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result2.SuccessResult<Boolean> result) {
        if (result.value) {
            if (AppConfigLoader.updateRequired) {
                SplashActivity.showUpdateAppStatic(activity);
            } else if (FlagStore.getInstance().changed) {
                SplashActivity.handleDeepLink(activity);
            } else {
                activity.statusLoader.subscribe(b_2.a(), a.a(), new SplashSessionCallback(activity));
            }
        } else {
            activity.showErrorDialog(10);
        }
    }

    @Override
    public void onError(Result2.ErrorResult error) {
        activity.showErrorDialog(10);
    }
}
