/*
 * Keeps a process-wide table of crypto currencies, keyed by their server id and loaded from the
 * exchange API. Callers take the shared instance, call loadCurrencies, then look entries up with
 * getCurrency or check isEmpty.
 */
package com.braletix.asia.coinslibrary;

import android.content.Context;

import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.mobile.core.account.AppSession;

public class CurrencyManager implements Serializable {

    private static CurrencyManager instance; // singleton
    private HashMap<String, CryptoCurrency> currencies = new HashMap<String, CryptoCurrency>();

    public static CurrencyManager getInstance() {
        if (instance == null)
            instance = new CurrencyManager();
        return instance;
    }

    public final boolean loadCurrencies(Context context) {
        try {
            // The map is replaced before fetching, so a failed load leaves it empty or partly
            // filled rather than holding the previous list.
            currencies = new HashMap<String, CryptoCurrency>();
            String response = ApiClient.getCached(context, "https://api.exchange.example/v3/crypto-currencies/", AppSession.getInstance().token, 86400000L);
            JSONArray currenciesJson = new JSONObject(response).getJSONArray("crypto-currencies");
            for (int i = 0; i < currenciesJson.length(); i++) {
                JSONObject obj = currenciesJson.getJSONObject(i);
                CryptoCurrency currency = new CryptoCurrency();
                // The server's id becomes symbol and the map key, code becomes displayName and
                // symbol becomes networkName; a later entry with the same id replaces an earlier
                // one.
                currency.symbol = obj.optString("id");
                currency.displayName = obj.optString("code");
                currency.networkName = obj.optString("symbol");
                currency.precision = obj.optInt("decimal_places");
                currencies.put(currency.symbol, currency);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Returns null for an unknown code or before any successful load.
     */
    public final CryptoCurrency getCurrency(String code) {
        return currencies.get(code);
    }

    public final boolean isEmpty() {
        return currencies == null || currencies.size() == 0;
    }

}
