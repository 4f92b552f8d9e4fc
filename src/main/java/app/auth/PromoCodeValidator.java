/*
 * Checks a promo code for a region against the backend and keeps the result in public fields. On
 * success, validate fills in the code's details and returns true. On an error status it returns
 * false and sets errorMessage to the server's first field error, or to a fixed default. Any other
 * failure reports the exception and sets a generic message.
 */
package app.auth;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import wallet.util.WalletUtils;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class PromoCodeValidator {

    public String category;
    public String description;
    public String name;
    public String errorMessage;
    public String currency;
    public BigDecimal amount;

    public boolean validate(String code, String regionCode){

        try {
            // Spaces become %20 rather than "+" because the code goes into a path segment, so "AB
            // C" is sent as "AB%20C".
            String encodedCode = URLEncoder.encode(code, "UTF-8").replace("+", "%20");
            String jsonData = HttpClient.getText("https://api.wallet.example/v3/promo-codes/" + encodedCode + "/?region=" + regionCode, null);

            JSONObject result = new JSONObject(jsonData);
            JSONObject promoCode = result.getJSONObject("promo-code");
            this.description = promoCode.optString("description");
            promoCode.optString("code");
            this.category = promoCode.optString("category");
            this.name = promoCode.optString("name");
            this.currency = promoCode.optString("currency");
            // A missing amount gives an empty string, which BigDecimal rejects. The exception
            // lands in the general catch and the method returns false.
            this.amount = new BigDecimal(promoCode.optString("amount"));

            return true;

        } catch (ErrorResponseException e) {
            e.printStackTrace();
            this.errorMessage = "Invalid Signup Code";

            // Expects an error body like {"errors": {"field": ["message"]}} and takes the first
            // message of the first key. Any parse failure keeps "Invalid Signup Code".
            try {
                JSONObject json = new JSONObject(e.getMessage());
                JSONObject errors = json.getJSONObject("errors");
                Iterator<String> iterator = errors.keys();
                if (iterator.hasNext()){
                    this.errorMessage = errors.getJSONArray(iterator.next()).getString(0);
                }
                else{
                    // An empty errors object jumps to the catch, which keeps the default message.
                    throw new Exception();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            WalletUtils.reportException(e);
            this.errorMessage = "Failed to validate signup code";

            return false;
        }
    }
}
