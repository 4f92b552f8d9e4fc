/*
 * Keeps per-device and per-input values in one private SharedPreferences file. The device hash is
 * kept in a static field, read from the file, or derived from ANDROID_ID through
 * AppUtils.sha256Hex and saved. Other values sit under keys formed from AppUtils.sha256Hex of the
 * input plus a fixed suffix, so each input has its own entries.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import app.config.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DevicePrefs {

    private static final String PREFS_NAME = "com.braletix.asia.coinslibrary.DEVICE_PREFS";

    private static final String PREFS_DEVICE_HASH = "DEVICE_HASH";

    /**
     * In-memory copy; once non-empty, getDeviceHash returns it without reading the file.
     */
    public static String deviceHash;

    public static String getDeviceHash(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An empty cache leads to reading the file, and an empty stored value leads to deriving
        // the hash again.
        if(TextUtils.isEmpty(deviceHash)){
            deviceHash = sharedPreferences.getString(PREFS_DEVICE_HASH, "");
            if (TextUtils.isEmpty(deviceHash)) {
                String androidId =
                        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String sha256Hex = AppUtils.sha256Hex(androidId);
                deviceHash =  sha256Hex;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(PREFS_DEVICE_HASH, deviceHash);
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously.
                editor.apply();
            }
        }
        return deviceHash;
    }

    public static Map<String, Integer> getSupportNotifications(Context context , String input) {

        String key = AppUtils.sha256Hex(input) + ":SUPPORT_NOTIFICATION";

        Map map = new HashMap<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            try {
                // A missing key defaults to "{}", giving an empty map.
                String value = sharedPreferences.getString(key, new JSONObject().toString());
                JSONObject json = new JSONObject(value);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String paymentId = iter.next();
                    map.put(paymentId, json.get(paymentId));
                }
            } catch (Exception e) {
                // Failures are swallowed and the map built so far is returned. An exception with a
                // null message is neither reported nor printed; one exact message is printed but
                // not reported.
                if(e.getMessage() != null){
                    if(!e.getMessage().equals("{\"errors\": {\"token\": [\"Mobile device with this Token already exists.\"]}}"))
                        AppUtils.reportException(e);

                    e.printStackTrace();
                }
            }
        }

        return map;
    }

    /**
     * Defaults to true when nothing has been stored for this input.
     */
    public static boolean isWalletBalanceShown(Context context, String input) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(AppUtils.sha256Hex(input) + ":SHOW_WALLET_BALANCE", true);
    }

    /**
     * Returns "" when no id has been stored.
     */
    public static String getKycPromptDismissedId(Context context, String input) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AppUtils.sha256Hex(input) + ":KYC_PROMPT_DISMISSED_ID", "");
    }

    public static void saveSupportNotifications(Context context , String input, Map<String, Integer> supportNotifications) {

        String key = AppUtils.sha256Hex(input) + ":SUPPORT_NOTIFICATION";

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String value = new JSONObject(supportNotifications).toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The removal is committed first; the new JSON then replaces the whole stored map in a
            // second synchronous commit.
            editor.remove(key).commit();
            editor.putString(key, value);
            editor.commit();
        }
    }
}
