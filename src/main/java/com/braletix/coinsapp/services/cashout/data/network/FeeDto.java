/*
 * Holds one entry of a payout-outlet fee list, filled by Gson from snake_case JSON keys and
 * exposed through plain getters and setters. No field has a default, so an absent key leaves its
 * field null.
 */
package com.braletix.coinsapp.services.cashout.data.network;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class FeeDto extends OutletDataSource {

    @SerializedName("currency")
    public String currency;

    @SerializedName("outlet")
    public String outlet;

    /**
     * Gson reads fee_amount straight into BigDecimal, so a value like 0.10 keeps its exact digits
     * and scale instead of passing through double.
     */
    @SerializedName("fee_amount")
    public BigDecimal feeAmount;

    @SerializedName("fee_percent")
    public BigDecimal feePercent;

    /**
     * until_amount and from_amount are stored as given; nothing here checks their order or that
     * either one is set.
     */
    @SerializedName("until_amount")
    public BigDecimal untilAmount;

    @SerializedName("from_amount")
    public BigDecimal fromAmount;

    public String getCurrency() {
        return currency;
    }

    public BigDecimal getFeeAmount() {
        return feeAmount;
    }

    public BigDecimal getFeePercent() {
        return feePercent;
    }

    public BigDecimal getFromAmount() {
        return fromAmount;
    }

    public String getOutlet() {
        return outlet;
    }

    public BigDecimal getUntilAmount() {
        return untilAmount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFeeAmount(BigDecimal feeAmount) {
        this.feeAmount = feeAmount;
    }

    public void setFeePercent(BigDecimal feePercent) {
        this.feePercent = feePercent;
    }

    public void setFromAmount(BigDecimal fromAmount) {
        this.fromAmount = fromAmount;
    }

    public void setOutlet(String outlet) {
        this.outlet = outlet;
    }

    public void setUntilAmount(BigDecimal untilAmount) {
        this.untilAmount = untilAmount;
    }
}
