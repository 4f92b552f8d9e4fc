/*
 * Holds the details of one outlet, which Gson reads from the JSON key "payout-outlet" into the
 * single field.
 */
package com.braletix.coinsapp.core.outlet.data.network.response;

import com.braletix.coinsapp.core.outlet.data.network.OutletDto;

import app.outlet.network.OutletCache;
import com.google.gson.annotations.SerializedName;

public class GetOutletDetailsResponse extends OutletCache {

    @SerializedName("payout-outlet")
    public OutletDto outlet;

    public OutletDto getOutlet() {
        return outlet;
    }

    public void setOutlet(OutletDto outlet) {
        this.outlet = outlet;
    }
}
