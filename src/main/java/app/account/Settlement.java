/*
 * Holds one settlement of an order, built from JSON by fromJson. It records the amount, currency,
 * id, settled time, status, transaction reference and failure reason, plus a details map copied
 * from the "confirmation_data" entries. On any parse error, fromJson reports it and returns null,
 * so callers must handle a null result.
 */
package app.account;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import wallet.util.WalletUtils;

public class Settlement implements Serializable {

    public String settlementId;
    public String amount;
    public String currency;

    public String settledAt;
    public String status;
    public String transactionReference;
    public String failureReason;
    public String confirmationCode;
    public String deliveredBy;
    public String notes;
    public HashMap<String, String> details;

    public static Settlement fromJson(JSONObject settlementData) {
        try {
            Settlement settlement = new Settlement();
            // A missing amount counts as "0". Passing it through BigDecimal and toPlainString
            // writes it out without an exponent, so "1.5E+3" becomes "1500". Non-numeric text
            // throws, and the method returns null.
            BigDecimal settlementAmount = new BigDecimal(settlementData.optString("amount", "0"));
            String settlementCurrency = settlementData.optString("currency");
            String settlementId = settlementData.optString("id");
            settlement.amount = settlementAmount.toPlainString();
            settlement.currency = settlementCurrency;
            settlement.settlementId = settlementId;
            // Missing keys give "". Order.getSettledAt also treats the text "null" here as absent.
            settlement.settledAt = settlementData.optString("settled_at");
            settlement.status = settlementData.optString("status");
            settlement.transactionReference = settlementData.optString("transaction_reference");
            settlement.failureReason = settlementData.optString("failure_reason");

            HashMap<String,String> details = new HashMap<>();
            // confirmation_data is optional. When it is absent, details is an empty map rather
            // than null.
            JSONObject confirmationData = settlementData.optJSONObject("confirmation_data");
            if (confirmationData != null) {
                Iterator<String> keys = confirmationData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each value is read as a string under its key. Object keys are unique in
                    // JSON, so no entry overwrites another.
                    String value = confirmationData.getString(key);
                    details.put(key, value);
                }
            }
            settlement.details = details;
            return settlement;
        }
        catch (Exception error) {
            error.printStackTrace();
            WalletUtils.reportException(error);
            return null;
        }
    }
}
