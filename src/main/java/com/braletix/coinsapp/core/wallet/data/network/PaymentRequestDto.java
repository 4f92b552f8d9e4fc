/*
 * Describes one payment request as Gson reads it from JSON: who asked for the money, how much and
 * in which currency, where to pay, the payer's contact details, and a status with created, expires
 * and updated times. All values are Strings, so amounts and timestamps are held as text, and any
 * parsing or comparison, such as checking expiry, is up to callers. PaymentRequestResponse uses
 * this class as a single object, and GetPaymentRequestsResponse uses it for each element of its
 * array.
 */
package com.braletix.coinsapp.core.wallet.data.network;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

public class PaymentRequestDto extends OutletDataSource {

    public String id;

    /**
     * The incoming address and the invoice are read from separate keys. Either can be null when
     * its key is absent, and nothing here requires one or the other.
     */
    @SerializedName("incoming_address")
    public String incomingAddress;

    /**
     * The message scope is stored exactly as sent, and its value is not checked here.
     */
    @SerializedName("message_scope")
    public String messageScope;

    public String invoice;

    public String message;

    /**
     * The requester's first name, last name and external id come from three separate keys. None of
     * them is combined or validated in this class.
     */
    @SerializedName("requester_first_name")
    public String requesterFirstName;

    @SerializedName("requester_last_name")
    public String requesterLastName;

    @SerializedName("requester_facebook_id")
    public String requesterFacebookId;

    public String amount;

    public String currency;

    public String status;

    /**
     * The Java name is createAt while the JSON key is created_at. Renaming the field leaves the
     * wire format unchanged, but editing the annotation changes it.
     */
    @SerializedName("created_at")
    public String createAt;

    @SerializedName("expires_at")
    public String expiresAt;

    @SerializedName("updated_at")
    public String updatedAt;

    /**
     * payer_contact_info is the same key that CreatePaymentRequest sends. Its type key and
     * payer_email are read as independent strings beside it.
     */
    @SerializedName("payer_contact_info")
    public String payerContactInfo;

    @SerializedName("payer_contact_info_type")
    public String payerContactInfoType;

    @SerializedName("payer_email")
    public String payerEmail;

    public String getAmount() {
        return amount;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public String getId() {
        return id;
    }

    public String getIncomingAddress() {
        return incomingAddress;
    }

    public String getInvoice() {
        return invoice;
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

    public String getPayerContactInfoType() {
        return payerContactInfoType;
    }

    public String getPayerEmail() {
        return payerEmail;
    }

    public String getRequesterFacebookId() {
        return requesterFacebookId;
    }

    public String getRequesterFirstName() {
        return requesterFirstName;
    }

    public String getRequesterLastName() {
        return requesterLastName;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIncomingAddress(String incomingAddress) {
        this.incomingAddress = incomingAddress;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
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

    public void setPayerContactInfoType(String payerContactInfoType) {
        this.payerContactInfoType = payerContactInfoType;
    }

    public void setPayerEmail(String payerEmail) {
        this.payerEmail = payerEmail;
    }

    public void setRequesterFacebookId(String requesterFacebookId) {
        this.requesterFacebookId = requesterFacebookId;
    }

    public void setRequesterFirstName(String requesterFirstName) {
        this.requesterFirstName = requesterFirstName;
    }

    public void setRequesterLastName(String requesterLastName) {
        this.requesterLastName = requesterLastName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
