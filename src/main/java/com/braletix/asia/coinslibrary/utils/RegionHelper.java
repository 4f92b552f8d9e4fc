package com.braletix.asia.coinslibrary.utils;

import android.content.Context;

import app.mobile.core.account.AppSession;

/**
 * The region the user's account belongs to, as the screens send it with their analytics events and
 * outlet requests. It is the session's country code (the app serves the Philippines only).
 */
public final class RegionHelper {

    private static final RegionHelper INSTANCE = new RegionHelper();

    private RegionHelper() {
    }

    public static RegionHelper getInstance() {
        return INSTANCE;
    }

    public String getRegion(Context context) {
        return AppSession.getInstance().getCountryCode();
    }
}
