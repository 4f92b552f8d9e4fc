/*
 * Gson response model that holds the featured cash-in outlets, read from the JSON key
 * "payin-outlets" as FeaturedOutletDto items. The list can be read through the getter or replaced
 * through the setter.
 */
package com.braletix.coinsapp.services.cashin.data.network;

import com.braletix.coinsapp.core.outlet.data.network.FeaturedOutletDto;

import app.outlet.network.OutletCache;

import java.util.List;

public class FeaturedCashInOutletsResponse extends OutletCache {

    @com.google.gson.annotations.SerializedName("payin-outlets")
    public List<FeaturedOutletDto> outlets;

    public List<FeaturedOutletDto> getOutlets() {
        return outlets;
    }

    public void setOutlets(List<FeaturedOutletDto> outlets) {
        this.outlets = outlets;
    }
}
