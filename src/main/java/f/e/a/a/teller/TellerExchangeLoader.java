/*
 * Fetches the first teller exchange the wallet API lists for the customer role, using the session
 * token, and keeps it in teller only while it is still in progress. refresh returns true after a
 * successful read, whether or not an exchange is kept. It returns false after any error, which it
 * reports through AppUtils.reportException.
 */
package f.e.a.a.teller;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import app.config.AppUtils;

import app.auth.HttpClient;
import app.mobile.core.account.AppSession;

import java.math.BigDecimal;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TellerExchangeLoader {
    /**
     * Cleared at the start of each parsed response and filled only for an in-progress exchange; a
     * failure before that point leaves the previous value.
     */
    public TellerExchange teller;

    public static TellerExchangeLoader instance;

    public boolean refresh() {
        try {
            // per_page=1 limits the list to one exchange, and expand=teller requests the nested
            // teller object read below.
            String url = "https://api.wallet.example/v1/teller-exchanges/?role=customer&per_page=1&expand=teller";
            String result = HttpClient.getText(url, AppSession.getInstance().token);
            JSONObject json = new JSONObject(result);
            // meta must be present: getJSONObject throws otherwise, and refresh returns false.
            JSONObject meta = json.getJSONObject("meta");
            JSONArray tellerExchangeArray = json.getJSONArray("teller-exchanges");

            teller = null;
            // Any length other than exactly 1, including an empty list, leaves teller null and
            // returns true.
            if (tellerExchangeArray.length() == 1) {
                JSONObject exchangeJson = tellerExchangeArray.getJSONObject(0);
                String status = exchangeJson.getString("status");

                // getString throws if the key is absent; a JSON null comes back as the text
                // "null", which the check below treats as no feedback.
                String customerFeedback = exchangeJson.getString("customer_feedback");
                boolean exchangeComplete = status.equals("released") &&
                        customerFeedback != null &&
                        !customerFeedback.equals("null");

                // Example: status "released" with feedback "great" counts as finished, so teller
                // stays null and true is returned; "released" with null feedback falls through and
                // is kept.
                if (exchangeComplete ||
                        status.equals("customer_canceled") ||
                        status.equals("teller_canceled") ||
                        status.equals("teller_declined")
                        ) {
                    // no exchange in progress
                    return true;
                }

                TellerExchange exchange = new TellerExchange();

                // Each getString, getDouble and getInt below throws on a missing key, and new
                // BigDecimal throws on non-numeric text; the generic catch then returns false with
                // teller still null.
                BigDecimal cashAmount = new BigDecimal(exchangeJson.getString("cash_amount"));
                BigDecimal digitalAmount = new BigDecimal(exchangeJson.getString("digital_amount"));
                BigDecimal baseAmount = new BigDecimal(exchangeJson.getString("base_amount"));
                BigDecimal feeAmount = new BigDecimal(exchangeJson.getString("fee_amount"));
                BigDecimal feePercentage = new BigDecimal(exchangeJson.getString("fee_percentage"));
                BigDecimal computedFeePercentageAmount = new BigDecimal(exchangeJson.getString("computed_fee_percentage_amount"));
                BigDecimal rate = new BigDecimal(exchangeJson.getString("rate"));
                String paymentId = exchangeJson.optString("payment_id");
                String createdAt = exchangeJson.optString("created_at");
                String updatedAt = exchangeJson.optString("updated_at");
                String releasedAt = exchangeJson.optString("released_at");
                String cashCurrency = exchangeJson.optString("cash_currency");
                String digitalCurrency = exchangeJson.optString("digital_currency");
                String custFeedback = exchangeJson.optString("customer_feedback");
                String id = exchangeJson.getString("id");
                exchange.id = id;

                exchange.details.setTellerName(exchangeJson.getString("teller_name"));
                exchange.details.setLatitude(exchangeJson.getDouble("latitude"));
                exchange.details.setLongitude(exchangeJson.getDouble("longitude"));

                JSONObject tellerJson = exchangeJson.getJSONObject("teller");
                exchange.details.setPhoneNumber(tellerJson.optString("phone_number"));
                exchange.details.setFacebookId(tellerJson.optString("facebook_id"));
                exchange.details.setDescription(exchangeJson.getString("description"));

                // A missing last-active value becomes "n/a", and a missing response time becomes 0
                // below.
                exchange.details.setLastActive(tellerJson.optString("teller_last_active", "n/a"));

                exchange.details.setRating(exchangeJson.getDouble("teller_rating"));
                exchange.details.setFeedbackCount(exchangeJson.getInt("teller_feedback_count"));
                exchange.details.setResponseTime(exchangeJson.optLong("response_time_in_seconds", 0));

                // Assigned only after every field is read, so a partial parse never sets teller.
                this.teller = exchange;

            }
            return true;
        } catch (ErrorResponseException ere) {
            AppUtils.reportException(ere);
            try {
                JSONObject json = new JSONObject(ere.getMessage());
                JSONObject errors = json.getJSONObject("errors");
                Iterator keys = errors.keys();
                if (!keys.hasNext()) throw new Exception();

                String field = (String) keys.next();
                final JSONArray fieldErrors = errors.getJSONArray(field);
                final String errorMsg = fieldErrors.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportException(e);

            }
            return false;
        } catch (Exception ex) {
            AppUtils.reportException(ex);
            ex.printStackTrace();
            return false;
        }
    }
}
