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
    public TellerExchange teller;

    public static TellerExchangeLoader instance;

    /**
     * Loads only the latest exchange (per_page=1) and keeps it in teller only while it is still in
     * progress. Returns true whenever the response parses, even with nothing in progress, and
     * false on any exception.
     */
    public boolean refresh() {
        try {
            String url = "https://api.wallet.example/v1/teller-exchanges/?role=customer&per_page=1&expand=teller";
            String result = HttpClient.getText(url, AppSession.getInstance().token);
            JSONObject json = new JSONObject(result);
            JSONObject meta = json.getJSONObject("meta");
            JSONArray tellerExchangeArray = json.getJSONArray("teller-exchanges");

            // Cleared before inspection, so an empty list, a finished or cancelled exchange, or a
            // field failing to parse all leave teller null. A failure before this line keeps the
            // old value.
            teller = null;
            if (tellerExchangeArray.length() == 1) {
                JSONObject o = tellerExchangeArray.getJSONObject(0);
                String status = o.getString("status");

                String customerFeedback = o.getString("customer_feedback");
                // A JSON null feedback reads back as the text "null", so a released exchange
                // counts as complete only once real feedback exists.
                boolean exchangeComplete = status.equals("released") &&
                        customerFeedback != null &&
                        !customerFeedback.equals("null");

                if (exchangeComplete ||
                        status.equals("customer_canceled") ||
                        status.equals("teller_canceled") ||
                        status.equals("teller_declined")
                        ) {
                    // no exchange in progress
                    return true;
                }

                TellerExchange te = new TellerExchange();

                BigDecimal cashAmount = new BigDecimal(o.getString("cash_amount"));
                BigDecimal digitalAmount = new BigDecimal(o.getString("digital_amount"));
                BigDecimal baseAmount = new BigDecimal(o.getString("base_amount"));
                BigDecimal feeAmount = new BigDecimal(o.getString("fee_amount"));
                BigDecimal feePercentage = new BigDecimal(o.getString("fee_percentage"));
                BigDecimal computedFeePercentageAmount = new BigDecimal(o.getString("computed_fee_percentage_amount"));
                BigDecimal rate = new BigDecimal(o.getString("rate"));
                String paymentId = o.optString("payment_id");
                String createdAt = o.optString("created_at");
                String updatedAt = o.optString("updated_at");
                String releasedAt = o.optString("released_at");
                String cashCurrency = o.optString("cash_currency");
                String digitalCurrency = o.optString("digital_currency");
                String custFeedback = o.optString("customer_feedback");
                String id = o.getString("id");
                te.id = id;

                te.details.setTellerName(o.getString("teller_name"));
                te.details.setLatitude(o.getDouble("latitude"));
                te.details.setLongitude(o.getDouble("longitude"));

                // This local shadows the field; it is the nested object requested by
                // expand=teller.
                JSONObject teller = o.getJSONObject("teller");
                te.details.setPhoneNumber(teller.optString("phone_number"));
                te.details.setFacebookId(teller.optString("facebook_id"));
                te.details.setDescription(o.getString("description"));

                te.details.setLastActive(teller.optString("teller_last_active", "n/a"));

                te.details.setRating(o.getDouble("teller_rating"));
                te.details.setFeedbackCount(o.getInt("teller_feedback_count"));
                te.details.setResponseTime(o.optLong("response_time_in_seconds", 0));

                // Set only after every required field has parsed, so teller never holds a
                // half-built exchange.
                this.teller = te;

            }
            return true;
        } catch (ErrorResponseException ere) {
            AppUtils.reportException(ere);
            try {
                // The error body is read as JSON with an "errors" object keyed by field. Any
                // mismatch is reported by the inner catch, and false is returned either way.
                JSONObject json = new JSONObject(ere.getMessage());
                JSONObject errors = json.getJSONObject("errors");
                Iterator i = errors.keys();
                if (!i.hasNext()) throw new Exception();

                String field = (String) i.next();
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
