package com.braletix.asia.coinslibrary.zendesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.mobile.core.account.AppSession;

/**
 * The screen a contextual help panel sits on: help and issue screens are started from it, and it
 * tells who is asking (the signed-in user's e-mail).
 */
public class ZendeskContext {

    public final Activity activity;

    public ZendeskContext(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getUserEmail() {
        return AppSession.getInstance().getStoredEmail(activity);
    }

    public void startActivity(Intent intent) {
        intent.putExtra("pin", AppSession.getInstance().pin);
        activity.startActivity(intent);
    }
}
