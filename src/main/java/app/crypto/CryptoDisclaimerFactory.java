/*
 * Builds the bundle of texts shown for one currency code. Remote text is read from a remote-config
 * JSON string and parsed once, in the constructor, into copies. Each lookup prefers a non-empty
 * remote value and otherwise falls back to the app's string resources or to an empty string.
 */
package app.crypto;

import android.content.res.Resources;
import android.text.TextUtils;

import asia.coins.mobile.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CryptoDisclaimerFactory {

    public Resources resources;

    /**
     * Remote text by key. It is never null after construction, because a parse failure and a null
     * parse result both leave it empty.
     */
    public HashMap<String, String> copies;

    public CryptoDisclaimerFactory(Resources resources) {
        this.resources = resources;

        try {
            // The JSON is read from Firebase Remote Config under "crypto_copy". Any exception
            // while fetching or parsing it is caught below, so bad remote text leaves copies empty
            // instead of failing construction.
            String contents = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("crypto_copy");

            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, String>>() { }.getType();
            copies = gson.fromJson(contents, type);
            if (copies == null) {
                copies = new HashMap<>();
            }
        }
        catch (Exception e) {
            copies = new HashMap<>();
        }
    }

    /**
     * Matches code exactly and case-sensitively against six codes and returns null for any other;
     * a null code throws. Each WalletCopy takes six strings in the same order. The first three and
     * the last come through getCopy, so remote text can override them. The fourth and fifth always
     * come from resources.
     */
    public WalletCopy getDisclaimer(String code) {
        if (code.equals("PBTC")) {
            return new WalletCopy(getCopy("copy_crypto_receive_title_php", resources.getString(R.string.disclaimer_prompt_php_head)),
                    getCopy("copy_crypto_receive_warning_php", resources.getString(R.string.disclaimer_prompt_php_body)),
                    getCopy("copy_crypto_receive_notice_php", ""),
                    resources.getString(R.string.receive_btc_as_php),
                    resources.getString(R.string.disclaimer_prompt_php_action),
                    getCopy("copy_crypto_send_warning_php", ""));
        }
        if (code.equals("BTC")) {
            return new WalletCopy(getCopy("copy_crypto_receive_title_btc", resources.getString(R.string.disclaimer_prompt_btc_head)),
                    getCopy("copy_crypto_receive_warning_btc", resources.getString(R.string.disclaimer_prompt_btc_body)),
                    getCopy("copy_crypto_receive_notice_btc", ""),
                    resources.getString(R.string.receive_btc),
                    resources.getString(R.string.disclaimer_prompt_btc_action),
                    getCopy("copy_crypto_send_warning_btc", resources.getString(R.string.btc_external_send)));
        }
        // BCH, ETH and USDC use the shared receive_currency format string with the code as its
        // argument, whereas BTC and PBTC have their own strings.
        if (code.equals("BCH")) {
            return new WalletCopy(getCopy("copy_crypto_receive_title_bch", resources.getString(R.string.disclaimer_prompt_bch_head)),
                    getCopy("copy_crypto_receive_warning_bch", resources.getString(R.string.disclaimer_prompt_bch_body)),
                    getCopy("copy_crypto_receive_notice_bch", ""),
                    resources.getString(R.string.receive_currency, "BCH"),
                    resources.getString(R.string.disclaimer_prompt_bch_action),
                    getCopy("copy_crypto_send_warning_bch", resources.getString(R.string.bch_external_send)));
        }
        // For ETH and USDC the notice falls back to a smart-contract info string instead of to
        // empty text.
        if (code.equals("ETH")) {
            return new WalletCopy(getCopy("copy_crypto_receive_title_eth", resources.getString(R.string.disclaimer_prompt_eth_head)),
                    getCopy("copy_crypto_receive_warning_eth", resources.getString(R.string.disclaimer_prompt_eth_body)),
                    getCopy("copy_crypto_receive_notice_eth", resources.getString(R.string.eth_receive_smart_contract_info)),
                    resources.getString(R.string.receive_currency, "ETH"),
                    resources.getString(R.string.disclaimer_prompt_eth_action),
                    getCopy("copy_crypto_send_warning_eth", ""));
        }
        if (code.equals("USDC")) {
            return new WalletCopy(getCopy("copy_crypto_receive_title_usdc", resources.getString(R.string.disclaimer_prompt_usdc_head)),
                    getCopy("copy_crypto_receive_warning_usdc", resources.getString(R.string.disclaimer_prompt_usdc_body)),
                    getCopy("copy_crypto_receive_notice_usdc", resources.getString(R.string.usdc_receive_smart_contract_info)),
                    resources.getString(R.string.receive_currency, "USDC"),
                    resources.getString(R.string.disclaimer_prompt_usdc_action),
                    getCopy("copy_crypto_send_warning_usdc", ""));
        }
        if (code.equals("XRP")) {
            return new WalletCopy(getCopy("copy_crypto_receive_title_xrp", resources.getString(R.string.disclaimer_prompt_xrp_head)),
                    getCopy("copy_crypto_receive_warning_xrp", resources.getString(R.string.disclaimer_prompt_xrp_body)),
                    getCopy("copy_crypto_receive_notice_xrp", resources.getString(R.string.disclaimer_prompt_xrp_body)),
                    resources.getString(R.string.receive_currency_xrp),
                    resources.getString(R.string.disclaimer_prompt_xrp_action),
                    getCopy("copy_crypto_send_warning_xrp", ""));
        }
        return null;
    }

    /**
     * A key that is missing, maps to null or maps to zero-length text counts as absent. For
     * example, if the remote JSON has no BTC send warning, R.string.btc_external_send is returned
     * instead.
     */
    public final String getCopy(String key, String defaultValue) {
        if (copies != null && !TextUtils.isEmpty(copies.get(key))) {
            return copies.get(key);
        }
        return defaultValue;
    }
}
