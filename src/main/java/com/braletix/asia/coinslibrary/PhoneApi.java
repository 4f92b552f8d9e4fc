/*
 * Both public calls build one form parameter and hand it to post, which sends it with the session
 * token. A plain success becomes "SUCCESS". An error response is searched for a message by
 * errorMessage. Any other failure is reported and answered with the call's own fallback text.
 */
package com.braletix.asia.coinslibrary;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

/**
 * Verifies a (new) mobile number of the signed-in user: requestCode sends an SMS code to the number,
 * verifyCode confirms it. Both block, and answer "SUCCESS" or the message to show.
 */
public class PhoneApi {

    public static String requestCode(String phoneNumber) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phoneNumber));
        return post("https://api.wallet.example/v5/settings/phone", params, "Failed to send the verification code.");
    }

    public static String verifyCode(String code) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("verification_code", code));
        return post("https://api.wallet.example/v5/settings/phone/verify", params, "Failed to verify the code.");
    }

    /**
     * The response body is never read: any call to ApiClient.post that does not throw counts as
     * success.
     */
    static String post(String url, List<NameValuePair> params, String fallback) {
        try {
            ApiClient.post(url, params, AppSession.getInstance().token, null);
            return "SUCCESS";
        } catch (ErrorResponseException e) {
            return errorMessage(e.getMessage(), fallback);
        } catch (Exception e) {
            WalletUtils.reportException(e);
            return fallback;
        }
    }

    /**
     * The first message of {"errors": {field: [message or {"message": ...}]}} or
     * {"errors": [{"message": ...}]}; fallback when the body holds none.
     */
    static String errorMessage(String body, String fallback) {
        try {
            JSONObject json = new JSONObject(body);
            // A body with no "errors" key throws here. So do an empty array and an object with no
            // keys, at get(0) and keys.next(). Each of these ends in the catch and returns
            // fallback.
            Object errors = json.get("errors");
            Object first = null;
            if (errors instanceof JSONArray) {
                first = ((JSONArray) errors).get(0);
            } else if (errors instanceof JSONObject) {
                Iterator<String> keys = ((JSONObject) errors).keys();
                // Only the value under the first key the iterator yields is read. Any other
                // field's messages are ignored.
                Object value = ((JSONObject) errors).get(keys.next());
                first = value instanceof JSONArray ? ((JSONArray) value).get(0) : value;
            }
            if (first instanceof JSONObject) {
                return ((JSONObject) first).optString("message", fallback);
            }
            // Example: {"errors": {"phone": ["Invalid number"]}} gives first = "Invalid number",
            // which is returned as is. When errors is neither an array nor an object, first stays
            // null and fallback is returned.
            return first != null ? first.toString() : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }
}
