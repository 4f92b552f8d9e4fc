package com.braletix.asia.coinslibrary;

import app.mobile.core.account.AppSession;

import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.braletix.asia.coinslibrary.utils.DateParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import wallet.util.WalletUtils;

/**
 * The BTC-PHP price history for the price card. fetchPriceHistory is blocking (callers run it in
 * the background) and fills prices: UTC time "yyyy-MM-dd kk:mm:ss" -> whole pesos, oldest first.
 * Time ranges as the card numbers them: 0 day, 1 week, 2 month, 4 year.
 */
public class PriceFetcher {

    public static LinkedHashMap<String, Integer> prices = new LinkedHashMap<>();

    static final String QUOTES_URL = "https://api.marketdata.example/v2/market-quotes/BTC-PHP?resolution=";

    /** The quote resolution for a time range: the range itself, as the price chart names it; any other range is a day, as the card shows it. */
    public static String resolutionFor(int timeRange) {
        if (timeRange == 1) {
            return "1w";
        } else if (timeRange == 2) {
            return "1m";
        } else if (timeRange == 4) {
            return "1y";
        }
        return "1d";
    }

    public static boolean fetchPriceHistory(int timeRange) {
        try {
            String json = ApiClient.get(QUOTES_URL + resolutionFor(timeRange), AppSession.getInstance().token);
            JSONArray quotes = new JSONObject(json).getJSONArray("quotes");
            SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
            keyFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            LinkedHashMap<String, Integer> history = new LinkedHashMap<>();
            for (int i = 0; i < quotes.length(); i++) {
                JSONObject quote = quotes.getJSONObject(i);
                Date date = DateParser.parse(quote.optString("created_at", quote.optString("timestamp")));
                String price = quote.optString("avg", quote.optString("price"));
                if (date != null && !price.isEmpty()) {
                    history.put(keyFormat.format(date), new java.math.BigDecimal(price).intValue());
                }
            }
            prices = history;
            return true;
        } catch (Exception e) {
            WalletUtils.reportException(e);
            return false;
        }
    }
}
