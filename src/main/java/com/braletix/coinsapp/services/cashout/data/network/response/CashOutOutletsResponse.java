package com.braletix.coinsapp.services.cashout.data.network.response;

import com.braletix.coinsapp.core.outlet.data.network.OutletDto;

import app.outlet.network.OutletCache;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CashOutOutletsResponse extends OutletCache {

    /**
     * Gson fills this from the hyphenated "payout-outlets" key. It stays null, not empty, when
     * the response lacks that key.
     */
    @SerializedName("payout-outlets")
    public List<OutletDto> outlets;

    public List<OutletDto> getOutlets() {
        return outlets;
    }

    public void setOutlets(List<OutletDto> outlets) {
        this.outlets = outlets;
    }
}
