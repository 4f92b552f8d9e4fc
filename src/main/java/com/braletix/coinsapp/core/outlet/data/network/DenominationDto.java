package com.braletix.coinsapp.core.outlet.data.network;

import app.outlet.network.OutletDataSource;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * One fixed amount an outlet offers, e.g. {"currency": "PHP", "amount": "500"}.
 */
public class DenominationDto extends OutletDataSource {
    @SerializedName("currency")
    public String currency;
    @SerializedName("amount")
    public BigDecimal amount;

    // Getter
    public String getCurrency() {
        return this.currency;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }
}
