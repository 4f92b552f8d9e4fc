/*
 * Builds and sends the claim call for a cash-in. provide() always puts the id. When claim details
 * were given, it also adds each detail field that is non-empty. It then posts the JSON with the
 * auth token and returns the raw response text, so any parsing is left to the caller.
 */
package app.torbetia;

import android.text.TextUtils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.HttpClient;

public class CashInClaimRequest implements ValueProvider {

    public String id;
    public CashInClaimDetails claimDetails;
    public String authToken;

    public CashInClaimRequest(String id, String authToken) {
        this.id = id;
        this.authToken = authToken;
    }

    /**
     * The id comes from the details, so claimDetails must be non-null here; a null argument throws
     * before any field is set.
     */
    public CashInClaimRequest(CashInClaimDetails claimDetails, String authToken) {
        this.id = claimDetails.id;
        this.claimDetails = claimDetails;
        this.authToken = authToken;
    }

    @Override
    public String provide() throws ErrorResponseException, IOException, JSONException {
        JSONObject params = new JSONObject();
        params.put("id", id);
        // With the id-only constructor claimDetails stays null, so the body holds only the id.
        // Likewise, a details object whose fields are all empty adds nothing beyond the id.
        if (claimDetails != null) {
            if (!TextUtils.isEmpty(claimDetails.transactionReason)) {
                params.put("transaction_reason", claimDetails.transactionReason);
            }
            if (!TextUtils.isEmpty(claimDetails.relationshipToSender)) {
                params.put("relationship_to_sender", claimDetails.relationshipToSender);
            }
            if (!TextUtils.isEmpty(claimDetails.fundsSource)) {
                params.put("funds_source", claimDetails.fundsSource);
            }
            if (!TextUtils.isEmpty(claimDetails.employer)) {
                params.put("employer", claimDetails.employer);
            }
            if (!TextUtils.isEmpty(claimDetails.occupation)) {
                params.put("occupation", claimDetails.occupation);
            }
            if (!TextUtils.isEmpty(claimDetails.employmentPositionLevel)) {
                params.put("employment_position_level", claimDetails.employmentPositionLevel);
            }
        }
        return HttpClient.postJson("https://api.wallet.example/v4/western-union/cash-in/claim", params, authToken);
    }
}
