/*
 * Models one red envelope that is created through a sell order and then looked up on the server.
 * send builds a SellOrderTransaction whose outlet carries the envelope's currency, distribution
 * method, recipient count and message, and on success stores the order id in transactionId.
 * refresh queries by that transactionId and copies the first envelope returned into the fields.
 * Both methods catch every Exception, log it, and return false.
 */
package com.braletix.asia.coinslibrary.redenvelopes;

import android.content.Context;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.SellOrderTransaction;
import com.braletix.asia.coinslibrary.Wallet;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.asia.coinslibrary.outlets.OutletField;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedEnvelope implements Serializable {
    public String id;
    public String transactionId;
    public String shortUrl;
    public String distributionMethod;
    public BigDecimal amount;
    public String currency;
    public String message;
    /**
     * Only refresh changes it: "ready" after a complete parse, "empty" when the server lists no
     * envelopes.
     */
    public String state = "empty";
    /**
     * refresh never fills this; RedEnvelopeRedemption.refresh sets it on the envelope it builds.
     */
    public RedEnvelopeRedemption[] redemptions;
    public int recipientCount;

    /**
     * Set by send only when createOrderFromWallet returns false; an exception in send leaves it
     * unchanged.
     */
    public String errorMessage;

    public String senderName;
    public String senderProfileImageUrl;
    public String createdAt;
    public String completedAt;

    private String updatedAt;
    private String bannerTargetUrl;
    private String bannerImageUrl;
    private String status;
    String senderId;

    /**
     * Requires transactionId, normally set by a successful send. Returns true whether an envelope
     * was loaded or none was found; network, JSON and number errors return false and leave state
     * as it was.
     */
    public final boolean refresh(Context context) {
        try {
            String url = "https://api.exchange.example/v3/red-envelopes?transaction_id="+transactionId;
            String result = ApiClient.get(url, AppSession.getInstance().getToken(context));

            JSONObject jsonObject = new JSONObject(result);
            JSONArray envelopes = jsonObject.getJSONArray("red-envelopes");

            // Only the first element is read; later ones are ignored.
            if(envelopes.length() > 0)
            {
                JSONObject envelope = envelopes.getJSONObject(0);
                id = envelope.optString("id");
                transactionId = envelope.optString("transaction_id");
                shortUrl = envelope.optString("short_url");
                distributionMethod = envelope.optString("distribution_method");
                senderId = envelope.optString("sender_id");
                senderName = envelope.optString("sender_name");
                senderProfileImageUrl = envelope.optString("sender_profile_image_url");
                bannerImageUrl = envelope.optString("banner_image_url");
                bannerTargetUrl = envelope.optString("banner_target_url");
                message = envelope.optString("message");
                // optString gives "" for a missing amount, which BigDecimal rejects, so the call
                // returns false with the fields above already overwritten.
                amount = new BigDecimal(envelope.optString("amount"));
                currency = envelope.optString("currency");
                status = envelope.optString("status");
                updatedAt = envelope.optString("updated_at");
                createdAt = envelope.optString("created_at");
                completedAt = envelope.optString("completed_at");
                recipientCount = envelope.optInt("recipient_count", 0);

                state = "ready";
            }
            else
            {
                state = "empty";
            }

            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

            return false;
        }
    }

    /**
     * amount must be non-null or toPlainString throws and send returns false. wallet.currency
     * picks the paying wallet and pin goes to createOrderFromWallet; refresh depends on the
     * transactionId stored here, so it comes after a successful send.
     */
    public final boolean send(Wallet wallet, String pin) {
        boolean success = false;

        SellOrderTransaction transaction = new SellOrderTransaction();
        try {
            // The order currency is this fixed literal; the envelope's own currency travels in the
            // locked red_envelope_currency field.
            transaction.currency = "PHP";
            // toPlainString avoids exponent form: an amount of 1E+2 is sent as "100".
            transaction.currencyAmount = amount.toPlainString();

            Outlet outlet = new Outlet();
            outlet.id = "red_envelope";
            outlet.addField(OutletField.createLocked("red_envelope_currency", currency));
            outlet.addField(OutletField.createLocked("distribution_method", distributionMethod));
            outlet.addField(OutletField.createLocked("recipient_count", String.valueOf(recipientCount)));
            outlet.addField(OutletField.createLocked("message", message));
            transaction.outlet = outlet;

            if (!transaction.createOrderFromWallet(wallet.currency, pin)) {
                errorMessage = transaction.errorMessage;
            } else {
                success = true;

                transactionId = transaction.orderId;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return success;
    }
}
