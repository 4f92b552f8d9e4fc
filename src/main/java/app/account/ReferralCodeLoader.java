/*
 * Reads the user's referral codes and keeps the id of the first one as referralCode. When the list
 * is empty, it posts to create a code and calls itself again. Any error is reported and makes the
 * method return false.
 */
package app.account;

import org.json.JSONArray;
import org.json.JSONObject;

import app.auth.HttpClient;
import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

public class ReferralCodeLoader {

    public String referralCode = "";

    public boolean loadReferralCode() {
        try {
            String response = HttpClient.getText(
                    "https://api.exchange.example/v3/referral-codes/",
                    AppSession.getInstance().token);
            JSONObject result = new JSONObject(response);
            JSONArray codes = result.getJSONArray("referral-codes");

            // no code yet: create one, then load again
            if (codes.length() < 1) {
                HttpClient.postForm("https://api.exchange.example/v3/referral-codes/", null, AppSession.getInstance().token);
                // Returns the result of the reload, so success depends on the new code appearing.
                return loadReferralCode();
            }

            JSONObject codeJson = codes.getJSONObject(0);
            // The code is stored before referral_count is read. So if the count is missing, the
            // method returns false but the new code stays set.
            this.referralCode = codeJson.getString("id");
            int referralCount = codeJson.getInt("referral_count");

            return true;
        }
        catch (Exception error) {
            error.printStackTrace();
            WalletUtils.reportException(error);
            return false;
        }
    }
}
