/*
 * Collects a user's identity verification details, sends them to the exchange API and reads back
 * the latest record. Static helpers supply the document type choices, a state list and sample
 * image addresses for document codes. submit serialises the public fields, including a documents
 * array built from documentUrls and a nested permanent address, and posts them with the session
 * token. loadVerification fetches the records, copies the first one into the same public fields
 * and returns its status. Both methods report failure through their return value, and submit may
 * also leave a server message in errorMessage.
 */
package com.braletix.asia.coinslibrary;

import android.content.Context;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;
import app.mobile.core.account.AppSession;

public class LongIdentityVerification implements IdentityVerification, Serializable {
	
	/**
	 * Every entry here appears among the getDocumentTypes values, either exactly or with .png
	 * appended.
	 */
	public static String[] documentTypes = { "ofw", "postal", "afp", "owwa", "dswd_certificate", "student", "pnp", "integrated_bar", "bureau_of_fire_protection", "alien" };
	
	/**
	 * Both lookup tables are built lazily on first request and then shared by every caller, so a
	 * change one caller makes to a returned map is seen by later callers.
	 */
	private static LinkedHashMap<String, String> states;
	private static LinkedHashMap<String, String> documentTypeLabels;
    /**
     * Set only by loadVerification, from reject_comment_content.
     */
    private String rejectComment;

    /*
	 * Sample image URL for a document code; codes without ".png" get ".jpg" appended.
	 */
	public static String getSampleUrl(String documentCode){
		// A null code skips this branch, and string concatenation turns it into null.jpg. For
		// example, postal becomes postal.jpg while pnp.png is kept as it is.
		if (documentCode != null && documentCode.contains(".png")) {
			return "https://s3-us-west-2.amazonaws.com/example-verification-uploads/samples/ph/" + documentCode;
		}
		return "https://s3-us-west-2.amazonaws.com/example-verification-uploads/samples/ph/" + documentCode + ".jpg";
	}

	public static LinkedHashMap<String, String> getDocumentTypes() {
		// Insertion order is the display order; keys are the labels a user sees, and values are
		// document codes, some carrying the .png suffix that getSampleUrl keeps.
		if (documentTypeLabels == null) {
			documentTypeLabels = new LinkedHashMap<String, String>();
			documentTypeLabels.put("Passport", "passport");
			documentTypeLabels.put("Driver's License", "drivers_license");
			documentTypeLabels.put("SSS Card", "ssn");
			documentTypeLabels.put("PRC ID", "prc");
			documentTypeLabels.put("GSIS e-Card Plus2", "gsis_ecard");
            documentTypeLabels.put("Postal ID", "postal");
            documentTypeLabels.put("Voter's ID", "voter");
            documentTypeLabels.put("Unified Multi-Purpose ID", "umid");
            documentTypeLabels.put("NBI Clearance", "nbi");
            documentTypeLabels.put("AFP ID", "afp");
            documentTypeLabels.put("NCWDP Certificate", "ncwdp");
			documentTypeLabels.put("GSIS e-Card", "gsis_ecard");
			documentTypeLabels.put("IBP ID", "integration_bar");
			documentTypeLabels.put("OFW ID", "ofw");
			documentTypeLabels.put("OWWA ID", "owwa");
			documentTypeLabels.put("Police Clearance Certificate", "police");
			documentTypeLabels.put("Seaman's Book", "seaman");
            documentTypeLabels.put("Valid School ID (Only for users aged 14-17)", "student");
			documentTypeLabels.put("DSWD Certification (Only for users aged 14-17)", "dswd_certificate");
            documentTypeLabels.put("Alien Certificate of Registration)", "alien.png");
            documentTypeLabels.put("Bureau of Fire Protection ID", "bureau_of_fire_protection.png");
            documentTypeLabels.put("Integrated Bar of the Philippines ID", "integrated_bar.png");
            documentTypeLabels.put("PhilHealth ID", "philhealth.png");
            documentTypeLabels.put("Philippine National Police ID", "pnp.png");
		}
		return documentTypeLabels;
	}
	
	public static LinkedHashMap<String, String> getStates(){
		if (states == null) {
			states = new LinkedHashMap<String, String>();
			// The placeholder comes first and maps to an empty code, so a list built from this map
			// opens on an unselected choice.
			states.put("Select state", "");
			states.put("Alabama", "AL");
			states.put("Alaska", "AK");
			states.put("Arizona", "AZ");
			states.put("Arkansas", "AR");
			states.put("California", "CA");
			states.put("Colorado", "CO");
			states.put("Connecticut", "CT");
			states.put("Delaware", "DE");
			states.put("District Of Columbia", "DC");
			states.put("Florida", "FL");
			states.put("Georgia", "GA");
			states.put("Hawaii", "HI");
			states.put("Idaho", "ID");
			states.put("Illinois", "IL");
			states.put("Indiana", "IN");
			states.put("Iowa", "IA");
			states.put("Kansas", "KS");
			states.put("Kentucky", "KY");
			states.put("Louisiana", "LA");
			states.put("Maine", "ME");
			states.put("Maryland", "MD");
			states.put("Massachusetts", "MA");
			states.put("Michigan", "MI");
			states.put("Minnesota", "MN");
			states.put("Mississippi", "MS");
			states.put("Missouri", "MO");
			states.put("Montana", "MT");
			states.put("Nebraska", "NE"); 
			states.put("Nevada", "NV");
			states.put("New Hampshire", "NH");
			states.put("New Jersey", "NJ");
			states.put("New Mexico", "NM");
			states.put("New York", "NY");
			states.put("North Carolina", "NC");
			states.put("North Dakota", "ND");
			states.put("Ohio", "OH");
			states.put("Oklahoma", "OK");
			states.put("Oregon", "OR");
			states.put("Pennsylvania", "PA");
			states.put("Rhode Island", "RI");
			states.put("South Carolina", "SC");
			states.put("South Dakota", "SD");
			states.put("Tennessee", "TN");
			states.put("Texas", "TX");
			states.put("Utah", "UT");
			states.put("Vermont", "VT");
			states.put("Virginia", "VA");
			states.put("Washington", "WA");
			states.put("West Virginia", "WV");
			states.put("Wisconsin", "WI");
			states.put("Wyoming", "WY");
		}
		return states;
	}

    @Override
    public final String getRejectComment() {
        return rejectComment;
    }

    /**
     * Returns true as soon as the post completes without an exception; the response body is not
     * read. A null documentUrls makes the loop below throw, which lands in the generic catch and
     * returns false.
     */
    public final boolean submit(Context context) {
        try {
            JSONObject data = new JSONObject();
            // JSONObject.put with a null value removes the key, so any null field is left out of
            // the request instead of being sent as JSON null.
            data.put("first_name", firstName);
            data.put("middle_name", middleName);
            data.put("last_name", lastName);
            data.put("gender", gender);
            data.put("full_address", fullAddress);
            data.put("city", city);
            data.put("postal_code", postalCode);
            data.put("state", state);
            data.put("birth_date", birthDate);
            data.put("nationality", nationality);
            data.put("birth_place", birthPlace);
            data.put("occupation", occupation);
            data.put("document_type", documentType);
            data.put("document_value", documentValue);
            data.put("source_of_income", sourceOfIncome);
            // A blank value or the literal text null, in any case, is sent as JSON null.
            // loadVerification reads this field with plain optString, which turns a stored JSON
            // null into the text null, and this check sends it back as JSON null.
            if (documentExpirationDate != null && !documentExpirationDate.trim().isEmpty() && !documentExpirationDate.trim().equalsIgnoreCase("null")) {
                data.put("document_expiration_date", documentExpirationDate);
            } else {
                data.put("document_expiration_date", JSONObject.NULL);
            }
            JSONArray documents = new JSONArray();
            for (String documentUrl : documentUrls) {
                JSONObject d = new JSONObject();
                d.put("document_image_url", documentUrl);
                documents.put(d);
            }
            data.put("documents", documents);
            data.put("ph_id_number", phIdNumber);
            data.put("country", country);
            // The local object shadows the permanentAddress field, so the field's text is read
            // through this.
            JSONObject permanentAddress = new JSONObject();
            permanentAddress.put("country", permanentCountry);
            permanentAddress.put("address", this.permanentAddress);
            permanentAddress.put("city", permanentCity);
            permanentAddress.put("province", permanentProvince);
            permanentAddress.put("postal_code", permanentPostalCode);
            data.put("permanent_address", permanentAddress);

            data.toString();

            ApiClient.postJson("https://api.exchange.example/v3/identity-verifications/", data, AppSession.getInstance().getToken(context), null);
            return true;
        } catch (ErrorResponseException e) {
            Crashlytics.logException(e);
            try {
                // Takes the first message of the first field in the errors object; if the body has
                // any other shape, errorMessage keeps whatever it held before.
                JSONObject errors = new JSONObject(e.getMessage()).getJSONObject("errors");
                Iterator<String> fields = errors.keys();
                if (!fields.hasNext()) throw new Exception();
                errorMessage = errors.getJSONArray(fields.next()).getString(0);
            } catch (Exception ex) {
                /* ignore */
            }
            return false;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns none when the account has no verification and null on any failure. Otherwise it
     * returns the first record's status, replaced by needs_update when that flag is true.
     */
    public final String loadVerification(Context context) {
        try {
            JSONObject response = new JSONObject(ApiClient.get("https://api.exchange.example/v3/identity-verifications/", AppSession.getInstance().getToken(context)));
            JSONArray verifications = response.getJSONArray("identity-verifications");
            if (verifications.length() == 0) return "none";
            // Only the first record is used. Fields are overwritten one by one, so a missing
            // status returns null after all of them have already changed.
            JSONObject verification = verifications.getJSONObject(0);
            firstName = optText(verification, "first_name");
            middleName = optText(verification, "middle_name");
            lastName = optText(verification, "last_name");
            gender = optText(verification, "gender");
            fullAddress = optText(verification, "full_address");
            city = optText(verification, "city");
            postalCode = optText(verification, "postal_code");
            state = optText(verification, "state");
            birthDate = optText(verification, "birth_date");
            nationality = optText(verification, "nationality");
            birthPlace = optText(verification, "birth_place");
            occupation = optText(verification, "occupation");
            documentType = optText(verification, "document_type");
            documentValue = optText(verification, "document_value");
            sourceOfIncome = optText(verification, "source_of_income");
            // Read with plain optString, unlike the optText fields, so a JSON null arrives as the
            // text null; submit turns that text back into JSON null.
            documentExpirationDate = verification.optString("document_expiration_date");
            phIdNumber = optText(verification, "ph_id_number");
            country = optText(verification, "country");
            documentImageUrl = optText(verification, "document_image_url");
            // Also plain optString, so a JSON null comment is read as the text null.
            rejectComment = verification.optString("reject_comment_content");
            JSONObject permanentAddress = verification.optJSONObject("permanent_address");
            // When permanent_address is absent, these fields keep their previous values.
            if (permanentAddress != null) {
                permanentCountry = permanentAddress.optString("country");
                this.permanentAddress = permanentAddress.optString("address");
                permanentCity = permanentAddress.optString("city");
                permanentProvince = permanentAddress.optString("province");
                permanentPostalCode = permanentAddress.optString("postal_code");
            }
            JSONArray documents = verification.optJSONArray("documents");
            // documentUrls is replaced only when the record has a documents array; otherwise it
            // keeps its previous value, which may be null and make a later submit fail.
            if (documents != null) {
                documentUrls = new LinkedList<String>();
                for (int i = 0; i < documents.length(); i++) {
                    JSONObject document = documents.getJSONObject(i);
                    documentUrls.add(document.optString("document_image_url"));
                }
            }
            String status = verification.getString("status");
            if (verification.optBoolean("needs_update", false)) status = "needs_update";
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }
    }

    // A missing key or a JSON null both give an empty string.
    private static String optText(JSONObject object, String key) {
        // optString alone would turn a JSON null into the text null, which isNull catches first.
        return object.isNull(key) ? "" : object.optString(key);
    }

    /**
     * Set only by submit when the server returns field errors, and never cleared.
     */
    public String errorMessage;
	public String country, permanentCountry;
	public String firstName, lastName, middleName, gender;
	public String state, city, fullAddress, permanentAddress, permanentCity, permanentProvince;
	public String nationality, birthDate, birthPlace, occupation;
	public String documentType, documentValue, documentImageUrl, documentExpirationDate;
	public String postalCode, permanentPostalCode;
	public String phIdNumber, sourceOfIncome;
    /**
     * Must be non-null before submit; each entry becomes one document_image_url object in the
     * documents array.
     */
    public LinkedList<String> documentUrls;
	
}
