package com.braletix.asia.coinslibrary.outlets;

import android.content.Context;

import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

/**
 * The cash-out (payout) outlets as the options screen shows them: the featured outlets, and every
 * outlet grouped by its type (the payout outlet category's name). Blocking; call from background tasks.
 */
public class OutletManager {
    private static final String API = "https://api.exchange.example/";

    public static LinkedList<Outlet> featuredOutlets = new LinkedList<Outlet>();
    /** Type name to its outlets, filled page by page by loadOutletTypes. */
    public static HashMap<String, LinkedList<Outlet>> outletsByType = new HashMap<String, LinkedList<Outlet>>();
    /** Type name to its code, fee note and payout time. */
    public static HashMap<String, OutletTypeInfo> outletTypes = new HashMap<String, OutletTypeInfo>();
    /** The page to ask for next, or 0 after the last page. */
    public static int nextPage;

    public static boolean loadFeaturedOutlets(Context context, String region) {
        try {
            String url = API + "v4/payout-outlets/?region=" + region + "&per_page=100&is_enabled=True&featured=1";
            JSONObject json = new JSONObject(ApiClient.get(url, AppSession.getInstance().getToken(context)));
            JSONArray items = json.has("featured-payout-outlets") ? json.getJSONArray("featured-payout-outlets") : json.getJSONArray("payout-outlets");
            LinkedList<Outlet> outlets = new LinkedList<Outlet>();
            for (int i = 0; i < items.length(); i++) {
                outlets.add(parseOutlet(items.getJSONObject(i)));
            }
            featuredOutlets = outlets;
            return true;
        } catch (Exception e) {
            WalletUtils.reportException(e);
            return false;
        }
    }

    /**
     * Loads one page of outlet types with their outlets. Page 1 starts over; nextPage tells the
     * caller which page follows (0: none).
     */
    public static boolean loadOutletTypes(Context context, String region, int page) {
        try {
            if (page <= 1) {
                outletsByType = new HashMap<String, LinkedList<Outlet>>();
                outletTypes = new HashMap<String, OutletTypeInfo>();
            }
            String token = AppSession.getInstance().getToken(context);
            JSONObject json = new JSONObject(ApiClient.get(API + "v3/payout-outlet-categories/?region=" + region + "&per_page=20&page=" + page, token));
            JSONArray categories = json.getJSONArray("payout-outlet-categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                OutletTypeInfo info = new OutletTypeInfo();
                info.code = category.optString("id");
                info.label = category.optString("fee_info");
                info.description = category.optString("payout_duration");
                String type = category.optString("name", info.code);

                JSONArray items = new JSONObject(ApiClient.get(API + "v4/payout-outlets/?outlet_category=" + info.code
                        + "&region=" + region + "&per_page=100&is_enabled=True", token)).getJSONArray("payout-outlets");
                LinkedList<Outlet> outlets = new LinkedList<Outlet>();
                for (int j = 0; j < items.length(); j++) {
                    outlets.add(parseOutlet(items.getJSONObject(j)));
                }
                // A type without outlets is not offered.
                if (outlets.size() > 0) {
                    outletTypes.put(type, info);
                    outletsByType.put(type, outlets);
                }
            }
            JSONObject meta = json.optJSONObject("meta");
            nextPage = meta != null ? meta.optInt("next_page", 0) : 0;
            return true;
        } catch (Exception e) {
            WalletUtils.reportException(e);
            nextPage = 0;
            return false;
        }
    }

    /** ids is a comma-joined list of outlet ids or "outlet_type_" codes; null when the request failed. */
    public static LinkedList<DeliveryEstimate> loadEstimates(String ids) {
        LinkedList<OutletEstimate> estimates = EstimateApi.fetchEstimates(ids);
        if (estimates == null) {
            return null;
        }
        LinkedList<DeliveryEstimate> result = new LinkedList<DeliveryEstimate>();
        for (OutletEstimate estimate : estimates) {
            result.add(DeliveryEstimate.from(estimate));
        }
        return result;
    }

    public static Outlet parseOutlet(JSONObject json) throws Exception {
        Outlet outlet = new Outlet();
        outlet.id = json.getString("id");
        outlet.name = json.optString("name");
        outlet.logoUrl = json.optString("logo_url");
        outlet.iconUrl = json.optString("icon_url", outlet.logoUrl);
        outlet.regionCode = json.optString("region");
        outlet.currency = json.optString("default_currency");
        outlet.isEmailRequired = json.optBoolean("is_email_required", false);
        outlet.isPhoneRequired = json.optBoolean("is_phone_required", false);
        outlet.isActive = json.optBoolean("is_enabled", true);
        outlet.disclaimerNotice = json.optString("disclaimer_notice");
        outlet.disabledNotice = json.optString("disabled_notice");
        outlet.verificationLevel = json.optInt("verification_level_requirement", 0);
        JSONArray limits = json.optJSONArray("amount_limits");
        if (limits != null && limits.length() > 0) {
            JSONObject limit = limits.getJSONObject(0);
            outlet.minimumAmount = new BigDecimal(limit.getString("minimum"));
            outlet.maximumAmount = new BigDecimal(limit.getString("maximum"));
            outlet.incrementAmount = new BigDecimal(limit.optString("increment", "1"));
        }
        return outlet;
    }
}
