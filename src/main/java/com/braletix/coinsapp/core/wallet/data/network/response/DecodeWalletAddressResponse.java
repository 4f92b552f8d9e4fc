/*
 * Holds a decode result that Gson fills from JSON: a payment outlet string, the recipient wallet,
 * a map of outlet field values and a list of extra field objects. The map and the list stay null,
 * not empty, when their keys are absent, so callers check for null first.
 */
package com.braletix.coinsapp.core.wallet.data.network.response;

import com.braletix.coinsapp.core.wallet.data.network.RecipientWalletDto;

import app.outlet.network.OutletCache;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

public class DecodeWalletAddressResponse extends OutletCache {

    @SerializedName("payment_outlet")
    public String paymentOutlet;

    /**
     * This field has no annotation, so its key follows Gson's naming policy, which is "wallet" by
     * default.
     */
    public RecipientWalletDto wallet;

    @SerializedName("outlet_field_values")
    public HashMap<String, String> fields;

    /**
     * Extra values stay as raw JsonObject items. Callers read their members themselves, and no
     * fixed shape is enforced here.
     */
    @SerializedName("additional_field_values")
    public ArrayList<JsonObject> additionalFields;

    public ArrayList<JsonObject> getAdditionalFields() {
        return additionalFields;
    }

    public HashMap<String, String> getFields() {
        return fields;
    }

    public String getPaymentOutlet() {
        return paymentOutlet;
    }

    public RecipientWalletDto getWallet() {
        return wallet;
    }

    public void setAdditionalFields(ArrayList<JsonObject> additionalFields) {
        this.additionalFields = additionalFields;
    }

    public void setFields(HashMap<String, String> fields) {
        this.fields = fields;
    }

    public void setPaymentOutlet(String paymentOutlet) {
        this.paymentOutlet = paymentOutlet;
    }

    public void setWallet(RecipientWalletDto wallet) {
        this.wallet = wallet;
    }
}
