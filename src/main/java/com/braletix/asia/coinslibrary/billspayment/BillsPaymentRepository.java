/*
 * Loads the Philippine payout outlet categories, keeps the bill ones and fetches each kept
 * category's enabled outlets. Each outlet is parsed with parse and each list is sorted in
 * BillsPaymentOutlet's natural order. That makes one request for the categories plus one per bill
 * category. outletsByCategory is replaced only after every request and parse succeeds, so any
 * failure leaves the previous map in place.
 */
package com.braletix.asia.coinslibrary.billspayment;

import android.content.Context;

import com.braletix.asia.coinslibrary.outlets.OutletField;
import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mobile.core.account.AppSession;
import app.model.outlet.Denomination;
import wallet.util.WalletUtils;

/**
 * The billers, grouped by category name. Bill categories are the payout outlet categories whose id
 * starts with "bills" (the prefix the favourite billers are filtered by) or ends with "utilities".
 * Blocking; call from background tasks.
 */
public class BillsPaymentRepository {
    private static final String API = "https://api.exchange.example/";

    /**
     * Keyed by display name, not id. Two categories with the same name share one key, and the
     * later one replaces the earlier list.
     */
    public static HashMap<String, LinkedList<BillsPaymentOutlet>> outletsByCategory = new HashMap<String, LinkedList<BillsPaymentOutlet>>();

    public static boolean loadOutlets(Context context) {
        try {
            String token = AppSession.getInstance().getToken(context);
            HashMap<String, LinkedList<BillsPaymentOutlet>> result = new HashMap<String, LinkedList<BillsPaymentOutlet>>();
            // Only one page of up to 100 categories is read, and the outlet request below likewise
            // asks for one page of 100.
            JSONArray categories = new JSONObject(ApiClient.get(API + "v3/payout-outlet-categories/?region=PH&per_page=100", token))
                    .getJSONArray("payout-outlet-categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                String id = category.optString("id");
                // Example: "bills_telco" and "home_utilities" pass this check; "remittance" is
                // skipped.
                if (!id.startsWith("bills") && !id.endsWith("utilities")) {
                    continue;
                }
                // A category without a name is listed under its id.
                String name = category.optString("name", id);
                JSONArray items = new JSONObject(ApiClient.get(API + "v4/payout-outlets/?outlet_category=" + id
                        + "&region=PH&per_page=100&is_enabled=True", token)).getJSONArray("payout-outlets");
                LinkedList<BillsPaymentOutlet> outlets = new LinkedList<BillsPaymentOutlet>();
                for (int j = 0; j < items.length(); j++) {
                    // The category id becomes each outlet's type, and the category's fee_info text
                    // becomes each outlet's description.
                    outlets.add(parse(items.getJSONObject(j), id, name, category.optString("fee_info")));
                }
                // Categories with no enabled outlets are left out, so no empty group appears in
                // the map.
                if (outlets.size() > 0) {
                    Collections.sort(outlets);
                    result.put(name, outlets);
                }
            }
            // The new map is swapped in with one assignment, so readers see either the old map or
            // the complete new one.
            outletsByCategory = result;
            return true;
        } catch (Exception e) {
            WalletUtils.reportException(e);
            return false;
        }
    }

    /**
     * A missing "id" throws, which aborts the whole loadOutlets call, not just this outlet.
     */
    static BillsPaymentOutlet parse(JSONObject json, String type, String category, String description) throws Exception {
        BillsPaymentOutlet outlet = new BillsPaymentOutlet();
        outlet.id = json.getString("id");
        outlet.name = json.optString("name");
        outlet.logoUrl = json.optString("logo_url");
        outlet.type = type;
        outlet.category = category;
        outlet.description = description;
        outlet.enabled = json.optBoolean("is_enabled", true);
        // One is the default. With amount limits it becomes the first limit's "increment", and a
        // limit without an increment also gives 1.
        outlet.serviceCharge = BigDecimal.ONE;
        JSONArray limits = json.optJSONArray("amount_limits");
        if (limits != null && limits.length() > 0) {
            JSONObject limit = limits.getJSONObject(0);
            // Only the first limit is read. A missing or non-numeric minimum or maximum throws and
            // fails the whole load. Without limits both stay unset.
            outlet.minimumAmount = new BigDecimal(limit.getString("minimum"));
            outlet.maximumAmount = new BigDecimal(limit.getString("maximum"));
            outlet.serviceCharge = new BigDecimal(limit.optString("increment", "1"));
        }
        // Fields are stored by each field's key, so a repeated key keeps only the last field. A
        // field without "index" gets position 0.
        outlet.fields = new HashMap<String, OutletField>();
        JSONArray fields = json.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject f = fields.getJSONObject(i);
            OutletField field = OutletField.create(f.optString("name"), "");
            field.label = f.optString("label");
            field.type = f.optString("type");
            field.placeholder = f.optString("placeholder");
            field.position = f.optInt("index", 0);
            outlet.fields.put(field.key, field);
        }
        JSONArray denominations = json.optJSONArray("denominations");
        // denominations is assigned only when the outlet lists at least one. Each entry needs a
        // currency and a numeric amount, or the load fails.
        if (denominations != null && denominations.length() > 0) {
            outlet.denominations = new LinkedList<Denomination>();
            for (int i = 0; i < denominations.length(); i++) {
                JSONObject d = denominations.getJSONObject(i);
                outlet.denominations.add(new Denomination(d.getString("currency"), new BigDecimal(d.getString("amount"))));
            }
        }
        return outlet;
    }
}
