/*
 * Gson maps the response's "user_token" JSON field into userToken, which has a plain getter and
 * setter on top of OutletCache.
 */
package com.braletix.coinsapp.helpcenter.home;

import app.outlet.network.OutletCache;

import com.google.gson.annotations.SerializedName;

public class UserTokenResponse extends OutletCache {
    @SerializedName("user_token")
    public String userToken;

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String token) {
        userToken = token;
    }
}
