/*
 * Gson response model that holds one cash-in outlet category, read from the JSON key
 * "payin-outlet-category". The field is filled during deserialization and exposed through a
 * read-only getter.
 */
package com.braletix.coinsapp.services.cashin.data.network;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.outlet.network.OutletCache;

public class CashInOutletCategoryResponse extends OutletCache {

    @com.google.gson.annotations.SerializedName("payin-outlet-category")
    public OutletCategoryDto outletCategory;

    public OutletCategoryDto getOutletCategory() {
        return outletCategory;
    }

}
