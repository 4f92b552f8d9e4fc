package com.braletix.asia.coinslibrary.utils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import app.auth.ApiErrorResponse;
import app.auth.SocialErrorMessages;
import app.mobile.core.account.AppSession;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.LinkedList;
import java.util.List;

/**
 * Links a social media account (e.g. "facebook") with the signed-in user, synchronously; callers run
 * it off the main thread. The same request as app.auth.tasks.SocialConnectTask. On failure the text
 * for the user is kept and returned by getLastError().
 */
public class SocialLoginUtils {

    static final String CONNECTIONS_URL = "https://api.wallet.example/v5/social/connections";

    public static boolean connect(String provider, String oauthAccessToken) {
        try {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("provider", provider));
            params.add(new BasicNameValuePair("oauth_access_token", oauthAccessToken));
            ApiClient.postForm(CONNECTIONS_URL, params, AppSession.getInstance().token, null);
            SocialErrorMessages.socialErrorMessage = null;
            return true;
        } catch (ErrorResponseException e) {
            // The server's first error message, else the generic text.
            try {
                SocialErrorMessages.socialErrorMessage = ApiErrorResponse.parse(e.getMessage()).getFirstMessage();
            } catch (Exception parseError) {
                SocialErrorMessages.socialErrorMessage = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SocialErrorMessages.socialErrorMessage = null;
        }
        return false;
    }

    /** The message of the last failed connect, or the generic text. */
    public static String getLastError() {
        return SocialErrorMessages.getSocialErrorMessage();
    }
}
