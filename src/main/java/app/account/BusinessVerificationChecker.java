/*
 * Fetches the signed-in user's business verification records using the session token and returns
 * the first record's status. It keeps that record's rejection comment on the instance for callers
 * to read afterwards.
 */
package app.account;

import android.content.Context;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth.HttpClient;
import app.mobile.core.account.AppSession;

public class BusinessVerificationChecker implements Serializable {
    public String rejectComment;

    public String fetchVerificationStatus(Context ctx) throws ErrorResponseException, IOException, JSONException {
        String response = HttpClient.getText("https://api.wallet.example/v3/business-verifications/", AppSession.getInstance().getToken(ctx));
        JSONArray jsonArray = new JSONObject(response).getJSONArray("business-verifications");
        // An empty list yields the literal "none" and leaves rejectComment untouched.
        if (jsonArray.length() == 0) {
            return "none";
        }
        JSONObject json = jsonArray.getJSONObject(0);
        String status = json.getString("status");
        // optString gives an empty string when the key is absent, so only status is mandatory.
        this.rejectComment = json.optString("reject_comment_content");
        return status;
    }
}
