/*
 * Reads the latest business verification status from the wallet API, in the same way
 * AddressVerifier reads the address status. It returns "none" for an empty list, the first entry's
 * status otherwise, and null when the request or parsing throws. rejectComment is refreshed from
 * that first entry and becomes "" when the entry has none.
 */
package com.braletix.asia.coinslibrary;

import android.content.Context;

import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;
import app.mobile.core.account.AppSession;

public class BusinessVerifier implements Serializable {

    public String rejectComment;

    public final String fetchStatus(Context applicationContext) {
        String resultStatus = null;
        try {
            String url = "https://api.wallet.example/v3/business-verifications/";
            String response = ApiClient.get(url, AppSession.getInstance().getToken(applicationContext));
            JSONObject json = new JSONObject(response);
            JSONArray results = json.getJSONArray("business-verifications");
            if (results.length() == 0) {
                resultStatus = "none";
            } else {
                JSONObject result = results.getJSONObject(0);
                String status = result.getString("status");
                resultStatus = status;
                rejectComment = result.optString("reject_comment_content");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        return resultStatus;
    }
}
