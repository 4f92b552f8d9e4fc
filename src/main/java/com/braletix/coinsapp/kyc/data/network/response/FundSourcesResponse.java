/*
 * Wraps a JSON response whose fund-sources key, hyphenated and so unusable as a Java field name,
 * is mapped by @SerializedName into a list of FundSourceDto; the list is null when the key is
 * missing.
 */
package com.braletix.coinsapp.kyc.data.network.response;

import com.braletix.coinsapp.kyc.data.network.FundSourceDto;

import app.outlet.network.OutletCache;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FundSourcesResponse extends OutletCache {
    @SerializedName("fund-sources")
    public List<FundSourceDto> fundSources;

    public List<FundSourceDto> getFundSources() {
        return fundSources;
    }

    public void setFundSources(List<FundSourceDto> fundSources) {
        this.fundSources = fundSources;
    }
}
