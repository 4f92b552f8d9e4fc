/*
 * Sets the sidebar's signed-in state after a session check. A valid session shows the profile and
 * runs showPinIfNeeded, while a last error code of 401 or 403 clears the profile, logs out and
 * shows a session-expired toast. Any other failure, from a false result or an error, marks the
 * FlagStore as changed and relies on the stored email or phone, or on a cached profile when none
 * is stored.
 */
package app.ui.handlers;

import android.app.Activity;
import android.widget.Toast;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.config.FlagStore;

public class SessionCheckCallback implements ResultCallback<Boolean> {

    public final SidebarPresenter fragment;

    public SessionCheckCallback(SidebarPresenter fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        Boolean validSession = result.value;
        if (validSession) {
            fragment.updateProfile(true);
            fragment.showPinIfNeeded();
        } else {
            // The code is read from the shared AppSession, not from this result, so it holds
            // whatever request last set it.
            if (AppSession.getInstance().lastErrorCode == 401 || AppSession.getInstance().lastErrorCode == 403) {
                fragment.updateProfile(false);
                AppSession.getInstance().logout(fragment.activity);
                Activity activity = fragment.activity;
                Toast.makeText(activity, activity.getString(R.string.session_expired_error), Toast.LENGTH_LONG).show();
            } else {
                FlagStore.getInstance().changed = true;
                // An empty email-or-phone means the session holds no profile; if loadCachedProfile
                // returns true, the user is treated as signed in, otherwise the profile is
                // cleared.
                if (fragment.session.getEmailOrPhone().equals("")) {
                    if (fragment.session.loadCachedProfile(fragment.activity)) {
                        fragment.updateProfile(true);
                        fragment.showPinIfNeeded();
                    } else {
                        fragment.updateProfile(false);
                    }
                } else {
                    fragment.updateProfile(true);
                    fragment.showPinIfNeeded();
                }
            }
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        // These are the same branches as for a false result above, so both paths must be changed
        // together.
        if (AppSession.getInstance().lastErrorCode == 401 || AppSession.getInstance().lastErrorCode == 403) {
            fragment.updateProfile(false);
            AppSession.getInstance().logout(fragment.activity);
            Activity activity = fragment.activity;
            Toast.makeText(activity, activity.getString(R.string.session_expired_error), Toast.LENGTH_LONG).show();
        } else {
            FlagStore.getInstance().changed = true;
            if (fragment.session.getEmailOrPhone().equals("")) {
                if (fragment.session.loadCachedProfile(fragment.activity)) {
                    fragment.updateProfile(true);
                    fragment.showPinIfNeeded();
                } else {
                    fragment.updateProfile(false);
                }
            } else {
                fragment.updateProfile(true);
                fragment.showPinIfNeeded();
            }
        }
    }
}
