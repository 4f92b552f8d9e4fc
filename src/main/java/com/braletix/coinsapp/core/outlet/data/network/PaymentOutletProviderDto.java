/*
 * Gson fills these five string fields from the provider object's keys, and the getters return them
 * as stored, null for any key the JSON omits.
 */
package com.braletix.coinsapp.core.outlet.data.network;

import app.outlet.network.OutletDataSource;

import com.google.gson.annotations.SerializedName;

/**
 * The provider behind an outlet (the "payment_outlet_provider" object an expanded outlet carries).
 */
public class PaymentOutletProviderDto extends OutletDataSource {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    /**
     * The logo address as the server sends it; nothing here loads or checks it.
     */
    @SerializedName("logo_url")
    public String logoUrl;
    @SerializedName("provider_category")
    public String providerCategory;
    @SerializedName("region")
    public String region;

    // Getter
    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public String getProviderCategory() {
        return this.providerCategory;
    }

    public String getRegion() {
        return this.region;
    }
}
