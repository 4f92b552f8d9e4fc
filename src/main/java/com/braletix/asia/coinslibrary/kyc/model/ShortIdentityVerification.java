/*
 * Holds an identity verification record: personal and employment details, an identity document
 * with image URLs, and the server's status and reject comment. toJson builds a JSON object by hand
 * from the employment and document fields only, skipping null strings. getFieldLabels maps the ten
 * string keys toJson can write to display labels. Name, birth date, address, nationality, status
 * and verificationId are kept but not written by toJson.
 */
package com.braletix.asia.coinslibrary.kyc.model;

import com.braletix.asia.coinslibrary.IdentityVerification;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class ShortIdentityVerification implements IdentityVerification, Serializable {
    public Date birthDate;
    public String firstName;
    public String lastName;
    public String address;
    public String nationality;
    public String birthCountry;
    public String gender;
    public String employmentStatus;
    public String fundSource;
    public String fundSourceDescription;
    public String occupation;

    public String companyName;

    public String verificationId;
    public String status;
    public String rejectComment;

    public String documentType;
    public String documentValue;
    public String documentExpirationDate;
    /**
     * Defaults to true, and toJson always writes it.
     */
    public boolean isDocumentExpirationDateAvailable = true;
    public LinkedList<String> imageUrls;

    /**
     * Takes a Boolean that is auto-unboxed, so passing null throws NullPointerException.
     */
    public final void setDocumentExpirationDateAvailable(Boolean isAvailable) {
        this.isDocumentExpirationDateAvailable = isAvailable;
    }

    /**
     * Builds a new map on each call, so callers may change the result without affecting later
     * calls.
     */
    public static Map<String, String> getFieldLabels() {
        Map map = new HashMap<String, String>();
        map.put("gender", "Gender");
        map.put("birth_country", "Country");
        map.put("employment_status", "Employment Status");
        map.put("fund_source", "Fund Source");
        map.put("fund_source_description", "Source of Funds");
        map.put("occupation", "Occupation");
        map.put("company_name", "Company Name");
        map.put("document_value", "Id Number");
        map.put("document_type", "ID Type");
        map.put("document_expiration_date", "Expiration Date");
        return map;
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        if(value == null) {
            return "null";
        }
        // quote escapes and adds outer quotes, which the substring removes, so a"b becomes a\"b; a
        // null becomes the text null.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    public final String toJson() {
        String json = "";

        json += "{";

        // Each field is written only when non-null, so an empty string still appears as "".
        if(this.gender != null) {
            json += "\"gender\":\"" + escapeJson(this.gender) + "\",";
        }
        if(this.birthCountry != null) {
            json += "\"birth_country\":\"" + escapeJson(this.birthCountry) + "\",";
        }
        if(this.employmentStatus != null) {
            json += "\"employment_status\":\"" + escapeJson(this.employmentStatus) + "\",";
        }
        if(this.fundSource != null) {
            json += "\"fund_source\":\"" + escapeJson(this.fundSource) + "\",";
        }
        if(this.fundSourceDescription != null) {
            json += "\"fund_source_description\":\"" + escapeJson(this.fundSourceDescription) + "\",";
        }
        if(this.occupation != null) {
            json += "\"occupation\":\"" + escapeJson(this.occupation) + "\",";
        }
        if(this.companyName != null) {
            json += "\"company_name\":\"" + escapeJson(this.companyName) + "\",";
        }
        if(this.documentType != null) {
            json += "\"document_type\":\"" + escapeJson(this.documentType) + "\",";
        }
        if(this.documentValue != null) {
            json += "\"document_value\":\"" + escapeJson(this.documentValue) + "\",";
        }
        if(this.documentExpirationDate != null) {
            json += "\"document_expiration_date\":\"" + escapeJson(this.documentExpirationDate) + "\",";
        }

        // Always written as a quoted "true" or "false", which also guarantees a trailing comma for
        // the final cut.
        json += "\"is_document_expiration_date_available\":\"" + this.isDocumentExpirationDateAvailable + "\",";

        // A null or empty list leaves out the documents key; two URLs a and b give
        // "documents":[{"document_image_url":"a"},{"document_image_url":"b"}],
        if(this.imageUrls != null && this.imageUrls.size() > 0) {
            String docsJson = "\"documents\":[";
            for(int n=0; n<this.imageUrls.size(); n++) {
                docsJson += "{\"document_image_url\":\"" + escapeJson(this.imageUrls.get(n)) + "\"}";
                // Puts commas only between objects, never after the last one.
                if(n < this.imageUrls.size()-1) {
                    docsJson += ",";
                }
            }
            docsJson += "],";
            json += docsJson;
        }

        // The flag entry always ends with a comma, so this cut always applies before the closing
        // brace.
        if(json.charAt(json.length() - 1) == ',') {
            json = json.substring(0, json.length()-1);
        }

        json += "}";

        return json;
    }

    /**
     * A name containing ".png" anywhere is used as given; any other name gets ".jpg" appended, so
     * "passport" becomes passport.jpg, and null becomes null.jpg.
     */
    public static String getSampleImageUrl(String filename) {
        if(filename != null && filename.contains(".png")) {
            return "https://s3-us-west-2.amazonaws.com/example-staging-verification-uploads/samples/ph/" + filename;
        }
        else {
            return "https://s3-us-west-2.amazonaws.com/example-staging-verification-uploads/samples/ph/" + filename + ".jpg";
        }
    }

    /**
     * Returns the stored reject comment as is, which may be null.
     */
    @Override
    public final String getRejectComment() {
        return this.rejectComment;
    }
}
