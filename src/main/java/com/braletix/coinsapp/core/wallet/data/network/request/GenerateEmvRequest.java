package com.braletix.coinsapp.core.wallet.data.network.request;

import app.outlet.network.OutletRepository;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for the EMV QR string of a wallet, optionally with an amount; the reply is read as
 * GenerateEmvResponse. A field left null is not sent.
 */
public class GenerateEmvRequest extends OutletRepository {

    @SerializedName("address")
    public String address;

    @SerializedName("amount")
    public String amount;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
