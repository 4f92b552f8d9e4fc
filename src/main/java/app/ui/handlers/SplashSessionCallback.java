/*
 * Decides where the splash screen goes after the session status check. A true result sets
 * FlagStore's changed flag, tracks the user profile and handles deep links. Otherwise, if a token
 * or an email or phone is stored, a last error code of 401 or 403 logs out, shows the
 * session-expired toast and opens onboarding, while any other code shows error dialog 1. With
 * neither stored, it goes straight to onboarding.
 */
package app.ui.handlers;

import android.text.TextUtils;
import android.widget.Toast;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.config.FlagStore;
import com.braletix.coinsapp.views.SplashActivity;

public class SplashSessionCallback implements ResultCallback<Boolean> {

    public final SplashActivity activity;

    public SplashSessionCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        if (result.value) {
            // Setting this flag lets SplashLoginCallback skip the status load later and go
            // directly to deep-link handling.
            FlagStore.getInstance().changed = true;
            SplashActivity.trackUserProfileStatic(activity);
            SplashActivity.handleDeepLink(activity);
        } else if (!TextUtils.isEmpty(AppSession.getInstance().getToken(activity))
                || !TextUtils.isEmpty(AppSession.getInstance().getEmailOrPhone(activity)))  {
            if (AppSession.getInstance().lastErrorCode == 401
                    || AppSession.getInstance().lastErrorCode == 403) {
                AppSession.getInstance().logout(activity);
                Toast.makeText(activity, activity.getString(R.string.session_expired_error),
                        Toast.LENGTH_LONG).show();
                SplashActivity.openOnboardingStatic(activity);
                // The splash activity finishes once onboarding is opened, so pressing back does
                // not return to it.
                activity.finish();
            } else {
                activity.showErrorDialog(1);
            }
        } else {
            SplashActivity.openOnboardingStatic(activity);
            activity.finish();
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        activity.showErrorDialog(1);
    }
}
