/*
 * Fetches the mobile app's remote configuration over HTTP and parses the JSON reply into public
 * static fields that the rest of the app reads after loadConfig returns. One call compares the
 * server's version codes with the installed package's versionCode, reads an optional notice,
 * rebuilds the promo map for a single region and hands an optional wallet subtree to
 * WalletSettings for storage. The fields are written as each part parses, so a failure partway
 * leaves earlier fields with new values and later ones with values from the previous call.
 */
package app.config;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.auth.HttpClient;
import app.text.spans.SpanHolder;
import fingerprint.cookie.ErrorLogger;
import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public class AppConfigLoader {
    private static final String URL_APP_CONFIG = "https://api.walletco.example/v1/mobile-app/android";

    private static final String JSON_KEY_VERSION_CODE = "version-code";
    private static final String JSON_KEY_MIN_VERSION_CODE = "minimum-version-code";
    private static final String JSON_KEY_NOTICE = "notice";
    private static final String JSON_KEY_NOTICE_ID = "id";
    private static final String JSON_KEY_NOTICE_TITLE = "title";
    private static final String JSON_KEY_NOTICE_MESSAGE = "message";
    private static final String JSON_KEY_PROMO = "promos";
    private static final String JSON_KEY_PROMO_AMOUNT = "amount";
    private static final String JSON_KEY_PROMO_CODE = "key_word";
    private static final String JSON_KEY_PROMO_TEXT = "text";
    private static final String JSON_KEY_PROMO_INFO = "info";
    private static final String JSON_KEY_PROMO_REGION = "region";
    /**
     * Only promos whose region string equals this value exactly, with case counting, are kept;
     * every other region is skipped.
     */
    private static final String REGION = "PH";
    private static final String JSON_KEY_WALLET_TREE = "wallets";
    private static final String JSON_KEY_WALLET_EMV = "emv";

    /**
     * Set true only when the last loadConfig failed with a network-level exception (unknown host,
     * socket, timeout or SSL); reset to false at the start of every call.
     */
    public static boolean offline = false;
    public static boolean updateAvailable = false;
    public static boolean updateRequired = false;
    public static int versionCode = 0;
    public static int minimumVersionCode = 0;
    public static Notice notice;
    public static HashMap<String, SpanHolder> promos;

    /**
     * Returns true only if every required key parsed: the two version codes and the promos object
     * are required, while notice and wallets may be absent.
     */
    public static boolean loadConfig(Context context) {
        try {
            offline = false;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            String responseText = HttpClient.getText(URL_APP_CONFIG, null);
            JSONObject response = new JSONObject(responseText);
            versionCode = response.getInt(JSON_KEY_VERSION_CODE);
            minimumVersionCode = response.getInt(JSON_KEY_MIN_VERSION_CODE);
            // Example: installed versionCode 40, server version-code 42 and minimum-version-code
            // 41 make updateAvailable and updateRequired both true; with a minimum of 40 only
            // updateAvailable is true, since both comparisons are strictly greater.
            updateAvailable = versionCode > packageInfo.versionCode;
            updateRequired = minimumVersionCode > packageInfo.versionCode;
            JSONObject noticeJson = response.optJSONObject(JSON_KEY_NOTICE);
            // A missing notice clears any notice from an earlier load; a notice object lacking id,
            // title or message throws and ends the load with false, leaving the previous notice in
            // place.
            if (noticeJson != null) {
                int noticeId = noticeJson.getInt(JSON_KEY_NOTICE_ID);
                String title = noticeJson.getString(JSON_KEY_NOTICE_TITLE);
                String message = noticeJson.getString(JSON_KEY_NOTICE_MESSAGE);
                notice = new Notice(noticeId, title, message);
            } else {
                notice = null;
            }

            JSONObject promosJson = response.getJSONObject(JSON_KEY_PROMO);
            Iterator<String> promoIds = promosJson.keys();
            // The map is replaced only after the promos object is found, so a missing promos key
            // keeps the previous map, while an error inside the loop leaves the new map partly
            // filled.
            promos = new HashMap<>();
            while(promoIds.hasNext()) {
                String id = promoIds.next();
                JSONObject promoJson = promosJson.getJSONObject(id);
                String region = promoJson.getString(JSON_KEY_PROMO_REGION);
                if (region.equals(REGION)) {
                    SpanHolder promo = new SpanHolder();
                    promoJson.getString(JSON_KEY_PROMO_AMOUNT);
                    promoJson.getString(JSON_KEY_PROMO_CODE);
                    promoJson.getString(JSON_KEY_PROMO_TEXT);
                    promoJson.optString(JSON_KEY_PROMO_INFO);
                    promos.put(id, promo);
                }
            }

            JSONObject walletsJson = response.optJSONObject(JSON_KEY_WALLET_TREE);
            if (walletsJson != null) {
                JSONObject emv = walletsJson.optJSONObject(JSON_KEY_WALLET_EMV);
                if (emv != null) {
                    WalletSettings.getInstance().saveWallet(emv, context);
                }
            }

            return true;
        } catch (ErrorResponseException e) {
            e.printStackTrace();
            ErrorLogger.reportException(e);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.reportException(e);
            // Only these transport failures count as offline; JSON errors or a missing package
            // return false with offline still false.
            if (e instanceof UnknownHostException
                    || e instanceof SocketException
                    || e instanceof SocketTimeoutException
                    || e instanceof SSLException) {
                offline = true;
            }
        }
        return false;
    }

    static public class Notice {
        public String title;
        public String message;

        public Notice(int id, String title, String message) {
            this.title = title;
            this.message = message;
        }
    }
}
