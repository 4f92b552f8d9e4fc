/*
 * Holds one outlet's details, which Gson reads from the "payin-outlet" key. It uses the same
 * OutletDto shape as GetOutletDetailsResponse, and only the JSON key differs.
 */
package com.braletix.coinsapp.core.outlet.data.network.response;

import com.braletix.coinsapp.core.outlet.data.network.OutletDto;

import app.outlet.network.OutletCache;
import com.google.gson.annotations.SerializedName;

public class GetPayinOutletDetailsResponse extends OutletCache {

    @SerializedName("payin-outlet")
    public OutletDto outlet;

    public OutletDto getOutlet() {
        return outlet;
    }

    public void setOutlet(OutletDto outlet) {
        this.outlet = outlet;
    }
}
