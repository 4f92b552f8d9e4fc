package com.braletix.asia.coinslibrary;

import android.content.Context;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import app.auth.ApiErrorResponse;
import app.mobile.core.account.AppSession;

import org.json.JSONObject;

/**
 * Email verification calls of the account settings. Each call returns whether it succeeded; on
 * failure errorMessage holds the server's first error message, or a generic one.
 */
public class ApiClient {

    public static final String URL_EMAIL = "https://api.wallet.example/v5/settings/email";
    public static final String URL_EMAIL_VERIFY = "https://api.wallet.example/v5/settings/email/verify";

    public String errorMessage;

    /**
     * Asks the server to send a verification code to email.
     */
    public boolean requestEmailCode(Context context, String email) {
        try {
            JSONObject body = new JSONObject();
            body.put("email", email);
            com.braletix.asia.coinslibrary.utils.ApiClient.postJson(URL_EMAIL, body, AppSession.getInstance().getToken(context), null);
            return true;
        } catch (Exception e) {
            errorMessage = messageOf(e);
            return false;
        }
    }

    /**
     * Confirms email with the code the server sent.
     */
    public boolean verifyEmail(Context context, String email, String code) {
        try {
            JSONObject body = new JSONObject();
            body.put("email", email);
            body.put("verification_code", code);
            com.braletix.asia.coinslibrary.utils.ApiClient.postJson(URL_EMAIL_VERIFY, body, AppSession.getInstance().getToken(context), null);
            return true;
        } catch (Exception e) {
            errorMessage = messageOf(e);
            return false;
        }
    }

    public static String messageOf(Exception e) {
        if (e instanceof ErrorResponseException) {
            try {
                String message = ApiErrorResponse.parse(e.getMessage()).getFirstMessage();
                if (message != null && !message.isEmpty()) {
                    return message;
                }
            } catch (Exception parseError) {
                parseError.printStackTrace();
            }
        }
        return "Something went wrong. Please try again.";
    }
}
