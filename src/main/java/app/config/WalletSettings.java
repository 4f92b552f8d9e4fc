/*
 * Keeps the wallet id and payment system ids in memory and in private SharedPreferences.
 * saveWallet parses them from a JSON object, caches them and writes the ids as one comma-joined
 * string. getPaymentSystems reads the cache and reloads it from that string when the cache is null
 * or empty.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import fingerprint.cookie.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletSettings {
    public static WalletSettings instance;

    public String[] paymentSystems;
    public String walletId;

    public static WalletSettings getInstance() {
        if (instance == null) {
            instance = new WalletSettings();
        }
        return instance;
    }

    public String[] getPaymentSystems(Context context) {
        // Example: a stored string "3,7," splits into [3, 7], because split drops the trailing
        // empty string; an empty or missing preference leaves the cache as it was.
        if (paymentSystems == null || paymentSystems.length == 0) {
            SharedPreferences preferences = context.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
            String systems = preferences.getString("PAYMENT_SYSTEMS_KEY", "");
            if (!TextUtils.isEmpty(systems)) {
                String[] split = systems.split(",");
                paymentSystems = split;
            }
        }
        return paymentSystems;
    }

    public boolean saveWallet(JSONObject jsonObject, Context context) {
        try {
            walletId = jsonObject.optString("wallet_id");
            JSONArray jsonArray = jsonObject.optJSONArray("payment_system_ids");
            String paymentSystemIds = "";
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each id is turned into a string and followed by a comma, so ids 3 and 7 give
                    // "3,7," with a trailing comma.
                    paymentSystemIds += String.valueOf(jsonArray.get(i)) + ",";
                }
            }

            // With no ids the cached array is cleared, and the stored preference
            // becomes "".
            if (!TextUtils.isEmpty(paymentSystemIds)) {
                String[] split = paymentSystemIds.split(",");
                paymentSystems = split;
            } else {
                paymentSystems = null;
            }

            SharedPreferences preferences = context.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("PAYMENT_SYSTEMS_KEY", paymentSystemIds);
            editor.putString("WALLET_ID_KEY", walletId);
            // apply writes asynchronously, so true is returned before the write reaches disk.
            editor.apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
            return false;
        }
    }
}
