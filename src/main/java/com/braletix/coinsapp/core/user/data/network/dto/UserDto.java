/*
 * Carries the user's crypto waiver flag, which Gson reads from "did_accept_crypto_waiver". Because
 * the field is a primitive boolean, a missing key leaves it false.
 */
package com.braletix.coinsapp.core.user.data.network.dto;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

public class UserDto extends OutletDataSource {

    @SerializedName("did_accept_crypto_waiver")
    public boolean didAcceptCryptoWaiver;

    public boolean didAcceptCryptoWaiver() {
        return didAcceptCryptoWaiver;
    }

    public void setDidAcceptCryptoWaiver(boolean didAcceptCryptoWaiver) {
        this.didAcceptCryptoWaiver = didAcceptCryptoWaiver;
    }
}
