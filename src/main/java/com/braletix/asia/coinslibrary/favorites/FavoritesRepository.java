/*
 * Loads one page of the user's favourites for an outlet-type prefix and appends them to the shared
 * static favorites list. nextPage is set from the answer's meta. Callers load page 1 first, then
 * pass nextPage until it is 0, reading favorites after each true return.
 */
package com.braletix.asia.coinslibrary.favorites;

import android.content.Context;

import com.braletix.asia.coinslibrary.outlets.OutletManager;
import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.math.BigDecimal;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

/**
 * The user's favourite sell orders (saved billers, recipients) of one outlet type, loaded page by
 * page. Blocking; call from background tasks.
 */
public class FavoritesRepository {
    public static LinkedList<FavoriteSellOrder> favorites = new LinkedList<FavoriteSellOrder>();
    /** The page to ask for next, or 0 after the last page. */
    public static int nextPage;

    /** Page 1 starts the list over; later pages add to it. */
    public static boolean loadFavorites(Context context, String outletType, int page, int perPage) {
        try {
            // The reset happens before the request, so a failed page-1 load leaves the list empty
            // rather than stale.
            if (page <= 1) {
                favorites = new LinkedList<FavoriteSellOrder>();
            }
            String url = "https://api.wallet.example/v3/favorite-sell-orders?outlet_type__startswith=" + outletType
                    + "&per_page=" + perPage + "&page=" + page;
            JSONObject json = new JSONObject(ApiClient.get(url, AppSession.getInstance().getToken(context)));
            JSONArray items = json.getJSONArray("favorite-sell-orders");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                FavoriteSellOrder order = new FavoriteSellOrder();
                order.favoriteId = item.optString("id");
                order.name = item.optString("label");
                order.currency = item.optString("currency");
                order.quantity = 1;
                String amount = item.optString("amount");
                // optString returns "null" for a JSON null, so both "" and "null" mean no amount.
                // A non-numeric value throws and fails the whole page.
                order.amount = amount.isEmpty() || amount.equals("null") ? null : new BigDecimal(amount);
                // getJSONObject throws when payment_outlet is missing, failing the page, whereas
                // FavoritesApi.parseFavorite skips it.
                order.outlet = OutletManager.parseOutlet(item.getJSONObject("payment_outlet"));
                order.description = order.outlet.name;
                JSONArray fields = item.optJSONArray("fields");
                // Only the account_number and account_name fields are kept; if a name repeats, the
                // last value wins.
                for (int j = 0; fields != null && j < fields.length(); j++) {
                    JSONObject field = fields.getJSONObject(j);
                    if (field.optString("name").equals("account_number")) {
                        order.accountNumber = field.optString("value");
                    } else if (field.optString("name").equals("account_name")) {
                        order.accountName = field.optString("value");
                    }
                }
                favorites.add(order);
            }
            JSONObject meta = json.optJSONObject("meta");
            // A missing meta or next_page gives 0, which stops paging.
            nextPage = meta != null ? meta.optInt("next_page", 0) : 0;
            return true;
        } catch (Exception e) {
            WalletUtils.reportException(e);
            // Items from earlier pages stay in favorites, but paging stops.
            nextPage = 0;
            return false;
        }
    }
}
