/*
 * Carries a user token that Gson fills from the JSON key "user_token". It is an OutletCache
 * subclass with a plain getter and setter.
 */
package com.braletix.coinsapp.core.zendesk.data.network.response;

import app.outlet.network.OutletCache;
import com.google.gson.annotations.SerializedName;

public class ZendeskResponse extends OutletCache {

    @SerializedName("user_token")
    public String userToken;

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
