/*
 * Plain Gson holders for an envelope and its claims, with no logic beyond getters that return
 * fields as read. The nesting runs both ways: an envelope lists its redemptions, and a redemption
 * can carry its envelope under "red_envelope". Gson builds whatever depth the JSON holds. Keys
 * missing from the JSON leave object fields null, while the two primitive fields fall back to 0
 * and false, so a missing key cannot be told apart from a real zero or false.
 */
package com.braletix.coinsapp.services.fendatia.data.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.auth.ApiErrorResponse;

/**
 * A red envelope (Ang Pao) as the API sends it under "red-envelope", "red-envelope-preview" or in
 * the "red-envelopes" list. Amounts stay strings; the mappers turn them into BigDecimal.
 */
public class RedEnvelopeDto {

    @SerializedName("id")
    public String id;

    /**
     * Kept as the raw string from the JSON; no set of allowed values is checked here.
     */
    @SerializedName("distribution_method")
    public String distributionMethod;

    @SerializedName("sender_id")
    public String senderId;

    @SerializedName("sender_name")
    public String senderName;

    @SerializedName("sender_profile_image_url")
    public String senderProfileImageUrl;

    @SerializedName("message")
    public String message;

    /**
     * Timestamps such as this one, completed_at and updated_at stay unparsed text.
     */
    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("completed_at")
    public String completedAt;

    @SerializedName("short_url")
    public String shortUrl;

    @SerializedName("transaction_id")
    public String transactionId;

    @SerializedName("banner_image_url")
    public String bannerImageUrl;

    @SerializedName("banner_target_url")
    public String bannerTargetUrl;

    /**
     * A String field: Gson keeps the text of a JSON string and also accepts a JSON number here,
     * keeping its digits as text.
     */
    @SerializedName("amount")
    public String amount;

    @SerializedName("currency")
    public String currency;

    @SerializedName("status")
    public String status;

    @SerializedName("updated_at")
    public String updatedAt;

    /**
     * Primitive int, so it reads 0 when the key is absent.
     */
    @SerializedName("recipient_count")
    public int recipientCount;

    /**
     * Null, not empty, when the JSON has no "redemptions" key.
     */
    @SerializedName("redemptions")
    public List<RedEnvelopeRedemptionDto> redemptions;


    public String getId() {
        return id;
    }

    public String getDistributionMethod() {
        return distributionMethod;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderProfileImageUrl() {
        return senderProfileImageUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCompletedAt() {
        return completedAt;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getBannerTargetUrl() {
        return bannerTargetUrl;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getRecipientCount() {
        return recipientCount;
    }

    public List<RedEnvelopeRedemptionDto> getRedemptions() {
        return redemptions;
    }

    /**
     * One claim on an envelope, under "red-envelope-redemption" or in an envelope's "redemptions".
     * apiErrorResponse is not part of the JSON: it carries the error body when a failed claim was
     * read from an error response.
     */
    public static class RedEnvelopeRedemptionDto {

        @SerializedName("id")
        public String id;

        @SerializedName("redeemer_id")
        public String redeemerId;

        @SerializedName("redeemer_name")
        public String redeemerName;

        @SerializedName("redeemer_profile_image_url")
        public String redeemerProfileImageUrl;

        @SerializedName("redeemed_at")
        public String redeemedAt;

        @SerializedName("currency")
        public String currency;

        @SerializedName("amount")
        public String amount;

        /**
         * Primitive boolean: false both when the claim did not win and when the key is missing.
         */
        @SerializedName("is_winner")
        public boolean winner;

        /**
         * Can hold a full envelope, which can in turn list redemptions, so the depth depends only
         * on the JSON.
         */
        @SerializedName("red_envelope")
        public RedEnvelopeDto redEnvelope;


        public String getId() {
            return id;
        }

        public String getRedeemerId() {
            return redeemerId;
        }

        public String getRedeemerName() {
            return redeemerName;
        }

        public String getRedeemerProfileImageUrl() {
            return redeemerProfileImageUrl;
        }

        public String getRedeemedAt() {
            return redeemedAt;
        }

        public String getCurrency() {
            return currency;
        }

        public String getAmount() {
            return amount;
        }

        public boolean isWinner() {
            return winner;
        }

        public RedEnvelopeDto getRedEnvelope() {
            return redEnvelope;
        }

        /**
         * Declared transient, so Gson neither reads nor writes it; it is null after parsing until
         * setApiErrorResponse is called.
         */
        public transient ApiErrorResponse apiErrorResponse;

        public ApiErrorResponse getApiErrorResponse() {
            return apiErrorResponse;
        }

        public void setApiErrorResponse(ApiErrorResponse apiErrorResponse) {
            this.apiErrorResponse = apiErrorResponse;
        }
    }
}
