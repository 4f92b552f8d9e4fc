/*
 * Gson-mapped response that carries the list of payout outlet categories through a plain getter
 * and setter.
 */
package com.braletix.coinsapp.services.cashout.data.network.response;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.outlet.network.OutletCache;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CashOutOutletCategoriesResponse extends OutletCache {

    /**
     * The JSON key contains hyphens, which no Java field name can hold, so it needs this explicit
     * mapping.
     */
    @SerializedName("payout-outlet-categories")
    public List<OutletCategoryDto> outletCategories;

    public List<OutletCategoryDto> getOutletCategories() {
        return outletCategories;
    }

    public void setOutletCategories(List<OutletCategoryDto> outletCategories) {
        this.outletCategories = outletCategories;
    }
}
