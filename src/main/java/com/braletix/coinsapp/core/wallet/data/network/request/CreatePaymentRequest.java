/*
 * Request body for creating a payment request, which Gson writes from five fields: the amount, a
 * message and its scope, the payer's contact info and the receiving account. The amount is a
 * String, so callers must format the number before setting it. Under Gson's default settings, null
 * fields are left out of the written JSON.
 */
package com.braletix.coinsapp.core.wallet.data.network.request;

import app.outlet.network.OutletRepository;
import com.google.gson.annotations.SerializedName;

public class CreatePaymentRequest extends OutletRepository {

    public String amount;

    public String message;

    @SerializedName("message_scope")
    public String messageScope;

    @SerializedName("payer_contact_info")
    public String payerContactInfo;

    @SerializedName("receiving_account")
    public String receivingAccount;

    public String getAmount() {
        return amount;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageScope() {
        return messageScope;
    }

    public String getPayerContactInfo() {
        return payerContactInfo;
    }

    public String getReceivingAccount() {
        return receivingAccount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageScope(String messageScope) {
        this.messageScope = messageScope;
    }

    public void setPayerContactInfo(String payerContactInfo) {
        this.payerContactInfo = payerContactInfo;
    }

    public void setReceivingAccount(String receivingAccount) {
        this.receivingAccount = receivingAccount;
    }
}
