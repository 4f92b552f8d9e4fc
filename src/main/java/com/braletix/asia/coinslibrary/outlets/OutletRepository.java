package com.braletix.asia.coinslibrary.outlets;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

/**
 * The cash-in (payin) outlets as the categories screen shows them: the featured outlets, and every
 * outlet grouped by its type (the payin outlet category's name) with the type's fee note. Blocking;
 * call from background tasks.
 */
public class OutletRepository {
    /** The featured outlets from loadOutlets. */
    public static LinkedList<Outlet> outlets = new LinkedList<Outlet>();
    public static HashMap<String, LinkedList<Outlet>> outletsByType = new HashMap<String, LinkedList<Outlet>>();
    public static HashMap<String, FeeInfo> feeInfoByType = new HashMap<String, FeeInfo>();
    /** The page to ask for next, or 0 after the last page. */
    public static int nextPage;

    public static boolean loadOutlets(Context context, String region) {
        try {
            outlets = OutletManager.fetchFeatured(context, region, "payin");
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
    public static boolean loadOutletPage(Context context, String region, int page) {
        try {
            if (page <= 1) {
                outletsByType = new HashMap<String, LinkedList<Outlet>>();
                feeInfoByType = new HashMap<String, FeeInfo>();
            }
            String token = AppSession.getInstance().getToken(context);
            JSONObject json = OutletManager.fetchCategories(region, page, "payin", token);
            JSONArray categories = json.getJSONArray("payin-outlet-categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                String id = category.optString("id");
                String type = category.optString("name", id);
                LinkedList<Outlet> list = OutletManager.fetchCategoryOutlets(id, region, "payin", token);
                // A type without outlets is not offered.
                if (list.size() > 0) {
                    outletsByType.put(type, list);
                    feeInfoByType.put(type, new FeeInfo(category.optString("fee_info"), category.optString("payout_duration")));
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
}
