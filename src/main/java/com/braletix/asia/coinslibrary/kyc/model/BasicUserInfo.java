/*
 * Collects a user's name, birth date, nationality, current and permanent address and fund sources,
 * and writes them to JSON by hand. toJson writes each non-null string under a snake_case key,
 * always writes the permanent-address flag, and writes fund sources as an array. Each entry ends
 * with a comma, and the trailing comma is cut before the closing brace. toString gives a short
 * name and birth date summary.
 */
package com.braletix.asia.coinslibrary.kyc.model;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class BasicUserInfo implements Serializable {
    public String firstName;
    public String middleName;
    public String lastName;
    public Date birthDateValue;
    public String birthDate;
    public String nationality;

    /**
     * Defaults to true, and toJson writes it whether or not any address fields are set.
     */
    public boolean isCurrentAddressPermanent = true;
    public String currentAddressStreet;
    public String currentAddressCity;
    public String currentAddressProvince;
    public String currentAddressCountry;
    public String currentAddressPostalCode;

    public String permanentAddressStreet;
    public String permanentAddressCity;
    public String permanentAddressProvince;
    public String permanentAddressCountry;
    public String permanentAddressPostalCode;
    public String[] fundSources;
    public String fundSourceDescription;

    @Override
    public String toString() {
        // Null parts print as "null", so with no middle name the middle word reads null.
        return this.firstName + " " + this.middleName + " " + this.lastName + "; birthdate: " + this.birthDate;
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        if(value == null) {
            return "null";
        }
        // quote adds surrounding quotes and escapes the content; the substring drops those outer
        // quotes, so a"b becomes "a\"b" and then a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * The result has no spaces, and the keys follow field order; a user with only a first name
     * gives {"first_name":"...","is_current_address_permanent":"true"}.
     */
    public final String toJson() {
        String json = "";

        json += "{";

        if(this.firstName != null) {
            json += "\"first_name\":\"" + escapeJson(this.firstName) + "\",";
        }
        if(this.middleName != null) {
            json += "\"middle_name\":\"" + escapeJson(this.middleName) + "\",";
        }
        if(this.lastName != null) {
            json += "\"last_name\":\"" + escapeJson(this.lastName) + "\",";
        }
        if(this.birthDate != null) {
            json += "\"birth_date\":\"" + escapeJson(this.birthDate) + "\",";
        }
        if(this.nationality != null) {
            json += "\"nationality\":\"" + escapeJson(this.nationality) + "\",";
        }
        if(this.currentAddressStreet != null) {
            json += "\"current_address_street\":\"" + escapeJson(this.currentAddressStreet) + "\",";
        }
        if(this.currentAddressCity != null) {
            json += "\"current_address_city\":\"" + escapeJson(this.currentAddressCity) + "\",";
        }
        if(this.currentAddressProvince != null) {
            json += "\"current_address_province\":\"" + escapeJson(this.currentAddressProvince) + "\",";
        }
        if(this.currentAddressPostalCode != null) {
            json += "\"current_address_postal_code\":\"" + escapeJson(this.currentAddressPostalCode) + "\",";
        }
        if(this.currentAddressCountry != null) {
            json += "\"current_address_country\":\"" + escapeJson(this.currentAddressCountry) + "\",";
        }

        // The boolean is written as a quoted string, "true" or "false", not as a JSON boolean.
        json += "\"is_current_address_permanent\":\"" + this.isCurrentAddressPermanent + "\",";

        if(this.permanentAddressStreet != null) {
            json += "\"permanent_address_street\":\"" + escapeJson(this.permanentAddressStreet) + "\",";
        }
        if(this.permanentAddressCity != null) {
            json += "\"permanent_address_city\":\"" + escapeJson(this.permanentAddressCity) + "\",";
        }
        if(this.permanentAddressProvince != null) {
            json += "\"permanent_address_province\":\"" + escapeJson(this.permanentAddressProvince) + "\",";
        }
        if(this.permanentAddressPostalCode != null) {
            json += "\"permanent_address_postal_code\":\"" + escapeJson(this.permanentAddressPostalCode) + "\",";
        }
        if(this.permanentAddressCountry != null) {
            json += "\"permanent_address_country\":\"" + escapeJson(this.permanentAddressCountry) + "\",";
        }

        // An array {"salary","savings"} becomes ["salary","savings"], and an empty array becomes
        // [].
        if(this.fundSources != null) {
            String fundSourcesJson = "[";
            for(int n=0; n<this.fundSources.length; n++) {
                fundSourcesJson += "\"" + escapeJson(this.fundSources[n]) + "\",";
            }

            // For an empty array the last character is '[', so nothing is cut.
            if(fundSourcesJson.length() > 0 && fundSourcesJson.charAt(fundSourcesJson.length() - 1) == ',') {
                fundSourcesJson = fundSourcesJson.substring(0, fundSourcesJson.length() - 1);
            }

            fundSourcesJson += "]";
            json += "\"fund_source\":" + fundSourcesJson + ",";
        }

        if(this.fundSourceDescription != null) {
            json += "\"fund_source_description\":\"" + escapeJson(this.fundSourceDescription) + "\",";
        }

        // Each entry ends with a comma and the flag is always written, so this cut applies on
        // every call.
        if(json.charAt(json.length() - 1) == ',') {
            json = json.substring(0, json.length()-1);
        }

        json += "}";

        return json;
    }
}
