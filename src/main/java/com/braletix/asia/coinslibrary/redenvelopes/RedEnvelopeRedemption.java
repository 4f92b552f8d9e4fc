/*
 * Loads one redemption by id and, from the same response, builds a fresh RedEnvelope describing
 * the envelope it came from, including that envelope's other redemptions as a lightweight array.
 * refresh is the only network call; it fills a few fields on this object, replaces redEnvelope on
 * every call, and reports any failure as false.
 */
package com.braletix.asia.coinslibrary.redenvelopes;

import android.content.Context;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedEnvelopeRedemption implements Serializable {
    public String id;
    public String redeemerName;
    public String senderName;
    public String redeemerProfileImageUrl;
    public String redeemedAt;
    public BigDecimal amount;
    public String currency;
    public String status;
    public String note;
    public boolean isWinner;
    public String updatedAt;
    private String redeemerId;
    public String createdAt;

    /**
     * Replaced by a new RedEnvelope on each refresh; its state stays the default "empty" and its
     * amount null because refresh does not set them.
     */
    public RedEnvelope redEnvelope;

    /**
     * Requires id. Only id, amount, currency and redeemerId are set on this object; the name,
     * status, note, winner and time fields keep their old values.
     */
    public final boolean refresh(Context context) {
        try {
            String url = "https://api.exchange.example/v3/red-envelope-redemptions/"+id;
            String result = ApiClient.get(url, AppSession.getInstance().getToken(context));

            JSONObject rootElement = new JSONObject(result);
            // optJSONObject returns null when the key is missing; the next line then throws a
            // NullPointerException, which the catch turns into false.
            JSONObject redemption = rootElement.optJSONObject("red-envelope-redemption");

            this.id = redemption.optString("id");
            this.amount = new BigDecimal(redemption.optString("amount"));
            this.currency = redemption.optString("currency");
            this.redeemerId = redemption.optString("redeemer_id");

            // Assigned before the envelope object is read, so if red_envelope is missing the call
            // returns false with redEnvelope already replaced by an empty instance.
            this.redEnvelope = new RedEnvelope();

            JSONObject envelopeObject = redemption.getJSONObject("red_envelope");
            this.redEnvelope.id = envelopeObject.optString("id");
            this.redEnvelope.distributionMethod = envelopeObject.optString("distribution_method");
            this.redEnvelope.senderId = envelopeObject.optString("sender_id");
            this.redEnvelope.senderName = envelopeObject.optString("sender_name");
            this.redEnvelope.senderProfileImageUrl = envelopeObject.optString("sender_profile_image_url");
            this.redEnvelope.message = envelopeObject.optString("message");
            this.redEnvelope.createdAt = envelopeObject.optString("created_at");
            this.redEnvelope.completedAt = envelopeObject.optString("completed_at");
            this.redEnvelope.shortUrl = envelopeObject.optString("short_url");

            JSONArray redemptionsArray = envelopeObject.optJSONArray("redemptions");
            // A missing or empty array leaves redEnvelope.redemptions null rather than an empty
            // array.
            if(redemptionsArray != null && redemptionsArray.length() > 0)
            {
                RedEnvelopeRedemption[] redemptions = new RedEnvelopeRedemption[redemptionsArray.length()];
                for(int i=0; i<redemptionsArray.length(); i++)
                {
                    JSONObject redemptionObject = redemptionsArray.getJSONObject(i);

                    // Each entry is a new redemption carrying only display fields; its redEnvelope
                    // stays null and isWinner falls back to false when the key is absent.
                    redemptions[i] = new RedEnvelopeRedemption();
                    redemptions[i].id = redemptionObject.optString("id");
                    redemptions[i].redeemerName = redemptionObject.optString("redeemer_name");
                    redemptions[i].redeemerProfileImageUrl = redemptionObject.optString("redeemer_profile_image_url");
                    redemptions[i].redeemedAt = redemptionObject.optString("redeemed_at");
                    redemptions[i].currency = redemptionObject.optString("currency");
                    redemptions[i].amount = new BigDecimal(redemptionObject.optString("amount"));
                    redemptions[i].isWinner = redemptionObject.optBoolean("is_winner", false);
                }

                this.redEnvelope.redemptions = redemptions;
            }

            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

            return false;
        }
    }
}
