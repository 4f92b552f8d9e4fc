/*
 * Wraps the fee list under the JSON key payout-outlet-fees; the getter returns that same list, or
 * null if absent.
 */
package com.braletix.coinsapp.services.cashout.data.network;

import app.outlet.network.OutletCache;

import java.util.List;

public class GetCashOutFeesResponse extends OutletCache {

    @com.google.gson.annotations.SerializedName("payout-outlet-fees")
    public List<FeeDto> fees;

    public List<FeeDto> getFees() {
        return fees;
    }
}
