/*
 * Describes one settlement of a cash-out order as Gson reads it, with amount, currency, status,
 * timestamps and delivery details all kept as strings. OrderDto holds these both singly and as an
 * array.
 */
package com.braletix.coinsapp.services.cashout.data.network;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

public class SettlementDto extends OutletDataSource {

    /**
     * id, amount, currency and status have no annotation and so map to keys of the same name.
     * amount stays text, so "10.50" is kept verbatim, and comparisons or sums need parsing first.
     */
    public String id;
    public String amount;
    public String currency;
    public String status;

    @SerializedName(value = "transaction_reference")
    public String transactionReference;

    @SerializedName(value = "confirmation_code")
    public String confirmationCode;

    /**
     * failure_reason is plain text and may be null on any settlement; nothing here ties it to a
     * particular status.
     */
    @SerializedName(value = "failure_reason")
    public String failureReason;

    /**
     * settled_at is a string, unlike the long time fields on OrderDto, so its format is whatever
     * the JSON carries.
     */
    @SerializedName(value = "settled_at")
    public String settledAt;

    @SerializedName(value = "delivered_by")
    public String deliveredBy;
    public String notes;

    public String getAmount() {
        return amount;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDeliveredBy() {
        return deliveredBy;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public String getId() {
        return id;
    }

    public String getNotes() {
        return notes;
    }

    public String getSettledAt() {
        return settledAt;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeliveredBy(String deliveredBy) {
        this.deliveredBy = deliveredBy;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSettledAt(String settledAt) {
        this.settledAt = settledAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }
}
