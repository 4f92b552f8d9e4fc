/*
 * Gson response model that reads a list of outlet categories from the same
 * "payin-outlet-categories" key as CashInOutletCategoriesResponse. Unlike that class, it offers
 * only a getter, with no setter.
 */
package com.braletix.coinsapp.services.cashin.data.network;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.outlet.network.OutletCache;

import java.util.List;

public class CashInOutletResponse extends OutletCache {

    @com.google.gson.annotations.SerializedName("payin-outlet-categories")
    public List<OutletCategoryDto> outletCategories;

    public List<OutletCategoryDto> getOutletCategories() {
        return outletCategories;
    }

}
