package com.braletix.asia.coinslibrary.teller;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Session-wide teller state: the user's own teller offer (for tellers) and the cash-in exchange
 * still open for this user (for customers).
 */
public class TellerManager {

    public static TellerManager instance;

    public TellerOffer teller = new TellerOffer();
    public TellerExchange currentExchange;
    public String errorMessage;

    public static TellerManager getInstance() {
        if (instance == null) {
            instance = new TellerManager();
        }
        return instance;
    }

    /**
     * Looks up the user's latest teller exchange as customer. true when the lookup worked; then
     * currentExchange holds that exchange if it is still active or released without feedback
     * (timezone unset), else null. false on any failure, with errorMessage set.
     */
    public boolean checkExistingOrder() {
        errorMessage = null;
        currentExchange = null;
        try {
            String jsonString = ApiClient.get("https://api.exchange.example/v1/teller-exchanges/?role=customer&per_page=1&expand=teller",
                    AppSession.getInstance().token);
            JSONArray exchanges = new JSONObject(jsonString).getJSONArray("teller-exchanges");
            if (exchanges.length() > 0) {
                TellerExchange exchange = parseExchange(exchanges.getJSONObject(0));
                boolean awaitingFeedback = exchange.status.equals("released")
                        && (exchange.timezone == null || exchange.timezone.trim().equals("null"));
                if (exchange.isActive() || awaitingFeedback) {
                    currentExchange = exchange;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage() != null ? e.getMessage() : "An error occurred while processing your request";
            return false;
        }
    }

    public static TellerExchange parseExchange(JSONObject element) throws Exception {
        TellerExchange exchange = new TellerExchange();
        exchange.id = element.getString("id");
        exchange.status = element.getString("status");
        exchange.cashAmount = new BigDecimal(element.getString("cash_amount"));
        exchange.digitalAmount = new BigDecimal(element.getString("digital_amount"));
        exchange.baseAmount = new BigDecimal(element.optString("base_amount", "0"));
        exchange.feeAmount = new BigDecimal(element.optString("fee_amount", "0"));
        exchange.feePercentage = new BigDecimal(element.optString("fee_percentage", "0"));
        exchange.computedFeePercentageAmount = new BigDecimal(element.optString("computed_fee_percentage_amount", "0"));
        // the rest of the teller's details that the order screen shows (CustomerOrderDetailActivity)
        exchange.offer.latitude = element.optDouble("latitude", 0);
        exchange.offer.longitude = element.optDouble("longitude", 0);
        exchange.offer.rating = element.optDouble("teller_rating", 0);
        exchange.offer.feedbackCount = element.optInt("teller_feedback_count", 0);
        exchange.offer.responseTimeInSeconds = element.optLong("response_time_in_seconds", 0);
        JSONObject teller = element.optJSONObject("teller");
        if (teller != null) {
            exchange.offer.phoneNumber = teller.optString("phone_number", null);
            exchange.offer.facebookId = teller.optString("facebook_id", null);
        }
        exchange.rate = new BigDecimal(element.getString("rate"));
        exchange.cashCurrency = element.getString("cash_currency");
        exchange.digitalCurrency = element.getString("digital_currency");
        exchange.createdAt = element.optString("created_at");
        exchange.updatedAt = element.optString("updated_at");
        exchange.expiresAt = element.optString("expires_at");
        exchange.verificationCode = element.optString("verification_code");
        // the customer's feedback: the screens read timezone unset as a released exchange not rated yet
        exchange.timezone = element.isNull("customer_feedback") ? null : element.optString("customer_feedback", null);
        exchange.offer.description = element.optString("description");
        exchange.offer.name = element.optString("teller_name");
        return exchange;
    }
}
