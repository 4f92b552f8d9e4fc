package com.braletix.asia.coinslibrary.favorites;

import android.content.Context;
import android.text.TextUtils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.outlets.OutletManager;
import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.math.BigDecimal;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.auth.ApiErrorResponse;
import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

/**
 * Saves a completed sell order as a favourite, or removes a favourite. Blocking; call from
 * background tasks. After a failure, errorMessage holds the text to show.
 */
public class FavoritesApi {

    public static final String URL = "https://api.wallet.example/v3/favorite-sell-orders";
    public static final String DEFAULT_ERROR = "An error occurred while processing your request";

    public static String errorMessage;

    /**
     * Returns the new favourite, or null on failure. A null or empty label is left out, so the
     * server names the favourite after its outlet.
     */
    public static FavoriteSellOrder addFavorite(Context context, String sellOrderId, String label) {
        errorMessage = null;
        try {
            LinkedList<NameValuePair> params = new LinkedList<>();
            params.add(new BasicNameValuePair("sell_order_id", sellOrderId));
            if (!TextUtils.isEmpty(label)) {
                params.add(new BasicNameValuePair("label", label));
            }
            String response = ApiClient.post(URL, params, AppSession.getInstance().getToken(context), null);
            return parseFavorite(new JSONObject(response).getJSONObject("favorite-sell-order"));
        } catch (Exception e) {
            WalletUtils.reportException(e);
            errorMessage = toMessage(e);
            return null;
        }
    }

    public static Boolean removeFavorite(Context context, String favoriteId) {
        errorMessage = null;
        try {
            ApiClient.delete(URL + "/" + favoriteId, AppSession.getInstance().getToken(context));
            return true;
        } catch (Exception e) {
            WalletUtils.reportException(e);
            errorMessage = toMessage(e);
            return false;
        }
    }

    /** Same reading as FavoritesRepository's list rows. */
    public static FavoriteSellOrder parseFavorite(JSONObject item) throws Exception {
        FavoriteSellOrder order = new FavoriteSellOrder();
        order.favoriteId = item.optString("id");
        order.name = item.optString("label");
        order.currency = item.optString("currency");
        order.quantity = 1;
        String amount = item.optString("amount");
        order.amount = amount.isEmpty() || amount.equals("null") ? null : new BigDecimal(amount);
        JSONObject outlet = item.optJSONObject("payment_outlet");
        if (outlet != null) {
            order.outlet = OutletManager.parseOutlet(outlet);
            order.description = order.outlet.name;
        }
        return order;
    }

    /** The server's first error message, else a generic one. */
    public static String toMessage(Exception e) {
        if (e instanceof ErrorResponseException) {
            try {
                String message = ApiErrorResponse.parse(e.getMessage()).getFirstMessage();
                if (!TextUtils.isEmpty(message)) {
                    return message;
                }
            } catch (Exception ignored) {
                // not an error body
            }
        }
        return DEFAULT_ERROR;
    }
}
