/*
 * loadPromotions fetches the PH-region promotions with images sized to width and turns each item
 * into a Promotion. It sorts them by rank and replaces the shared list in one assignment.
 * getPromotions returns that list. After a failed load, the previous list stays in place.
 */
package com.braletix.asia.coinslibrary.marketing;

import android.content.Context;

import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

/**
 * The running promotions (banners), ordered by rank. Blocking; call from background tasks.
 */
public class PromotionsRepository {
    private static LinkedList<Promotion> promotions = new LinkedList<Promotion>();

    /** width is the banner width in pixels the images are asked for (the bills screen asks for 770). */
    public static boolean loadPromotions(int width, Context context) {
        try {
            String url = "https://api.wallet.example/v3/promotions/?region=PH&image_width=" + width;
            JSONArray items = new JSONObject(ApiClient.get(url, AppSession.getInstance().getToken(context))).getJSONArray("promotions");
            LinkedList<Promotion> list = new LinkedList<Promotion>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Promotion promotion = new Promotion();
                promotion.code = item.optString("code");
                promotion.name = item.optString("name");
                promotion.summary = item.optString("summary");
                promotion.startTime = item.optString("start_time");
                promotion.endTime = item.optString("end_time");
                // A missing rank defaults to the item's position, so an unranked third item gets
                // rank 2.
                promotion.rank = item.optInt("rank", i);
                list.add(promotion);
            }
            // Collections.sort is stable, so promotions with equal rank keep the server's order.
            Collections.sort(list, new Comparator<Promotion>() {
                @Override
                public int compare(Promotion first, Promotion second) {
                    return first.rank - second.rank;
                }
            });
            // The list is swapped only after it is fully parsed and sorted, so readers see either
            // the old list or the complete new one.
            promotions = list;
            return true;
        } catch (Exception e) {
            WalletUtils.reportException(e);
            return false;
        }
    }

    public static List<Promotion> getPromotions() {
        // This is the stored list itself, not a copy, so changes a caller makes to it change what
        // later callers get.
        return promotions;
    }
}
