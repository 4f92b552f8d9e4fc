package com.braletix.coinsapp.services.cashin.data.network;

import com.braletix.coinsapp.core.outlet.data.network.OutletDto;

import app.outlet.network.OutletCache;

import java.util.List;

/**
 * One page of cash-in outlets from v4/payin-outlets, under the "payin-outlets" key.
 */
public class CashInOutletsResponse extends OutletCache {

    @com.google.gson.annotations.SerializedName("payin-outlets")
    public List<OutletDto> outlets;

    public List<OutletDto> getOutlets() {
        return outlets;
    }

    public void setOutlets(List<OutletDto> outlets) {
        this.outlets = outlets;
    }
}
