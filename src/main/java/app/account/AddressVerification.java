/*
 * Holds one user's address-verification data and sends it to or reads it from the remote service.
 * The data covers a current address, a permanent address, document image URLs and a document
 * expiration date. submit turns the public fields into a JSON body, with a nested
 * permanent_address object and a documents array, and posts it with the session token. fetchStatus
 * reads the service's list back and returns the first entry's status. As a side effect it stores
 * that entry's reject comment on this object.
 */
package app.account;

import android.content.Context;

import app.auth.HttpClient;
import app.mobile.core.account.AppSession;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressVerification implements Serializable {

    public String address;
    public String documentExpirationDate;
    /**
     * Starts as an empty list, so submit sends an empty documents array when no URL has been
     * added.
     */
    public List<String> documentUrls = new ArrayList<>();
    public String permanentAddress;
    public String permanentCity;
    public String permanentProvince;
    public String permanentPostalCode;
    public String permanentCountry;

    public String city;
    public String postalCode;
    public String province;
    public String country;

    public String rejectComment;

    /**
     * When true, submit adds a refresh flag and sends is_refresh_needed as false; otherwise
     * neither key is sent.
     */
    public boolean refreshRequested;
    /**
     * Replaces the list instead of clearing it, so a list taken from this field earlier keeps its
     * contents.
     */
    public void clearDocuments() {
        documentUrls = new ArrayList<>();
    }

    /**
     * Returns true whenever postJson returns normally; HTTP, I/O and JSON failures reach the
     * caller as exceptions instead of a false result.
     */
    public boolean submit(Context context) throws ErrorResponseException, IOException, JSONException {


        JSONObject jAddressVerification = new JSONObject();
        jAddressVerification.put("address", address);
        jAddressVerification.put("city", city);
        jAddressVerification.put("postal_code", postalCode);
        jAddressVerification.put("province", province);
        jAddressVerification.put("country", country);

        JSONObject jPermanentAddress = new JSONObject();
        jPermanentAddress.put("country", permanentCountry);
        jPermanentAddress.put("address", permanentAddress);
        jPermanentAddress.put("city", permanentCity);
        jPermanentAddress.put("province", permanentProvince);
        jPermanentAddress.put("postal_code", permanentPostalCode);
        jAddressVerification.put("permanent_address", jPermanentAddress);

        // Blank text and the literal text null in any case become JSON null; for example " NULL "
        // is sent as null, while "2030-01-31" is sent untrimmed as given.
        if (documentExpirationDate == null
                || documentExpirationDate.trim().isEmpty()
                || documentExpirationDate.trim().equalsIgnoreCase("null")) {
            jAddressVerification.put("document_expiration_date", JSONObject.NULL);
        } else {
            jAddressVerification.put("document_expiration_date", documentExpirationDate);
        }

        // Each URL becomes its own object with a single document_image_url key, in list order.
        JSONArray jDocuments = new JSONArray();
        for (String documentUrl : documentUrls) {
            JSONObject jDocument = new JSONObject();
            jDocument.put("document_image_url", documentUrl);
            jDocuments.put(jDocument);
        }
        jAddressVerification.put("documents", jDocuments);
        if (refreshRequested) {
            jAddressVerification.put("flag", "regular_kyc_refresh");
            jAddressVerification.put("is_refresh_needed", false);
        }
        String url = "https://api.wallet.example/v3/address-verifications/";
        HttpClient.postJson(
                url,
                jAddressVerification,
                AppSession.getInstance().getToken(context));
        return true;
    }

    public String fetchStatus(Context context) throws ErrorResponseException, IOException, JSONException {
        String url = "https://api.wallet.example/v3/address-verifications/";
        String response = HttpClient.getText(
                url,
                AppSession.getInstance().getToken(context));
        JSONObject jResult = new JSONObject(response);
        // getJSONArray throws JSONException if the response has no address-verifications array.
        JSONArray jAddressVerifications = jResult.getJSONArray("address-verifications");
        // An empty list yields "none" and leaves rejectComment unchanged.
        if (jAddressVerifications.length() == 0)
            return "none";
        // Only the first entry is read; any later entries are ignored.
        JSONObject jAddressVerification = jAddressVerifications.getJSONObject(0);
        String status = jAddressVerification.getString("status");
        // optString yields an empty string when the entry has no reject comment.
        rejectComment = jAddressVerification.optString("reject_comment_content");
        return status;
    }
}
