package com.braletix.asia.coinslibrary.external;

import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.math.BigDecimal;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

/**
 * MaiCoin (Taiwan) cash-in: the BTC-TWD rate and the user's deposit orders. Blocking calls; the
 * screens run them on background tasks.
 */
public class MaiCoinService {

    public static final String ORDERS_URL = "https://api.exchange.example/v3/maicoin/deposit-orders/";

    /**
     * TWD for 1 BTC from the last refresh; null before the first one.
     */
    public static BigDecimal twdRate;

    public static BigDecimal getTwdRate() {
        return twdRate;
    }

    public static boolean refreshRates() {
        if (!ExchangeRates.update()) {
            return false;
        }
        twdRate = ExchangeRates.getBtcTwdRate();
        return twdRate != null;
    }

    /**
     * Orders need a signed-in session.
     */
    public static boolean isLoggedIn() {
        String token = AppSession.getInstance().token;
        return token != null && !token.trim().isEmpty();
    }

    /**
     * The user's deposit orders, newest first; empty when none or when the request fails.
     */
    public static LinkedList<MaiCoinOrder> getPendingOrders() {
        LinkedList<MaiCoinOrder> orders = new LinkedList<>();
        try {
            String result = ApiClient.get(ORDERS_URL + "?status=pending", AppSession.getInstance().token);
            JSONArray items = new JSONObject(result).optJSONArray("deposit-orders");
            for (int i = 0; items != null && i < items.length(); i++) {
                MaiCoinOrder order = new MaiCoinOrder();
                order.read(items.getJSONObject(i));
                orders.add(order);
            }
        } catch (Exception e) {
            WalletUtils.reportException(e);
        }
        return orders;
    }
}
