/*
 * Describes one payout outlet category read by Gson: id, display name, fee and duration text, and
 * the ids of its outlets. Fee info and payout duration are free text, not numbers.
 */
package com.braletix.coinsapp.services.cashout.data.network;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

public class OutletCategoryDto extends OutletDataSource {

    @SerializedName("fee_info")
    public String feeInfo;

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("payout_duration")
    public String payoutDuration;

    /**
     * The JSON key outlets holds only string ids, not outlet objects; the getter returns this same
     * array, null when the key is absent.
     */
    @SerializedName("outlets")
    public String[] outletIds;

    public String getFeeInfo() {
        return feeInfo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String[] getOutletIds() {
        return outletIds;
    }

    public String getPayoutDuration() {
        return payoutDuration;
    }

    public void setFeeInfo(String feeInfo) {
        this.feeInfo = feeInfo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutletIds(String[] outletIds) {
        this.outletIds = outletIds;
    }

    public void setPayoutDuration(String payoutDuration) {
        this.payoutDuration = payoutDuration;
    }
}
