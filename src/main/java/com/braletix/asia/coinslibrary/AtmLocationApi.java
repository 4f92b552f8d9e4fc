package com.braletix.asia.coinslibrary;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the Bitcoin ATM locations page by page. After each getAtms, nextPage holds the next page
 * to ask for, or 0 when there is none.
 */
public class AtmLocationApi {

    public static int nextPage;

    /** One page of ATM locations, or null on any failure (nextPage is then 0). */
    public static LinkedList<AtmLocation> getAtms(int page) {
        nextPage = 0;
        try {
            String jsonString = ApiClient.get("https://api.wallet.example/v3/atm-locations/?page=" + page,
                    AppSession.getInstance().token);
            JSONObject response = new JSONObject(jsonString);
            JSONArray items = response.getJSONArray("atm-locations");
            LinkedList<AtmLocation> atms = new LinkedList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                AtmLocation atm = new AtmLocation();
                atm.name = item.optString("name");
                atm.company = item.optString("company");
                atm.address = item.optString("address");
                atm.latitude = item.getDouble("latitude");
                atm.longitude = item.getDouble("longitude");
                atms.add(atm);
            }
            JSONObject meta = response.optJSONObject("meta");
            if (meta != null && !meta.isNull("next_page")) {
                nextPage = meta.optInt("next_page", 0);
            }
            return atms;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
