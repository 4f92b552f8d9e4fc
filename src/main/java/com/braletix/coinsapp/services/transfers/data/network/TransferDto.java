/*
 * Gson-mapped record of one transfer as the network returns it, read by TransferResponse as its
 * "transfer" object. Each JSON key maps to a public field, either by the same name or by a
 * @SerializedName snake_case key, and each field has a plain getter and setter with no checks.
 */
package com.braletix.coinsapp.services.transfers.data.network;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Fields are public, so Gson and callers can bypass the accessors; none of the accessors adds
 * validation, so null is returned for any key missing from the JSON.
 */
public class TransferDto extends OutletDataSource {

    public String account;
    /**
     * Amounts arrive as strings rather than numbers, so any arithmetic or formatting needs an
     * explicit parse by the caller.
     */
    public String amount;
    @SerializedName("created_at")
    public Date createdAt;
    public String currency;
    @SerializedName("fee_amount")
    public String feeAmount;
    @SerializedName("gas_limit")
    public int gasLimit;
    public String id;
    public String message;
    @SerializedName("message_scope")
    public String messageScope;
    @SerializedName("original_target_address")
    public String originalTargetAddress;
    @SerializedName("original_target_address_type")
    public String originalTargetAddressType;
    @SerializedName("original_target_name")
    public String originalTargetName;
    public String payment;
    public String priority;
    public String status;
    @SerializedName("target_address")
    public String targetAddress;

    /**
     * Returns the field that setAccount writes; the getter and setter names differ but read and
     * write the same value.
     */
    public String getAccountId() {
        return account;
    }

    public String getAmount() {
        return amount;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public int getGasLimit() {
        return gasLimit;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageScope() {
        return messageScope;
    }

    public String getOriginalTargetAddress() {
        return originalTargetAddress;
    }

    public String getOriginalTargetAddressType() {
        return originalTargetAddressType;
    }

    public String getOriginalTargetName() {
        return originalTargetName;
    }

    public String getPayment() {
        return payment;
    }

    public String getPriority() {
        return priority;
    }

    public String getStatus() {
        return status;
    }

    public String getTargetAddress() {
        return targetAddress;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    public void setGasLimit(int gasLimit) {
        this.gasLimit = gasLimit;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageScope(String messageScope) {
        this.messageScope = messageScope;
    }

    public void setOriginalTargetAddress(String originalTargetAddress) {
        this.originalTargetAddress = originalTargetAddress;
    }

    public void setOriginalTargetAddressType(String originalTargetAddressType) {
        this.originalTargetAddressType = originalTargetAddressType;
    }

    public void setOriginalTargetName(String originalTargetName) {
        this.originalTargetName = originalTargetName;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
    }
}
