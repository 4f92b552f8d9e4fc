package com.braletix.coinsapp.common.data.network.response;

import app.outlet.network.OutletCache;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of v5/jwt/tfa: the session token issued once the two-factor code is accepted.
 */
public class SubmitTfaResponse extends OutletCache {
    @SerializedName("token")
    public String token;

    public String getToken() {
        return token;
    }
}
