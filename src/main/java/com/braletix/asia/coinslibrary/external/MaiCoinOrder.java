/*
 * Creates a MaiCoin deposit order and fills the order from the server's answer; MaiCoinService
 * also uses read to fill orders from its pending-orders list. create posts amount (always as BTC)
 * with the session token and passes the answer to read. On failure it returns false and sets
 * errorMessage to text the screen can show. That text is the server's first error message for an
 * HTTP error, a fixed fallback when there is none, or "Connection Error" for any other failure.
 */
package com.braletix.asia.coinslibrary.external;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.auth.ApiErrorResponse;
import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

/**
 * A MaiCoin deposit order: the BTC amount bought, the TWD rate and total, and the bank account the
 * user pays into. Amounts stay strings as the API sends them.
 */
public class MaiCoinOrder implements Serializable {

    public String id;
    public String status;
    /**
     * BTC amount asked for when creating; create() fills btcAmount from the answer.
     */
    public String amount;
    public String btcAmount;
    public String rate;
    public String total;
    public String bankCode;
    public String accountName;
    public String accountNumber;
    public String createdAt;
    public String errorMessage;

    /**
     * Creates the order for amount BTC; false leaves the reason in errorMessage.
     */
    public boolean create() {
        try {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("amount", amount));
            params.add(new BasicNameValuePair("currency", "BTC"));
            String result = ApiClient.postForm(MaiCoinService.ORDERS_URL, params, AppSession.getInstance().token, null);
            JSONObject json = new JSONObject(result);
            // The answer may wrap the order under "deposit-order" or be the order object itself,
            // so both shapes go through read.
            read(json.has("deposit-order") ? json.getJSONObject("deposit-order") : json);
            return true;
        } catch (ErrorResponseException e) {
            WalletUtils.reportException(e);
            try {
                // The exception message is the response body; if it cannot be parsed, parseError
                // clears the message so the generic text below is used.
                errorMessage = ApiErrorResponse.parse(e.getMessage()).getFirstMessage();
            } catch (Exception parseError) {
                errorMessage = null;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = "An error occurred while creating the deposit order";
            }
        } catch (Exception e) {
            WalletUtils.reportException(e);
            errorMessage = "Connection Error";
        }
        return false;
    }

    public void read(JSONObject json) {
        id = json.optString("id");
        status = json.optString("status");
        // When the answer has no "amount", the requested amount is kept. amount is then set to the
        // same value, so the two always match after read. Example: a request for "0.5" with no
        // amount in the answer leaves both as "0.5".
        btcAmount = json.optString("amount", amount);
        amount = btcAmount;
        rate = json.optString("rate");
        total = json.optString("total");
        JSONObject bank = json.optJSONObject("bank_account");
        // Bank details may sit in a nested "bank_account" object or directly on the order.
        // optString gives "" for missing keys.
        if (bank == null) {
            bank = json;
        }
        bankCode = bank.optString("bank_code");
        accountName = bank.optString("account_name");
        accountNumber = bank.optString("account_number");
        createdAt = json.optString("created_at");
    }
}
