package com.braletix.app.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps the device's FCM token and hands it to the wallet backend for the signed-in user, so that
 * pushes reach this device. Blocking: call it off the main thread (FirebaseMessagingService's
 * onNewToken already runs on a worker thread).
 */
public class PushTokenRegistrar {

    static final String PREFS = "com.braletix.app.push.PUSH_PREFS";
    static final String KEY_TOKEN = "push_token";
    static final String KEY_REGISTERED = "registered_push_token";

    public final Context context;

    public PushTokenRegistrar(Context context) {
        this.context = context;
    }

    /**
     * Stores token and sends it to the backend unless that very token was sent already; force sends
     * it in any case. Nothing is sent while no one is signed in (the stored token is sent later).
     * Returns true when the backend has the token.
     */
    public boolean registerToken(String token, boolean force) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_TOKEN, token).apply();
        if (!force && token.equals(prefs.getString(KEY_REGISTERED, null))) {
            return true;
        }
        String authToken = AppSession.getInstance().token;
        if (TextUtils.isEmpty(authToken)) {
            return false;
        }
        try {
            List<NameValuePair> params = new LinkedList<>();
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("platform", "android"));
            ApiClient.post("https://api.wallet.example/v3/push-tokens/", params, authToken, null);
            prefs.edit().putString(KEY_REGISTERED, token).apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
