/*
 * Gson response model that reads the cash-in category list under the JSON key
 * "payin-outlet-categories", on top of whatever state OutletCache supplies.
 */
package com.braletix.coinsapp.services.cashin.data.network;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.outlet.network.OutletCache;

import java.util.List;

public class CashInOutletCategoriesResponse extends OutletCache {

    /**
     * Gson fills this from the hyphenated JSON key, so a rename here never changes the wire
     * format.
     */
    @com.google.gson.annotations.SerializedName("payin-outlet-categories")
    public List<OutletCategoryDto> outletCategories;

    public List<OutletCategoryDto> getOutletCategories() {
        return outletCategories;
    }

    public void setOutletCategories(List<OutletCategoryDto> outletCategories) {
        this.outletCategories = outletCategories;
    }
}
