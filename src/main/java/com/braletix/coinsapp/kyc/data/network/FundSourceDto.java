package com.braletix.coinsapp.kyc.data.network;

import app.outlet.network.OutletDataSource;

import com.google.gson.annotations.SerializedName;

/**
 * Network form of one entry of v4/fund-sources: the code sent back on verification, the name shown,
 * and the employment category ("employed", "self_employed", ...) it belongs to.
 */
public class FundSourceDto extends OutletDataSource {
    @SerializedName("id")
    public String id;
    @SerializedName("code")
    public String code;
    @SerializedName("name")
    public String name;
    @SerializedName("category")
    public String category;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
