/*
 * Maps a payment outlet reference from JSON: its id, its name and the id of its provider. Each is
 * a public string field with a getter and setter.
 */
package com.braletix.coinsapp.core.outlet.data.network;

import app.outlet.network.OutletDataSource;

import com.google.gson.annotations.SerializedName;

public class PaymentOutlet extends OutletDataSource {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    /**
     * Holds only the provider's id as a string, whereas OutletDto nests a full provider object.
     */
    @SerializedName("payment_outlet_provider_id")
    public String paymentOutletProviderId;

    // Getter
    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPaymentOutletProviderId() {
        return this.paymentOutletProviderId;
    }

    // Setter

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaymentOutletProviderId(String paymentOutletProviderId) {
        this.paymentOutletProviderId = paymentOutletProviderId;
    }
}
