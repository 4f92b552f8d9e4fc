/*
 * Keeps one shared map of crypto currencies from the exchange API, keyed by each entry's id.
 * loadCoins replaces the map and fills it from a response that HttpClient may serve from a cache.
 * getCoin and isEmpty only read the map, so lookups find nothing until a load has succeeded.
 */
package app.account;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.auth.HttpClient;
import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

public class CoinRegistry implements Serializable {

    public static CoinRegistry instance;
    public HashMap<String,Receipt> coins = new HashMap<>();

    public static CoinRegistry getInstance() {
        if (instance == null) {
            instance = new CoinRegistry();
        }
        return instance;
    }

    public boolean loadCoins(Context context) {
        try {
            // The map is replaced before the request is made, so a failed load leaves the registry
            // empty (isEmpty returns true) and drops any earlier entries.
            coins = new HashMap<>();
            // cached for one day
            String response = HttpClient.getCached(context, "https://api.exchange.example/v3/crypto-currencies/", AppSession.getInstance().token, 24*60*60*1000);
            JSONObject result = new JSONObject(response);
            // This local JSON array hides the field of the same name, so the loop writes through
            // this.coins.
            JSONArray coins = result.getJSONArray("crypto-currencies");
            for (int i=0; i<coins.length(); i++) {
                JSONObject coinData = coins.getJSONObject(i);
                Receipt coin = new Receipt();
                // The API "id" is the map key, "code" becomes the label and "symbol" the detail. A
                // missing string key gives "" and a missing decimal_places gives 0. A repeated id
                // replaces the earlier entry.
                coin.code = coinData.optString("id");
                coin.label = coinData.optString("code");
                coin.detail = coinData.optString("symbol");
                coin.count = coinData.optInt("decimal_places");
                this.coins.put(coin.code,coin);
            }
            return true;
        }
        catch (Exception error) {
            error.printStackTrace();
            WalletUtils.reportException(error);
            return false;
        }
    }

    public Receipt getCoin(String currencyCode) {
        return this.coins.get(currencyCode);
    }

    public boolean isEmpty() {
        // True both before any load and after a failed one, since the failed load leaves an empty
        // map.
        return coins == null || coins.size() == 0;
    }
}
