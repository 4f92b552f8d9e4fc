package com.braletix.asia.coinslibrary.outlets;

import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

/**
 * Delivery time estimates for outlets. Blocking; the screens call it from background tasks.
 */
public class EstimateApi {

    /**
     * ids is a comma-joined list of outlet ids ("a,b,c"). Returns one estimate per outlet the
     * server knows, or null when the request failed.
     */
    public static LinkedList<OutletEstimate> fetchEstimates(String ids) {
        try {
            String url = "https://api.exchange.example/v3/delivery-times?products=" + URLEncoder.encode(ids, "UTF-8")
                    + "&nonce=" + System.currentTimeMillis();
            String result = ApiClient.get(url, AppSession.getInstance().token);
            JSONArray items = new JSONObject(result).optJSONArray("delivery-times");
            LinkedList<OutletEstimate> estimates = new LinkedList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                estimates.add(new OutletEstimate(item.optString("product"), item.optString("estimated_delivery_time")));
            }
            return estimates;
        } catch (Exception e) {
            WalletUtils.reportException(e);
            return null;
        }
    }
}
