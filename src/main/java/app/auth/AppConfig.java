/*
 * Holds one shared set of feature flags, locale settings and social links. loadFromJson fills the
 * object from a JSON object and writes every value into a private SharedPreferences file. Two
 * getters fall back to that file when their in-memory value is unset, so values saved by an
 * earlier loadFromJson come back on a fresh instance after a restart. Callers reach the shared
 * object through getInstance.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class AppConfig {

    /**
     * Shared object created lazily by getInstance; being public and mutable, it can also be
     * replaced or cleared directly.
     */
    public static AppConfig instance;

    public String blogUrl;
    public String countryCallingCode;
    public String countryCode;
    public String currency;
    public boolean enableActivityMonitor;
    public boolean enableBillsPayment;
    public boolean enableBuyBitcoin;
    public boolean enableJaldeTia;
    public boolean enablePriceHistory;
    public boolean enableSellBitcoin;
    public boolean enableSendMoney;
    public String facebookPage;
    public String googleUrl;
    public String languageCode;
    public String linkedinUrl;
    public String name;
    public String tumblrUrl;
    public String twitterUrl;
    /**
     * Zero stands for "not loaded yet", and getPaymentRequestVerificationLevel treats it as the
     * cue to read the preferences file.
     */
    public int paymentRequestVerificationLevel;

    public SharedPreferences preferences;

    /**
     * Reads PR_VERIF_REQ_KEY only while the field is 0, then caches it. A stored 0 or an absent
     * key leaves the field 0, so each such call reads the file again.
     */
    public int getPaymentRequestVerificationLevel(Context context){
        if (this.paymentRequestVerificationLevel == 0){
            this.preferences = context.getSharedPreferences("com.braletix.asia.coinslibrary.FEATURE_PREFS", Context.MODE_PRIVATE);
            this.paymentRequestVerificationLevel = this.preferences.getInt("PR_VERIF_REQ_KEY", 0);
        }
        return paymentRequestVerificationLevel;
    }

    /**
     * Each key has its own default when missing: empty strings, false flags, "en" for the language
     * and 2 for the verification level. For example, JSON without the level key stores 2, which
     * then stops the getter from falling back to the file.
     */
    public void loadFromJson(JSONObject json, Context context){
        this.blogUrl = json.optString("blog_url", "");
        this.countryCallingCode = json.optString("country_calling_code", "");
        this.countryCode = json.optString("country_code", "");
        this.currency = json.optString("currency", "");
        this.enableActivityMonitor = json.optBoolean("enable_activity_monitor", false);
        this.enableBillsPayment = json.optBoolean("enable_bills_payment", false);
        this.enableBuyBitcoin = json.optBoolean("enable_buy_bitcoin", false);
        // The field takes its value from the "enable_buy_load" key and is saved under
        // ENABLE_BUY_LOAD.
        this.enableJaldeTia = json.optBoolean("enable_buy_load", false);
        this.enablePriceHistory = json.optBoolean("enable_price_history", false);
        this.enableSellBitcoin = json.optBoolean("enable_sell_bicoin", false);
        this.enableSendMoney = json.optBoolean("enable_sendmoney", false);
        this.facebookPage = json.optString("facebook_page", "");
        this.googleUrl = json.optString("google_url", "");
        this.languageCode = json.optString("language_code", "en");
        this.linkedinUrl = json.optString("linkedin_url", "");
        this.name = json.optString("name", "");
        this.tumblrUrl = json.optString("tumblr_url", "");
        this.twitterUrl = json.optString("twitter_url", "");
        this.paymentRequestVerificationLevel = json.optInt("payment_request_verification_level_requirement", 2);

        // Keys written here are the ones the getters read back, so renaming one breaks the restore
        // after a restart.
        this.preferences = context.getSharedPreferences("com.braletix.asia.coinslibrary.FEATURE_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("BLOG_URL", this.blogUrl);
        editor.putString("COUNTRY_CALLING_CODE", this.countryCallingCode);
        editor.putString("COUNTRY_CODE", this.countryCode);
        editor.putString("CURRENCY_KEY", this.currency);
        editor.putBoolean("ENABLE_ACTIVITY_MONITOR", this.enableActivityMonitor);
        editor.putBoolean("ENABLE_BILLS_PAYMENT", this.enableBillsPayment);
        editor.putBoolean("ENABLE_BUY_BITCOIN", this.enableBuyBitcoin);
        editor.putBoolean("ENABLE_BUY_LOAD", this.enableJaldeTia);
        editor.putBoolean("ENABLE_PRICE_HISTORY_KEY", this.enablePriceHistory);
        editor.putBoolean("ENABLE_SELL_BITCOIN", this.enableSellBitcoin);
        editor.putBoolean("ENABLE_SEND_MONEY", this.enableSendMoney);
        editor.putString("FACEBOOK_PAGE", this.facebookPage);
        editor.putString(" GOOGLE_URL", this.googleUrl);
        editor.putString("LANGUAGE_CODE", this.languageCode);
        editor.putString("LINKEDIN_URL", this.linkedinUrl);
        editor.putString("NAME_KEY", this.name);
        editor.putString("TUMBLR_URL", this.tumblrUrl);
        editor.putString("TWITTER_URL", this.twitterUrl);
        editor.putInt("PR_VERIF_REQ_KEY", this.paymentRequestVerificationLevel);
        // commit writes synchronously before returning, so a new instance reading the file right
        // after sees these values.
        editor.commit();
    }

    /**
     * Falls back to COUNTRY_CODE, then to "PH", only while the field is null. Once loadFromJson
     * has run, the field is at least an empty string, so there is no fallback. A fresh instance
     * with nothing stored returns "PH".
     */
    public String getCountryCode(Context context) {
        if (this.countryCode == null){
            this.preferences = context.getSharedPreferences("com.braletix.asia.coinslibrary.FEATURE_PREFS", Context.MODE_PRIVATE);
            this.countryCode = this.preferences.getString("COUNTRY_CODE", "PH");
        }
        return this.countryCode;
    }


    /**
     * Creates the shared object on first use; later calls return that same object.
     */
    public static AppConfig getInstance(){
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
