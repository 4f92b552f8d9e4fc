package com.braletix.asia.coinslibrary.outlets;

import android.content.Context;

import com.braletix.asia.coinslibrary.utils.ApiClient;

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
    private static final String API = "https://api.exchange.example/";

    /** The featured outlets from loadOutlets. */
    public static LinkedList<Outlet> outlets = new LinkedList<Outlet>();
    public static HashMap<String, LinkedList<Outlet>> outletsByType = new HashMap<String, LinkedList<Outlet>>();
    public static HashMap<String, FeeInfo> feeInfoByType = new HashMap<String, FeeInfo>();
    /** The page to ask for next, or 0 after the last page. */
    public static int nextPage;

    public static boolean loadOutlets(Context context, String region) {
        try {
            String url = API + "v4/payin-outlets/?region=" + region + "&per_page=100&is_enabled=True&featured=1";
            JSONObject json = new JSONObject(ApiClient.get(url, AppSession.getInstance().getToken(context)));
            JSONArray items = json.has("featured-payin-outlets") ? json.getJSONArray("featured-payin-outlets") : json.getJSONArray("payin-outlets");
            LinkedList<Outlet> list = new LinkedList<Outlet>();
            for (int i = 0; i < items.length(); i++) {
                list.add(OutletManager.parseOutlet(items.getJSONObject(i)));
            }
            outlets = list;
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
            JSONObject json = new JSONObject(ApiClient.get(API + "v3/payin-outlet-categories/?region=" + region + "&per_page=20&page=" + page, token));
            JSONArray categories = json.getJSONArray("payin-outlet-categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                String id = category.optString("id");
                String type = category.optString("name", id);
                JSONArray items = new JSONObject(ApiClient.get(API + "v4/payin-outlets/?outlet_category=" + id
                        + "&region=" + region + "&per_page=100&is_enabled=True", token)).getJSONArray("payin-outlets");
                LinkedList<Outlet> list = new LinkedList<Outlet>();
                for (int j = 0; j < items.length(); j++) {
                    list.add(OutletManager.parseOutlet(items.getJSONObject(j)));
                }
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
