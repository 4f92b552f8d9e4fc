/*
 * Describes one crypto exchange as Gson reads it from JSON: the account on each side, the amount
 * on each side, the quote symbol, the rate, a status and a creation time. Every value is kept as a
 * String, so amounts, rate and time arrive as text, and any number or date parsing is left to
 * callers. A missing key leaves its field null.
 */
package com.braletix.coinsapp.core.wallet.data.network;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

public class CryptoExchangeDto extends OutletDataSource {

    public String id;

    @SerializedName("source_account")
    public String sourceAccount;

    @SerializedName("target_account")
    public String targetAccount;

    /**
     * The source and target amounts are stored as separate values. This class never derives one
     * from the other through the rate.
     */
    @SerializedName("source_amount")
    public String sourceAmount;

    @SerializedName("target_amount")
    public String targetAmount;

    @SerializedName("quote_symbol")
    public String quoteSymbol;

    @SerializedName("created_at")
    public String createdAt;

    public String rate;

    public String status;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public String getQuoteSymbol() {
        return quoteSymbol;
    }

    public String getRate() {
        return rate;
    }

    public String getSourceAccount() {
        return sourceAccount;
    }

    public String getSourceAmount() {
        return sourceAmount;
    }

    public String getStatus() {
        return status;
    }

    public String getTargetAccount() {
        return targetAccount;
    }

    public String getTargetAmount() {
        return targetAmount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setQuoteSymbol(String quoteSymbol) {
        this.quoteSymbol = quoteSymbol;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setSourceAccount(String sourceAccount) {
        this.sourceAccount = sourceAccount;
    }

    public void setSourceAmount(String sourceAmount) {
        this.sourceAmount = sourceAmount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTargetAccount(String targetAccount) {
        this.targetAccount = targetAccount;
    }

    public void setTargetAmount(String targetAmount) {
        this.targetAmount = targetAmount;
    }
}
