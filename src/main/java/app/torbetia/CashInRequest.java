/*
 * Value provider that posts mtcn, amount and currency as JSON with the given auth token and
 * returns the raw response body; amount is sent as the string it was given.
 */
package app.torbetia;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import app.auth.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CashInRequest implements ValueProvider {

    public String mtcn;
    public String amount;
    public String currency;
    public String authToken;

    public CashInRequest(String mtcn, String amount, String currency, String authToken) {
        this.mtcn = mtcn;
        this.amount = amount;
        this.currency = currency;
        this.authToken = authToken;
    }

    @Override
    public String provide() throws ErrorResponseException, IOException, JSONException {
        // A null field is left out of the body, because JSONObject.put with a null value removes
        // that key.
        JSONObject params = new JSONObject();
        params.put("mtcn", mtcn);
        params.put("amount", amount);
        params.put("currency", currency);
        return HttpClient.postJson("https://api.wallet.example/v4/western-union/cash-in", params, authToken);
    }
}
