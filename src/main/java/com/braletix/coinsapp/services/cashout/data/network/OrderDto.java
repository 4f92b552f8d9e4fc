/*
 * Carries one cash-out order as Gson reads it from JSON: identity and status, amounts and rate,
 * addresses, confirmation and attachment options, timestamps, and nested metadata and settlement
 * objects. Most values, including amounts and the rate, arrive as strings and are handed back
 * unparsed, so callers must convert them themselves. Keys with no @SerializedName use the field
 * name itself under Gson's default naming. The two nested static classes and SettlementDto are
 * read as part of the same object, and each accessor only reads or writes one field with no
 * checks.
 */
package com.braletix.coinsapp.services.cashout.data.network;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

public class OrderDto extends OutletDataSource {

    /**
     * id and status are mapped by field name, so renaming either field changes the JSON key it
     * reads under default naming.
     */
    public String id;
    public String status;

    /**
     * Creation time arrives twice: as the string created_at here and as the numeric created_time
     * in dateCreated; the two are kept separately and not compared here.
     */
    @SerializedName(value = "created_at")
    public String createdAt;

    /**
     * Expiry likewise has a string form, expires_epoch, and a long form, expiration_time, held in
     * separate fields.
     */
    @SerializedName(value = "expires_epoch")
    public String expiresEpoch;

    public String currency;
    /**
     * rate is held as text, so "1.25" stays the string "1.25"; no parsing or rounding happens in
     * this class.
     */
    public String rate;

    @SerializedName(value = "sender_address")
    public String senderAddress;

    @SerializedName(value = "target_address")
    public String targetAddress;

    /**
     * currency_amount, btc_amount and currency_net are all strings, so arithmetic on them needs an
     * explicit parse, and a missing key yields null rather than zero.
     */
    @SerializedName(value = "currency_amount")
    public String currencyAmount;

    @SerializedName(value = "btc_amount")
    public String btcAmount;

    @SerializedName(value = "currency_net")
    public String currencyNet;

    @SerializedName(value = "product_code")
    public String productCode;

    @SerializedName(value = "wallet_address")
    public String walletAddress;

    @SerializedName(value = "btc_released")
    public String btcReleased;

    @SerializedName(value = "confirmation_code")
    public String confirmationCode;

    @SerializedName(value = "confirmation_instructions")
    public String confirmationInstructions;

    @SerializedName(value = "payment_validation_code")
    public String paymentValidationCode;

    /**
     * Flags use primitive boolean, so a missing key reads as false rather than null; the getters
     * keep the is prefix while the setters drop it, for instance setFavorite.
     */
    @SerializedName(value = "is_favorite")
    public boolean isFavorite;

    @SerializedName(value = "phone_number_load")
    public String phoneNumberLoad;

    /**
     * Nested object read into the inner PaymentOutletMetadata class; null when the key is absent.
     */
    @SerializedName(value = "payment_outlet_metadata")
    public PaymentOutletMetadata paymentOutletMetadata;

    @SerializedName(value = "is_lazy_validation_code")
    public boolean isLazyValidationCode;

    @SerializedName(value = "qr_img_url")
    public String qrImgUrl;

    @SerializedName(value = "is_markable_as_paid")
    public boolean isMarkableAsPaid;

    /**
     * Primitive long like the other time fields: an absent key leaves 0, so a missing value cannot
     * be told apart from a real zero.
     */
    @SerializedName(value = "marked_paid_time")
    public long markedPaidTime;
    /**
     * No annotation, so Gson reads the key instructions, separate from confirmation_instructions
     * and attachment_instructions.
     */
    public String instructions;

    @SerializedName(value = "confirmation_legend")
    public String confirmationLegend;

    /**
     * The two attachment flags are independent booleans; nothing here links is_attachment_required
     * to is_attachment_enabled.
     */
    @SerializedName(value = "is_attachment_enabled")
    public boolean isAttachmentEnabled;

    @SerializedName(value = "is_attachment_required")
    public boolean isAttachmentRequired;

    @SerializedName(value = "attachment_instructions")
    public String attachmentInstructions;

    @SerializedName(value = "currency_settled")
    public String currencySettled;

    @SerializedName(value = "delivery_status")
    public String deliveryStatus;

    /**
     * The field name differs from both its key created_time and the sibling createdAt, so its
     * accessors are getDateCreated and setDateCreated.
     */
    @SerializedName(value = "created_time")
    public long dateCreated;

    @SerializedName(value = "estimated_delivery_time")
    public long estimatedDeliveryTime;

    @SerializedName(value = "expiration_time")
    public long expirationTime;

    /**
     * Read under the key metadata into the nested Metadata class, which holds payment and
     * validation URLs and a transaction code.
     */
    public Metadata metadata;

    /**
     * A single settlement object and a settlements array are read independently; either, both or
     * neither may be present.
     */
    @SerializedName(value = "settlement_detail")
    public SettlementDto settlementDetail;
    /**
     * The array getter and setter share the reference, so changes to the array or its elements
     * show through this object.
     */
    public SettlementDto[] settlements;

    @SerializedName(value = "user_uri")
    public String userUri;

    public String getAttachmentInstructions() {
        return attachmentInstructions;
    }

    public String getBtcAmount() {
        return btcAmount;
    }

    public String getBtcReleased() {
        return btcReleased;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public String getConfirmationInstructions() {
        return confirmationInstructions;
    }

    public String getConfirmationLegend() {
        return confirmationLegend;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyAmount() {
        return currencyAmount;
    }

    public String getCurrencyNet() {
        return currencyNet;
    }

    public String getCurrencySettled() {
        return currencySettled;
    }

    /**
     * Returns the long from created_time, 0 when it was absent.
     */
    public long getDateCreated() {
        return dateCreated;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public long getEstimatedDeliveryTime() {
        return estimatedDeliveryTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public String getExpiresEpoch() {
        return expiresEpoch;
    }

    public String getId() {
        return id;
    }

    public String getInstructions() {
        return instructions;
    }

    /**
     * 0 when marked_paid_time was missing.
     */
    public long getMarkedPaidTime() {
        return markedPaidTime;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public PaymentOutletMetadata getPaymentOutletMetadata() {
        return paymentOutletMetadata;
    }

    public String getPaymentValidationCode() {
        return paymentValidationCode;
    }

    public String getPhoneNumberLoad() {
        return phoneNumberLoad;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getQrImgUrl() {
        return qrImgUrl;
    }

    public String getRate() {
        return rate;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public SettlementDto getSettlementDetail() {
        return settlementDetail;
    }

    /**
     * Returns the stored array itself, not a copy; null when settlements was absent.
     */
    public SettlementDto[] getSettlements() {
        return settlements;
    }

    public String getStatus() {
        return status;
    }

    public String getTargetAddress() {
        return targetAddress;
    }

    public String getUserUri() {
        return userUri;
    }

    public String getWalletAddress() {
        return walletAddress;
    }

    /**
     * Boolean getters keep the is prefix, so their names match the field names.
     */
    public boolean isAttachmentEnabled() {
        return isAttachmentEnabled;
    }

    public boolean isAttachmentRequired() {
        return isAttachmentRequired;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isLazyValidationCode() {
        return isLazyValidationCode;
    }

    public boolean isMarkableAsPaid() {
        return isMarkableAsPaid;
    }

    /**
     * Boolean setters drop the is prefix and assign the field without this., since parameter and
     * field names differ.
     */
    public void setAttachmentEnabled(boolean attachmentEnabled) {
        isAttachmentEnabled = attachmentEnabled;
    }

    public void setAttachmentInstructions(String attachmentInstructions) {
        this.attachmentInstructions = attachmentInstructions;
    }

    public void setAttachmentRequired(boolean attachmentRequired) {
        isAttachmentRequired = attachmentRequired;
    }

    public void setBtcAmount(String btcAmount) {
        this.btcAmount = btcAmount;
    }

    public void setBtcReleased(String btcReleased) {
        this.btcReleased = btcReleased;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    public void setConfirmationInstructions(String confirmationInstructions) {
        this.confirmationInstructions = confirmationInstructions;
    }

    public void setConfirmationLegend(String confirmationLegend) {
        this.confirmationLegend = confirmationLegend;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrencyAmount(String currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public void setCurrencyNet(String currencyNet) {
        this.currencyNet = currencyNet;
    }

    public void setCurrencySettled(String currencySettled) {
        this.currencySettled = currencySettled;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public void setEstimatedDeliveryTime(long estimatedDeliveryTime) {
        this.estimatedDeliveryTime = estimatedDeliveryTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setExpiresEpoch(String expiresEpoch) {
        this.expiresEpoch = expiresEpoch;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setLazyValidationCode(boolean lazyValidationCode) {
        isLazyValidationCode = lazyValidationCode;
    }

    public void setMarkableAsPaid(boolean markableAsPaid) {
        isMarkableAsPaid = markableAsPaid;
    }

    public void setMarkedPaidTime(long markedPaidTime) {
        this.markedPaidTime = markedPaidTime;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Replaces the whole nested object; passing null clears it.
     */
    public void setPaymentOutletMetadata(
        PaymentOutletMetadata paymentOutletMetadata) {
        this.paymentOutletMetadata = paymentOutletMetadata;
    }

    public void setPaymentValidationCode(String paymentValidationCode) {
        this.paymentValidationCode = paymentValidationCode;
    }

    public void setPhoneNumberLoad(String phoneNumberLoad) {
        this.phoneNumberLoad = phoneNumberLoad;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setQrImgUrl(String qrImgUrl) {
        this.qrImgUrl = qrImgUrl;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    public void setSettlementDetail(SettlementDto settlementDetail) {
        this.settlementDetail = settlementDetail;
    }

    /**
     * Stores the caller's array directly, so later edits to it change this order's settlements.
     */
    public void setSettlements(SettlementDto[] settlements) {
        this.settlements = settlements;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
    }

    public void setUserUri(String userUri) {
        this.userUri = userUri;
    }

    public void setWalletAddress(String walletAddress) {
        this.walletAddress = walletAddress;
    }

    /**
     * Nested holder for payment_outlet_metadata, carrying only the tx_id value exposed as
     * transactionId.
     */
    public static class PaymentOutletMetadata extends OutletDataSource {

        /**
         * The JSON key tx_id is mapped to the longer field name transactionId.
         */
        @SerializedName(value = "tx_id")
        public String transactionId;

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }
    }

    /**
     * Nested holder for the metadata object: payment URL, validation URL and transaction code,
     * each a string left null when missing.
     */
    public static class Metadata extends OutletDataSource {

        @SerializedName(value = "payment_url")
        public String paymentUrl;

        @SerializedName(value = "payment_validation_url")
        public String paymentValidationUrl;

        /**
         * Distinct from the order's own confirmation_code and payment_validation_code fields.
         */
        @SerializedName(value = "transaction_code")
        public String transactionCode;

        public String getPaymentUrl() {
            return paymentUrl;
        }

        public String getPaymentValidationUrl() {
            return paymentValidationUrl;
        }

        public String getTransactionCode() {
            return transactionCode;
        }

        public void setPaymentUrl(String paymentUrl) {
            this.paymentUrl = paymentUrl;
        }

        public void setPaymentValidationUrl(String paymentValidationUrl) {
            this.paymentValidationUrl = paymentValidationUrl;
        }

        public void setTransactionCode(String transactionCode) {
            this.transactionCode = transactionCode;
        }
    }
}
