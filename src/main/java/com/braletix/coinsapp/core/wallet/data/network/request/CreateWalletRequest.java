/*
 * Request body for creating a wallet, holding only the currency that Gson writes under the key
 * "currency". That key repeats the field name.
 */
package com.braletix.coinsapp.core.wallet.data.network.request;

import app.outlet.network.OutletRepository;
import com.google.gson.annotations.SerializedName;

public class CreateWalletRequest extends OutletRepository {

    @SerializedName("currency")
    public String currency;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
