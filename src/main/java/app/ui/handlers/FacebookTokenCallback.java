/*
 * Takes a token string from a background result and, when it is non-empty, installs it as the
 * Facebook SDK's current access token. The token uses this app's Facebook application id and the
 * session's Facebook user id. The SDK is then asked to refresh it asynchronously. Errors and both
 * refresh outcomes are ignored.
 */
package app.ui.handlers;

import android.text.TextUtils;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.MainActivity;
import com.facebook.FacebookException;

import app.mobile.core.account.AppSession;
import app.base.task.Result;
import app.base.task.ResultCallback;
import com.facebook.AccessToken;

public class FacebookTokenCallback implements ResultCallback<String> {
    private final MainActivity activity;

    public FacebookTokenCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<String> result) {
        String userToken = result.value;
        // TextUtils.isEmpty treats null and the empty string alike, so neither one replaces the
        // current token.
        if (!TextUtils.isEmpty(userToken)) {
            String applicationId = activity.getString(R.string.facebook_app_id);
            String userId = AppSession.getInstance().getFacebookId(activity);
            // Every constructor argument after the user id is passed as null.
            AccessToken.setCurrentAccessToken(new AccessToken(userToken, applicationId, userId, null, null, null, null, null, null, null));
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                public void OnTokenRefreshed(AccessToken accessToken) {
                }

                public void OnTokenRefreshFailed(FacebookException e) {
                    // No implementation required
                }
            });
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        // No implementation required
    }
}
