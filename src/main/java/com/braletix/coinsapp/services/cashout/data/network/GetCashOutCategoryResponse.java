/*
 * Wraps the one category under the hyphenated JSON key payout-outlet-category; null when that key
 * is absent.
 */
package com.braletix.coinsapp.services.cashout.data.network;

import app.outlet.network.OutletCache;

public class GetCashOutCategoryResponse extends OutletCache {

    @com.google.gson.annotations.SerializedName("payout-outlet-category")
    public OutletCategoryDto outletCategory;

    public OutletCategoryDto getOutletCategory() {
        return outletCategory;
    }
}
