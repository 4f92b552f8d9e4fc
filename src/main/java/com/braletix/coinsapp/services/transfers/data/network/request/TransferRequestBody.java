/*
 * Outgoing transfer request that Gson turns into JSON. Fields without @SerializedName keep their
 * Java names as keys, snake_case ones are renamed, and the nested Reference object becomes a
 * nested JSON object. Callers fill the fields through setters; nothing is validated or defaulted
 * here.
 */
package com.braletix.coinsapp.services.transfers.data.network.request;

import app.outlet.network.OutletDataSource;
import app.outlet.network.OutletRepository;
import com.google.gson.annotations.SerializedName;

public class TransferRequestBody extends OutletRepository {

    public String account;
    public String amount;
    /**
     * Sent as "code" alongside the transfer fields; it is an opaque string that this class never
     * checks or formats.
     */
    public String code;
    public String currency;
    @SerializedName("fee_amount")
    public String feeAmount;
    public String message;
    @SerializedName("message_scope")
    public String messageScope;
    public String priority;
    /**
     * Serialized as a nested object under "reference"; left null, Gson's default settings omit the
     * key entirely.
     */
    public Reference reference;
    @SerializedName("target_address")
    public String targetAddress;

    public String getAccount() {
        return account;
    }

    public String getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageScope() {
        return messageScope;
    }

    public String getPriority() {
        return priority;
    }

    public Reference getReference() {
        return reference;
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

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageScope(String messageScope) {
        this.messageScope = messageScope;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setReference(Reference reference) {
        this.reference = reference;
    }

    public void setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
    }

    /**
     * Static nested class, so it can be created and filled without an enclosing request instance
     * and then attached through setReference.
     */
    public static class Reference extends OutletDataSource {

        @SerializedName("emv_wallet_id")
        public String emvWalletId;
        public String method;

        public String getEmvWalletId() {
            return emvWalletId;
        }

        public String getMethod() {
            return method;
        }

        public void setEmvWalletId(String emvWalletId) {
            this.emvWalletId = emvWalletId;
        }

        public void setMethod(String method) {
            this.method = method;
        }
    }
}
