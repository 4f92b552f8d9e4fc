package com.braletix.coinsapp.services.cashin.data.network;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.outlet.network.OutletCache;

import java.util.List;

/**
 * Uses the same annotation string as CashInOutletCategoriesResponse, but exposes no setter.
 */
public class CashInOutletResponse extends OutletCache {

    @f.l.c.b0.c_2("payin-outlet-categories")
    public List<OutletCategoryDto> outletCategories;

    public List<OutletCategoryDto> getOutletCategories() {
        return outletCategories;
    }

}
