package com.braletix.asia.coinslibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.auth.ApiError;
import app.auth.ApiErrorResponse;
import app.auth.HttpClient;
import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

/**
 * Carries one sign-up or log-in attempt from screen to screen (it is Serializable and travels as
 * the "authenticator" extra): the credentials, the verification method or 2FA type, and the errors
 * of the last call. Each request method blocks, returns a boolean and leaves failures in
 * errorMessage, errorField and errors for getErrorMessage.
 */
public class UserAuthenticator implements Serializable {

    public static final String AUTH_PREFS = "com.braletix.asia.coinslibrary.AUTH_PREFS";

    // sign-up
    public String loginType;
    public String username;
    public String password;
    public String country;
    public String tosAccepted;
    public String referralCode;
    public String promoCode;
    public String userId;

    // verification: "sms", "email" or "app_auth"
    public String verificationMethod;
    public String code;

    // two-step log-in
    public String loginVersion = "2";
    public String grantToken;
    public String tfaType;
    public String[] tfaMethods;
    public String otpCode;

    // errors of the last call
    public String errorMessage;
    public String errorField;
    public List<ApiError> errors;

    /**
     * Registers the account. cookie ("anonymousId=...") is sent as a Cookie header when present.
     * Success keeps the user id and the method the code was sent by.
     */
    public boolean signUp(Context context, String cookie) {
        clearErrors();
        try {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("login_type", loginType));
            params.add(new BasicNameValuePair("region", country));
            params.add(new BasicNameValuePair("tos_accepted", tosAccepted));
            if (!TextUtils.isEmpty(referralCode)) {
                params.add(new BasicNameValuePair("referral_code", referralCode));
            }
            if (!TextUtils.isEmpty(promoCode)) {
                params.add(new BasicNameValuePair("promo_code", promoCode));
            }
            List<NameValuePair> headers = new LinkedList<NameValuePair>();
            if (!TextUtils.isEmpty(cookie)) {
                headers.add(new BasicNameValuePair("Cookie", cookie));
            }
            String response = HttpClient.postFormWithHeaders("https://api.exchange.example/v5/signup", params, null, headers);
            JSONObject json = new JSONObject(response);
            userId = json.optString("user_id", userId);
            verificationMethod = json.optString("verification_method", "phone".equals(loginType) ? "sms" : "email");
            context.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE).edit()
                    .putInt("AUTH_TYPE", "phone".equals(loginType) ? 1 : 0).apply();
            return true;
        } catch (Exception e) {
            handleError(e, "An error occurred while trying to sign up");
        }
        return false;
    }

    /**
     * Checks the sign-up code in code; success stores the session token as the logged-in user.
     */
    public boolean verify(Context context) {
        clearErrors();
        if (isCodeMissing(code)) {
            return false;
        }
        try {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("verification_code", code.trim()));
            String response = HttpClient.postForm("https://api.exchange.example/v5/signup/verify", params, null);
            JSONObject json = new JSONObject(response);
            userId = json.optString("user_id", userId);
            saveToken(context, json.getString("token"));
            return true;
        } catch (Exception e) {
            handleError(e, "An error occurred while verifying the code");
        }
        return false;
    }

    /**
     * Sends a new sign-up code by verificationMethod.
     */
    public boolean requestCode() {
        clearErrors();
        if (grantToken != null) {
            return requestAccessCode("https://api.exchange.example/v5/tfa/access-code");
        }
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("username", username));
        if (verificationMethod != null) {
            params.add(new BasicNameValuePair("verification_method", verificationMethod));
        }
        return postCodeRequest("https://api.exchange.example/v5/signup/verification-code", params, null);
    }

    /**
     * The version 1 log-in asks for the 2FA code with username and password instead of a grant.
     */
    public boolean requestCodeV1() {
        clearErrors();
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("tfa_type", tfaType));
        return postCodeRequest("https://api.exchange.example/v5/tfa/access-code", params, grantToken);
    }

    /**
     * Trades the grant and otpCode for a session token.
     */
    public boolean verifyCode(Context context) {
        clearErrors();
        if (isCodeMissing(otpCode)) {
            return false;
        }
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("access_code", otpCode.trim()));
        params.add(new BasicNameValuePair("tfa_type", tfaType));
        return postForToken(context, "https://api.exchange.example/v5/jwt/verify", params);
    }

    public boolean verifyCodeV1(Context context) {
        clearErrors();
        if (isCodeMissing(otpCode)) {
            return false;
        }
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("code", otpCode.trim()));
        return postForToken(context, "https://api.exchange.example/v5/jwt/tfa", params);
    }

    /**
     * Never null: errorMessage, else the first error's message, else "".
     */
    public String getErrorMessage() {
        if (!TextUtils.isEmpty(errorMessage)) {
            return errorMessage;
        } else if (errors != null && errors.size() > 0 && errors.get(0).message != null) {
            return errors.get(0).message;
        }
        return "";
    }

    /** Keeps this attempt in a screen's saved state, under the "authenticator" key its extra uses. */
    public void saveState(android.os.Bundle state) {
        state.putSerializable("authenticator", this);
    }

    public static boolean isFacebookSignUp(Context context) {
        return context.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE).getBoolean("IS_FBSIGNUP", false);
    }

    /**
     * Keeps the promo reward text so that it can be shown once the account is verified.
     */
    public static void storePromoReward(String reward, Context context) {
        context.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE).edit().putString("SIGNUP_REWARD", reward).apply();
    }

    /**
     * Drops the unfinished sign-up or log-in: the auth prefs and the stored session.
     */
    public static void logout(Context context) {
        context.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        AppSession.getInstance().logout(context);
    }

    private boolean requestAccessCode(String url) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("tfa_type", tfaType));
        return postCodeRequest(url, params, grantToken);
    }

    /** Posts a code request with bearer (may be null); a failure is kept in the errors. */
    private boolean postCodeRequest(String url, List<NameValuePair> params, String bearer) {
        try {
            HttpClient.postForm(url, params, bearer);
            return true;
        } catch (Exception e) {
            handleError(e, "An error occurred while requesting a code");
        }
        return false;
    }

    /**
     * Stores the token as the logged-in user (by phone when the sign-up was by phone), then hands
     * the pending reward on and clears the auth prefs.
     */
    private void saveToken(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE);
        if (prefs.getInt("AUTH_TYPE", 0) == 1) {
            AppSession.getInstance().saveLoginWithPhone(context, token, username);
        } else {
            AppSession.getInstance().saveLogin(context, token, username);
        }
        String reward = prefs.getString("SIGNUP_REWARD", null);
        if (reward != null) {
            AppSession.getInstance().setSignupReward(reward, context);
        }
        prefs.edit().clear().apply();
    }

    /** True, with the message set, when value holds no code. */
    private boolean isCodeMissing(String value) {
        if (value == null || value.trim().equals("")) {
            errorMessage = "Please enter the verification code";
            return true;
        }
        return false;
    }

    /** Posts params with the grant and stores the token of the answer as the logged-in user. */
    private boolean postForToken(Context context, String url, List<NameValuePair> params) {
        try {
            String response = HttpClient.postForm(url, params, grantToken);
            saveToken(context, new JSONObject(response).getString("token"));
            return true;
        } catch (Exception e) {
            handleError(e, "An error occurred while verifying the code");
        }
        return false;
    }

    private void clearErrors() {
        errorMessage = null;
        errorField = null;
        errors = null;
    }

    private void handleError(Exception e, String fallback) {
        WalletUtils.reportException(e);
        if (e instanceof ErrorResponseException) {
            try {
                ApiErrorResponse response = ApiErrorResponse.parse(e.getMessage());
                errorField = response.fieldName;
                errors = response.errors;
                JSONObject body = new JSONObject(e.getMessage());
                if (body.has("verification_method")) {
                    verificationMethod = body.optString("verification_method");
                }
                JSONArray methods = body.optJSONArray("tfa_types");
                if (methods != null) {
                    tfaMethods = new String[methods.length()];
                    for (int i = 0; i < methods.length(); i++) {
                        tfaMethods[i] = methods.optString(i);
                    }
                }
                if (errors == null || errors.isEmpty()) {
                    errorMessage = fallback;
                }
            } catch (Exception parseError) {
                errorMessage = ((ErrorResponseException) e).getStatusCode() == 403
                        ? "Oops - we're unable to connect to our server. Please contact us for help."
                        : fallback;
            }
        } else {
            errorMessage = "Connection error";
        }
    }
}
