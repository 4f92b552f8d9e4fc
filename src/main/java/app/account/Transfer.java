/*
 * Models a transfer as a serializable set of public fields, built either from an id to be
 * refreshed or from target, account, amount and currency for a new send. fetch sends a PUT to the
 * transfer's endpoint with the chosen message scope, then copies the returned id, amount, currency
 * and scope back into the object. toParams goes the other way, turning the fields into a request
 * map in which optional entries appear only when set.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import app.auth.HttpClient;
import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Transfer implements Serializable {

    /**
     * Server id; used in the fetch URL and replaced by the id the server returns.
     */
    public String transferId;
    public BigDecimal amount;
    public String targetAddress;
    public String account;
    public String reference;
    public String currency;
    public String message;
    /**
     * Sent as message_scope; new transfers start as "private", and fetch overwrites it.
     */
    public String scope;
    public String code;
    public String priority;
    public String label;
    public BigDecimal fee;

    /**
     * walletId and method are sent only as a pair; see toParams.
     */
    public String walletId;
    public String method;
    public Date createdAt;

    /**
     * Leaves every other field null until fetch fills id, amount, currency and scope.
     */
    public Transfer(String transferId) {
        this.transferId = transferId;
    }

    /**
     * Starts with a private message scope; message, code, priority and fee stay null until set.
     */
    public Transfer(String targetAddress, String account, BigDecimal amount, String currency) {
        this.targetAddress = targetAddress;
        this.account = account;
        this.amount = amount;
        this.currency = currency;
        this.scope = "private";
    }

    /**
     * Returns true only when the response holds a transfer object with amount, currency,
     * target_address and message_scope. The id is optional and becomes empty when absent.
     */
    public boolean fetch(Context activity, String userScope) {
        try {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("message_scope", userScope));
            // The PUT form body carries only message_scope, and the token comes from the session
            // for this context.
            String rawResult = HttpClient.putForm("https://api.walletservice.example/v4/transfers/" + transferId + "/", params, AppSession.getInstance().getToken(activity));
            JSONObject json = new JSONObject(rawResult);
            json = json.getJSONObject("transfer");
            transferId = json.optString("id");
            amount = new BigDecimal(json.getString("amount"));
            currency = json.getString("currency");
            // target_address is read only to require its presence: getString throws if it is
            // missing, and the value is not kept.
            json.getString("target_address");
            scope = json.getString("message_scope");

            return true;
        }
        catch (ErrorResponseException e){
            WalletUtils.reportException(e);
            e.printStackTrace();
            // Parses the error message as JSON and reads the first message under the first key of
            // its errors object. An empty errors object raises an exception so the inner catch
            // reports it.
            try {
                JSONObject result = new JSONObject(e.getMessage());
                JSONObject errors = result.getJSONObject("errors");
                String key = null;
                Iterator<?> iter = errors.keys();
                if (iter.hasNext()) {
                    key = (String) iter.next();
                } else {
                    throw new Exception();
                }
                JSONArray messages = errors.getJSONArray(key);
                String code = messages.getString(0);

            } catch (Exception ex) {
                e.getMessage();
                ex.printStackTrace();
                WalletUtils.reportException(ex);
            }

            // Error responses return false whether or not their body parsed.
            return false;
        }
        catch (Exception e){
            WalletUtils.reportException(e);
            e.printStackTrace();
        }
        return false;
    }

    public void setPriority(String priority){
        this.priority = priority;
    }

    public void setFee(BigDecimal fee){
        this.fee = fee;
    }

    /**
     * amount must be set, since toPlainString is called on it; target_address, account, message
     * and message_scope are always put, even as null values. Example: an amount of 1E-4 is sent as
     * 0.0001.
     */
    public Map<String, String> toParams(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("amount", amount.toPlainString());
        params.put("target_address", targetAddress);
        params.put("account", account);
        params.put("message", message);
        params.put("message_scope", scope);

        if (currency != null)
            params.put("currency", currency);

        if (code != null)
            params.put("code", code);

        if (priority != null)
            params.put("priority", priority);

        if (fee != null)
            params.put("fee_amount", fee.toPlainString());

        // method and emv_wallet_id are added together, and only when both are non-empty.
        if (!TextUtils.isEmpty(walletId) && !TextUtils.isEmpty(method)) {
            params.put("method", method);
            params.put("emv_wallet_id", walletId);
        }

        return params;
    }

    public String getReference() {
        return reference;
    }

    public String getTargetAddress() {
        return targetAddress;
    }


}
