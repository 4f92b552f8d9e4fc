/*
 * Submits one currency conversion to the exchange API and carries both its request and its result.
 * A caller sets the accounts and one amount, optionally a rate, then calls convert. On success
 * convert posts these with the session token and overwrites the fields from the returned record;
 * on failure it leaves a message in errorMessage, and for field errors it also sets errorField and
 * hasFieldErrors. loadFromJson fills the same fields from an already fetched record, and it alone
 * sets the currency codes that the two getters translate.
 */
package com.braletix.asia.coinslibrary;

import android.text.TextUtils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import app.mobile.core.account.AppSession;

public class CryptoExchange implements Serializable {

    public String sourceAccount;
    public String targetAccount;
    public String sourceAmount;
    public String targetAmount;
    public String rate;
    public String createdAt;
    public String quoteSymbol;
    public String errorMessage;
    public String errorField;
    public boolean hasFieldErrors;

    private String exchangeId;
    private String sourceCurrency;
    private String targetCurrency;
    private String status;
    private int errorCode;

    /**
     * A non-empty nonce is sent as an X-Nonce header; a null or empty nonce sends no extra
     * headers.
     */
    public final boolean convert(String nonce) {
    	try {
            // Only this flag is reset per call; errorMessage and errorField keep earlier values
            // until a later failure overwrites them.
            hasFieldErrors = false;
            List<NameValuePair> payload = new LinkedList<NameValuePair>();
            payload.add(new BasicNameValuePair("source_account", sourceAccount));
            payload.add(new BasicNameValuePair("target_account", targetAccount));
            if (!TextUtils.isEmpty(rate)) payload.add(new BasicNameValuePair("rate", rate));
            // sourceAmount wins if both amounts are set. If neither is set, the method returns
            // false without a request and without setting errorMessage.
            if (sourceAmount != null) {
                payload.add(new BasicNameValuePair("source_amount", sourceAmount));
            } else if (targetAmount != null) {
                payload.add(new BasicNameValuePair("target_amount", targetAmount));
            } else {
                return false;
            }

            JSONObject response;
            if (TextUtils.isEmpty(nonce)) {
                response = new JSONObject(ApiClient.post("https://api.exchange.example/v1/crypto-exchanges/", payload, AppSession.getInstance().token, null));
            } else {
                List<NameValuePair> additionalHeaders = new LinkedList<NameValuePair>();
                additionalHeaders.add(new BasicNameValuePair("X-Nonce", nonce));
                response = new JSONObject(ApiClient.post("https://api.exchange.example/v1/crypto-exchanges/", payload, AppSession.getInstance().token, additionalHeaders));
            }

    		JSONObject e = response.getJSONObject("crypto-exchange");
            exchangeId = e.optString("id");
            sourceAccount = e.optString("source_account");
            targetAccount = e.optString("target_account");
            // optString gives an empty string for a missing key, so after success both amounts are
            // non-null and a repeat call on this object takes the source_amount branch.
            sourceAmount = e.optString("source_amount");
            targetAmount = e.optString("target_amount");
            status = e.optString("status");
            createdAt = e.optString("created_at");
            rate = e.optString("rate");
            quoteSymbol = e.optString("quote_symbol");

    		return true;
    	} catch (ErrorResponseException err) {
            errorCode = err.statusCode;
            try {
                // Only the first key of the errors object is used; an empty object is thrown into
                // the catch below so the generic message applies.
                JSONObject errs = new JSONObject(err.getMessage()).getJSONObject("errors");
                Iterator<String> fields = errs.keys();
                if (!fields.hasNext()) throw new Exception();
                errorField = fields.next();

                JSONArray messages = errs.optJSONArray(errorField);
                // An array value is a field error and supplies its first message. Text containing
                // invalid nonce, in any case, gets the transaction-history warning, and any other
                // text leaves errorMessage unchanged.
                if (messages != null) {
                    hasFieldErrors = true;
                    errorMessage = messages.getString(0);
                } else if (errs.getString(errorField).toLowerCase().contains("invalid nonce")) {
                    errorMessage = "This transaction may have already been successfully completed. Please check your transaction history before trying again.";
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                errorMessage = "An error occurred while trying to convert.";
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            errorMessage = "An error occurred while trying to convert.";
            return false;
        }
    }

    /**
     * A missing required key returns false but keeps the fields already assigned before it; the
     * two currency codes and quote_symbol default to empty strings.
     */
    public final boolean loadFromJson(JSONObject obj) {
    	try {
    		exchangeId = obj.getString("id");
            sourceAccount = obj.getString("source_account");
            targetAccount = obj.getString("target_account");
            sourceAmount = obj.getString("source_amount");
            targetAmount = obj.getString("target_amount");
            sourceCurrency = obj.optString("source_currency");
            targetCurrency = obj.optString("target_currency");
            status = obj.getString("status");
            rate = obj.getString("rate");
            createdAt = obj.getString("created_at");
            quoteSymbol = obj.optString("quote_symbol");
    		return true;
    	} catch (Exception e) {
    		return false;
    	}
    }

    /**
     * PBTC reads as PHP and CLP as BITS, and any other value, null included, passes through
     * unchanged; so a source_currency of CLP displays as BITS.
     */
    public final String getSourceCurrency() {
        return sourceCurrency != null && sourceCurrency.equals("PBTC") ? "PHP" : sourceCurrency != null && sourceCurrency.equals("CLP") ? "BITS" : sourceCurrency;
    }

    public final String getTargetCurrency() {
        return targetCurrency != null && targetCurrency.equals("PBTC") ? "PHP" : targetCurrency != null && targetCurrency.equals("CLP") ? "BITS" : targetCurrency;
    }

}
