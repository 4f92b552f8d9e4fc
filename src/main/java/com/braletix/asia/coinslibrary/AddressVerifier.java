/*
 * Collects a user's current and permanent address plus uploaded document image URLs, sends them to
 * the wallet API as one JSON verification request, and reads back the latest verification status.
 * Callers fill the public fields and add URLs with addDocument before calling submit. submit
 * reports only a boolean and leaves any server message in errorMessage. fetchStatus uses none of
 * the form fields but refreshes rejectComment. Two static lookup tables map the display labels of
 * accepted document types to the codes the API uses.
 */
package com.braletix.asia.coinslibrary;

import android.content.Context;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import app.mobile.core.account.AppSession;

public class AddressVerifier implements Serializable {

    public String address;
    public String permanentAddress;
    public String city;
    public String permanentCity;
    public String province;
    public String permanentProvince;
    public String postalCode;
    public String permanentPostalCode;
    public String country;
    public String permanentCountry;
    public String errorMessage;
    public String rejectComment;
    public String documentExpirationDate;
    /**
     * Starts empty, so addDocument and submit work without setup; submit sends the URLs in the
     * order they were added.
     */
    public List<String> documentImageUrls = new ArrayList<>();

    /**
     * Both tables are built lazily on first access and shared by all instances.
     */
    private static LinkedHashMap<String, String> personalDocumentTypes;
    private static LinkedHashMap<String, String> addressDocumentTypes;

    public final void addDocument(String url) {
        documentImageUrls.add(url);
    }

    /**
     * Returns "none" when the server lists no verifications, the first entry's status otherwise,
     * and null if the request or parsing throws. rejectComment becomes "" when that entry has no
     * reject comment.
     */
    public final String fetchStatus(Context applicationContext) {
        String resultStatus = null;
        try {
            String url = "https://api.wallet.example/v3/address-verifications/";
            String response = ApiClient.get(url, AppSession.getInstance().getToken(applicationContext));
            JSONObject json = new JSONObject(response);
            JSONArray results = json.getJSONArray("address-verifications");
            if (results.length() == 0) {
                resultStatus = "none";
            } else {
                // Only the first listed verification is read; any later entries are ignored.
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

    /**
     * Returns true only when the POST finishes without an exception. errorMessage is updated only
     * for an error response whose body parses in the expected shape.
     */
    public final boolean submit(Context applicationContext) {
        boolean result = false;
        try {

            JSONObject body = new JSONObject();

            body.put("address", address);
            body.put("city", city);
            body.put("postal_code", postalCode);
            body.put("province", province);
            body.put("country", country);

            JSONObject permAddr = new JSONObject();
            permAddr.put("country", permanentCountry);
            permAddr.put("address", permanentAddress);
            permAddr.put("city", permanentCity);
            permAddr.put("province", permanentProvince);
            permAddr.put("postal_code", permanentPostalCode);
            body.put("permanent_address", permAddr);

            // Null, blank, or the literal text "null" in any case (for example " NULL ") are all
            // sent as JSON null rather than as a string.
            if (documentExpirationDate != null && !documentExpirationDate.trim().isEmpty() && !(documentExpirationDate.trim().equalsIgnoreCase("null"))) {
                body.put("document_expiration_date", documentExpirationDate);
            } else {
                body.put("document_expiration_date", JSONObject.NULL);
            }

            JSONArray docs = new JSONArray();
            for (String docUrl : documentImageUrls) {
                JSONObject docImageUrlObj = new JSONObject();
                docImageUrlObj.put("document_image_url", docUrl);

                docs.put(docImageUrlObj);
            }
            body.put("documents", docs);
            body.toString();
            String url = "https://api.wallet.example/v3/address-verifications/";
            ApiClient.postJson(url, body, AppSession.getInstance().getToken(applicationContext), null);

            result = true;
        } catch (ErrorResponseException er) {
            Crashlytics.logException(er);
            try {
                // Takes the first key of the errors object and the first message under it, so
                // {"errors":{"city":["is required"]}} gives "is required". Any other shape is
                // swallowed and leaves errorMessage unchanged.
                JSONObject error = new JSONObject(er.getMessage());
                error = error.getJSONObject("errors");
                Iterator<String> keys = error.keys();
                if (keys.hasNext()) {
                    JSONArray json = error.getJSONArray(keys.next());
                    errorMessage = json.getString(0);
                } else {
                    throw new Exception();
                }
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the same mutable map on every call, so a caller's edits are seen by later callers.
     * Insertion order is kept as the listing order, with labels as keys and API codes as values.
     */
    public static LinkedHashMap<String, String> getAddressDocumentTypes() {
        if (AddressVerifier.addressDocumentTypes == null) {
            AddressVerifier.addressDocumentTypes = new LinkedHashMap<>();

            AddressVerifier.addressDocumentTypes.put("Bank Statement (within the last 6 months)", "bank");
            AddressVerifier.addressDocumentTypes.put("Credit Card Billing (within the last 6 months)", "credit_card");
            AddressVerifier.addressDocumentTypes.put("Utility Bill (within the last 6 months)", "utility");
            AddressVerifier.addressDocumentTypes.put("Mobile Phone Bill (within the last 6 months)", "mobile");
            AddressVerifier.addressDocumentTypes.put("Barangay Clearance / Barangay Certification of Residency", "barangay");
            AddressVerifier.addressDocumentTypes.put("Income Tax Return", "itr");
            AddressVerifier.addressDocumentTypes.put("Mail from a University, Government Institution or Embassy", "mail");
            AddressVerifier.addressDocumentTypes.put("Transcript of Records (within the last 6 months)", "tor");
        }

        return AddressVerifier.addressDocumentTypes;
    }

    /**
     * Same lazy, shared, insertion-ordered scheme as getAddressDocumentTypes, with a separate
     * table.
     */
    public static LinkedHashMap<String, String> getPersonalDocumentTypes() {
        if (AddressVerifier.personalDocumentTypes == null) {
            AddressVerifier.personalDocumentTypes = new LinkedHashMap<>();

            AddressVerifier.personalDocumentTypes.put("Birth Certificate", "birth_certificate");
            AddressVerifier.personalDocumentTypes.put("Marriage Certificate", "marriage_certificate");
            AddressVerifier.personalDocumentTypes.put("Contract of Lease/Ownership Certificate", "lease_contract_or_ownership_cert");
            AddressVerifier.personalDocumentTypes.put("Barangay Certificate Receipt/Cedula", "cedula");
        }

        return AddressVerifier.personalDocumentTypes;
    }
}
