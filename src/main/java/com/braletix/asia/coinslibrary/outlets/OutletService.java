/*
 * Fetches one payout outlet by id from the payments host and builds an Outlet from the
 * "payout-outlet" object in the answer. Any failure gives a null result.
 */
package com.braletix.asia.coinslibrary.outlets;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one payout outlet by id (blocking; call from a background task).
 */
public class OutletService {

    /** The outlet with its notices, fields and first amount limit, or null on any failure. */
    public static Outlet getOutlet(String outletId) {
        try {
            // The id is put into the path as given, and the session's token field is sent as the
            // bearer token.
            String jsonString = ApiClient.get("https://api.payments.example/v4/payout-outlets/" + outletId,
                    AppSession.getInstance().token);
            JSONObject jsonOutlet = new JSONObject(jsonString).getJSONObject("payout-outlet");
            Outlet outlet = new Outlet();
            outlet.id = jsonOutlet.getString("id");
            outlet.name = jsonOutlet.optString("name");
            outlet.isEmailRequired = jsonOutlet.optBoolean("is_email_required", false);
            outlet.disclaimerNotice = jsonOutlet.optString("disclaimer_notice");
            outlet.disabledNotice = jsonOutlet.optString("disabled_notice");
            outlet.verificationLevel = jsonOutlet.optInt("verification_level_requirement", 0);
            // The outlet and its JSON object go to OutletFieldMapper after the plain fields are
            // set and before the limits are read.
            new OutletFieldMapper(outlet).map(jsonOutlet);
            JSONArray limits = jsonOutlet.optJSONArray("amount_limits");
            // Only the first entry of amount_limits is used, and with no entry the three amounts
            // stay unset. A missing minimum or maximum, or a non-numeric one, throws and so yields
            // null, while increment defaults to 1.
            if (limits != null && limits.length() > 0) {
                JSONObject limit = limits.getJSONObject(0);
                outlet.minimumAmount = new BigDecimal(limit.getString("minimum"));
                outlet.maximumAmount = new BigDecimal(limit.getString("maximum"));
                outlet.incrementAmount = new BigDecimal(limit.optString("increment", "1"));
            }
            return outlet;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
