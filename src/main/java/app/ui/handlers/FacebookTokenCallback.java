package app.ui.handlers;

import android.text.TextUtils;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.MainActivity;
import com.facebook.FacebookException;

import app.account.UserSession;
import app.base.task.Result2;
import app.base.task.ResultCallback;
import app.facebook.TokenInfo;
import app.facebook.TokenManager;

public class FacebookTokenCallback implements ResultCallback<String> {
    private final MainActivity activity;

    public FacebookTokenCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result2.SuccessResult<String> result) {
        String userToken = result.value;
        // A null or empty token leaves the current token unchanged.
        if (!TextUtils.isEmpty(userToken)) {
            String applicationId = activity.getString(R.string.facebook_app_id);
            String userId = UserSession.getInstance().getFacebookId(activity);
            // The token is built from the server value, the app id resource and the stored
            // Facebook id. All remaining fields are null.
            TokenInfo.setCurrentToken(new TokenInfo(userToken, applicationId, userId, null, null, null, null, null, null, null));
            // The registered callback's error handler is empty, so failures here are ignored. A
            // failed request is ignored as well.
            TokenManager.getInstance().registerCallback(new TokenInfo.TokenCallback() {
                public void onError(FacebookException e) {
                    // No implementation required
                }
            });
        }
    }

    @Override
    public void onError(Result2.ErrorResult error) {
        // No implementation required
    }
}
