/*
 * Holds one settlement entry of a sell order, built only through fromJson from a JSON object in
 * the order response. A parse failure makes fromJson return null instead of throwing, so callers
 * must handle null.
 */
package com.braletix.asia.coinslibrary;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Settlement implements Serializable {
    private BigDecimal amount;
    private String currency;
    private String settlementId;
    public String status;
    private String settledAt;
    public String failureReason;

    public HashMap<String, String> confirmationData;

    public static Settlement fromJson(JSONObject jobj)
    {
        Settlement settlement = null;
        try {
            settlement = new Settlement();
            // A missing amount defaults to "0", giving zero; a non-numeric value throws, and the
            // catch turns that into a null result.
            settlement.amount = new BigDecimal(jobj.optString("amount","0"));
            settlement.currency = jobj.optString("currency");
            settlement.settlementId = jobj.optString("id");
            settlement.settledAt = jobj.optString("settled_at");
            settlement.status = jobj.optString("status");
            settlement.failureReason = jobj.optString("failure_reason");
            HashMap<String, String> confirmationData = new HashMap<String, String>();
            JSONObject jsonConfirmationData = jobj.optJSONObject("confirmation_data");
            // confirmationData stays null, not an empty map, when the JSON has no
            // confirmation_data object.
            if (jsonConfirmationData != null) {
                Iterator<String> keys = jsonConfirmationData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    confirmationData.put(key, jsonConfirmationData.getString(key));
                }
                settlement.confirmationData = confirmationData;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            settlement = null;
        }
        return settlement;
    }
}
