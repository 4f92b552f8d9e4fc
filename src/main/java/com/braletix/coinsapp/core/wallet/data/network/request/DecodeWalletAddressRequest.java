/*
 * Request body holding one emv string, which Gson writes under "emv_string". GenerateEmvResponse
 * reads its string from the same key.
 */
package com.braletix.coinsapp.core.wallet.data.network.request;

import app.outlet.network.OutletRepository;
import com.google.gson.annotations.SerializedName;

public class DecodeWalletAddressRequest extends OutletRepository {

    @SerializedName("emv_string")
    public String emvString;

    public String getEmvString() {
        return emvString;
    }

    public void setEmvString(String emvString) {
        this.emvString = emvString;
    }
}
