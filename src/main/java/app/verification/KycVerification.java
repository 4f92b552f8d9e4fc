/*
 * Holds one user's KYC record as mutable public fields and answers questions about it: whether
 * required groups of fields are empty, whether a document type matches the stored one, whether the
 * user is 18 or older, and whether the record is flagged as a duplicate. Static string arrays
 * group document-type codes for lookups such as isIdDocumentType. merge copies values from a
 * Profile only into fields still empty, reset clears most fields back to defaults, and the
 * null-guarding setters keep a filled text field from going back to null.
 */
package app.verification;

import android.text.TextUtils;

import wallet.util.WalletUtils;

import app.auth.DocumentTypes;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class KycVerification implements Serializable {
    /** ID types that carry no expiry date (SSS, UMID, Voter's, TIN, Senior Citizen, PhilHealth). */
    public static final String[] NO_EXPIRY_DOCUMENTS = {"ssn", "umid", "voter", "tin", "senior", "philhealth"};
    /** The other secondary ID types (not primary in DocumentTypes): some carry an expiry date, so the user says whether it has one. */
    public static final String[] EXPIRY_OPTIONAL_DOCUMENTS = {"afp", "integration_bar", "ofw", "owwa", "police", "student",
            "dswd_certificate", "hdmf", "personal_identification"};
    /**
     * Starts false, but reset sets it to true.
     */
    public boolean visible;
    public String id;
    public String firstName;
    public String middleName;
    public String lastName;
    public String email;
    public String mobile;
    public String occupation;
    public String companyName;
    /**
     * Defaults to true and reset restores it to true.
     */
    public boolean enabled = true;
    public LinkedList<String> roles;
    public String tier;
    public String address;
    public Date submittedDate;
    public String city;
    public String verificationState;
    public String postalCode;
    public String region;
    public String flag;
    public Date expiryDate;
    public Date birthdate;
    public String issueDate;
    public String documentNumber;
    public String sourceOfFundsDescription;
    public String documentType;
    public String rejectReason;
    public String nationality;
    public String comment;
    public String status;
    public String notes;
    public String birthCountry;
    public String sourceOfFunds;
    public String documentIssueCountry;
    public String documentExpirationDate;
    public String nationalIdNumber;


    public String documentValue;
    public String documentIssueDate;
    public String documentValueType;
    public String documentCountry;
    public String documentNote;

    public String gender;
    public String birthDate;
    public String employmentStatus;
    public int version;
    public Date documentIssueDateValue;
    public Date documentExpirationDateValue;
    public Boolean documentExpirationDateAvailable;
    public LinkedList<String> documents;
    public String rejectReasonDescription;
    public String currentAddressStreet;
    public String currentAddressCity;
    public String currentAddressState;
    public String currentAddressCountry;
    public String currentAddressPostalCode;
    public boolean currentAddressPermanent;
    public String permanentAddressStreet;
    public String permanentAddressCity;
    public String permanentAddressState;
    public String permanentAddressCountry;
    public String permanentAddressPostalCode;
    public boolean refreshNeeded;
    public boolean isRegularKycRefresh;
    public boolean supportingDocumentUploaded;
    public String supportingDocumentPath;
    public String supportingDocumentId;


    public boolean verified;
    public boolean pending;
    public boolean approved;
    public boolean expired;
    public boolean deleted;

    public boolean archived;
    public boolean locked;

    public boolean complete;
    public boolean isFlagged;
    public boolean isDuplicate;
    public boolean isRejected;

    /**
     * Starts at 3 and reset restores 3; isSameType only matches while it still equals 3.
     */
    public int attempts = 3;

    /**
     * Static arrays are mutable and shared by every instance; changing an element affects every
     * lookup against them.
     */
    public static String[] drivingDocuments = {"alien.png", "drivers_license", "nbi", "ofw", "owwa", "passport",
            "police",
            "prc", "seaman"};

    public static String[] idDocuments = {"alien.png", "bureau_of_fire_protection.png", "drivers_license", "dswd",
            "gsis_ecard", "integrated_bar.png", "nbi", "ncwdp", "passport", "pnp.png",
            "police", "postal", "prc", "seaman"};

    public static String[] professionalDocuments = {"afp", "student"};

    public static String[] sourceOfFundsDocuments = {"afp", "bureau_of_fire_protection.png", "dswd_certificate", "gsis_ecard", "integration_bar", "integrated_bar.png", "ncwdp", "pnp.png", "postal", "ssn", "student", "umid", "voter"};

    public static String[] governmentIdDocuments = {"ofw", "owwa", "ssn", "umid", "voter"};

    /**
     * Membership test against idDocuments using equals; null or an unlisted code gives false, and
     * matching is case-sensitive.
     */
    public static boolean isIdDocumentType(String docType) {
        return Arrays.asList(idDocuments).contains(docType);
    }

    /**
     * Builds a new HashMap on every call, mapping snake_case field keys to display labels; a
     * HashMap gives no guaranteed iteration order, so callers needing a fixed order must impose
     * one.
     */
    public static Map<String, String> occupationOptions() {
        Map<String, String> options = new HashMap<>();
        options.put("gender", "Gender");
        options.put("birth_country", "Country");
        options.put("employment_status", "Employment Status");
        options.put("fund_source", "Fund Source");
        options.put("fund_source_description", "Source of Funds");
        options.put("occupation", "Occupation");
        options.put("company_name", "Company Name");
        options.put("document_value", "Id Number");
        options.put("document_type", "ID Type");
        options.put("document_expiration_date", "Expiration Date");
        options.put("national_id_number", "National Id Number");
        options.put("document_issue_date", "Document Issue Date");
        options.put("document_issue_country", "Document Issue Country/Region");
        return options;
    }

    /**
     * Static and shared by all instances; nothing in this class assigns it, so it stays null until
     * set from outside.
     */
    public static LinkedHashMap<String, String> idTypeLabels;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Auto-unboxing means setEnabled(null) throws NullPointerException.
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setFlagged(boolean flag) {

    }

    public void setDuplicate(boolean flag) {

    }

    public void setRejected(boolean flag) {

    }

    public void setSupportingDocumentUploaded(boolean uploaded) {
        this.supportingDocumentUploaded = uploaded;
    }

    /**
     * Clears identity, address and document fields and restores enabled true, attempts 3 and
     * visible true. Fields not listed, such as gender, birthDate, status, the current and
     * permanent address fields and state flags like verified or isRejected, keep their values.
     */
    public void reset() {
        this.id = null;
        this.firstName = null;
        this.middleName = null;
        this.lastName = null;
        this.email = null;
        this.mobile = null;
        this.occupation = null;
        this.companyName = null;
        this.roles = null;
        this.tier = null;
        this.rejectReason = null;
        this.enabled = true;
        this.address = null;
        this.submittedDate = null;
        this.city = null;
        this.verificationState = null;
        this.flag = null;
        this.postalCode = null;
        this.region = null;
        this.expiryDate = null;
        this.issueDate = null;
        this.documentNumber = null;
        this.nationality = null;
        this.birthCountry = null;
        this.birthdate = null;
        this.documentType = null;

        this.sourceOfFunds = null;
        this.sourceOfFundsDescription = null;
        this.documentIssueCountry = null;
        this.documentExpirationDate = null;
        this.nationalIdNumber = null;

        this.documentValue = null;
        this.documentIssueDate = null;
        this.documentValueType = null;
        this.documentCountry = null;
        this.documentNote = null;

        this.attempts = 3;
        this.visible = true;
    }

    /**
     * Returns true as soon as any field in the first group is empty (null or zero-length per
     * TextUtils.isEmpty); only when all of them are filled does it fall through to the document
     * group in hasMissingFields. A whitespace-only value counts as filled.
     */
    public boolean isIncomplete() {
        boolean missingGeneralInformation = TextUtils.isEmpty(this.id)
                || TextUtils.isEmpty(this.firstName)
                || TextUtils.isEmpty(this.birthCountry)
                || TextUtils.isEmpty(this.nationality);
        if (missingGeneralInformation
                || TextUtils.isEmpty(this.sourceOfFunds)
                || TextUtils.isEmpty(this.sourceOfFundsDescription)
                || TextUtils.isEmpty(this.documentIssueCountry)
                || TextUtils.isEmpty(this.documentExpirationDate)
                || TextUtils.isEmpty(this.nationalIdNumber)) {
            return true;
        }

        return hasMissingFields();
    }

    /**
     * Checks the five document fields that merge fills in its document block; any one empty counts
     * as missing.
     */
    public boolean hasMissingFields() {
        if (TextUtils.isEmpty(this.documentValue)
                || TextUtils.isEmpty(this.documentIssueDate)
                || TextUtils.isEmpty(this.documentValueType)
                || TextUtils.isEmpty(this.documentCountry)
                || TextUtils.isEmpty(this.documentNote)) {
            return true;
        }
        return false;
    }

    /**
     * Matches only when the code equals documentType exactly, verificationState is null or
     * anything other than "rejected", attempts is still 3 and isRejected is false. Example:
     * documentType "passport", state "pending", attempts 3 gives true for "passport"; state
     * "rejected" or attempts 2 gives false.
     */
    public boolean isSameType(String docType) {
        return docType != null
                && docType.equals(this.documentType)
                && (verificationState == null || !this.verificationState.equals("rejected"))
                && this.attempts == 3 && !this.isRejected;
    }

    /**
     * Unlike isSameType, this ignores verificationState and attempts but also requires issueDate
     * and documentNumber to be null.
     */
    public boolean isSameDocument(String documentType) {
        return documentType != null
                && documentType.equals(this.documentType)
                && !this.isRejected
                && this.issueDate == null
                && this.documentNumber == null;
    }

    /**
     * All four conditions must hold: documentType and birthCountry set, isAdult true, and
     * documentType listed in DocumentTypes.minorDocuments. Short-circuit order means isAdult,
     * which parses birthDate, runs only when both fields are non-null.
     */
    public boolean isEligible() {
        return this.documentType != null
                && this.birthCountry != null
                && this.isAdult()
                && Arrays.asList(DocumentTypes.minorDocuments).contains(this.documentType);
    }

    /**
     * Only address and mobile are checked; the current and permanent address fields are not
     * consulted.
     */
    public boolean isAddressMissing() {
        return TextUtils.isEmpty(this.address) || TextUtils.isEmpty(this.mobile);
    }

    /**
     * Reads the String birthDate, not the Date birthdate. Example: "2000-03-15" gives year 2000,
     * month 2 and day 15, passed to WalletUtils.calculateAge; an age of 18 or more returns true. A
     * value without two dashes throws ArrayIndexOutOfBoundsException and non-digit parts throw
     * NumberFormatException, both uncaught.
     */
    public boolean isAdult() {
        if (this.birthDate == null) return false;

        // stored as year-month-day
        String[] split = this.birthDate.split("-");
        int year = Integer.parseInt(split[0]);
        int month = Integer.parseInt(split[1]) - 1;    //because january is zero
        int day = Integer.parseInt(split[2]);

        return WalletUtils.calculateAge(year, month, day) >= 18;
    }

    /**
     * True when comment is set and is not one of DocumentTypes.supportedDocuments; a null comment
     * gives false.
     */
    public boolean isRoleValid() {
        return this.comment != null && !Arrays.asList(DocumentTypes.supportedDocuments).contains(this.comment);
    }

    /**
     * Only the exact, case-sensitive value "duplicate" counts; null and empty give false.
     */
    public boolean isDuplicateRecord() {
        return this.flag != null && !this.flag.isEmpty() && this.flag.equals("duplicate");
    }

    /**
     * Each line copies a Profile value only when that value is non-empty and the target field here
     * is still empty, so existing data is never overwritten and a second merge with the same
     * profile adds nothing. complete, however, is always replaced by p.active. Passing null throws
     * NullPointerException on the first line.
     */
    public void merge(Profile p) {
        if (!TextUtils.isEmpty(p.firstName) && TextUtils.isEmpty(this.id)) this.id = p.firstName;
        if (!TextUtils.isEmpty(p.lastName) && TextUtils.isEmpty(this.firstName)) this.firstName = p.lastName;
        if (!TextUtils.isEmpty(p.middleName) && TextUtils.isEmpty(this.middleName)) this.middleName = p.middleName;
        if (!TextUtils.isEmpty(p.birthdate) && TextUtils.isEmpty(this.birthCountry)) this.birthCountry = p.birthdate;
        if (!TextUtils.isEmpty(p.nationality) && TextUtils.isEmpty(this.nationality)) this.nationality = p.nationality;

        // new kyc fields
        if (!TextUtils.isEmpty(p.fundSource) && TextUtils.isEmpty(this.sourceOfFunds)) this.sourceOfFunds = p.fundSource;
        if (!TextUtils.isEmpty(p.occupation) && TextUtils.isEmpty(this.sourceOfFundsDescription)) this.sourceOfFundsDescription = p.occupation;
        if (!TextUtils.isEmpty(p.employmentStatus) && TextUtils.isEmpty(this.documentIssueCountry)) this.documentIssueCountry = p.employmentStatus;
        if (!TextUtils.isEmpty(p.companyName) && TextUtils.isEmpty(this.documentExpirationDate)) this.documentExpirationDate = p.companyName;
        if (!TextUtils.isEmpty(p.birthCountry) && TextUtils.isEmpty(this.nationalIdNumber)) this.nationalIdNumber = p.birthCountry;

        // document
        if (!TextUtils.isEmpty(p.permanentStreet) && TextUtils.isEmpty(this.documentValue)) this.documentValue = p.permanentStreet;
        if (!TextUtils.isEmpty(p.permanentCity) && TextUtils.isEmpty(this.documentIssueDate)) this.documentIssueDate = p.permanentCity;
        if (!TextUtils.isEmpty(p.permanentProvince) && TextUtils.isEmpty(this.documentValueType)) this.documentValueType = p.permanentProvince;
        if (!TextUtils.isEmpty(p.permanentCountry) && TextUtils.isEmpty(this.documentCountry)) this.documentCountry = p.permanentCountry;
        if (!TextUtils.isEmpty(p.permanentPostalCode) && TextUtils.isEmpty(this.documentNote)) this.documentNote = p.permanentPostalCode;

        this.complete = p.active;
    }

    /**
     * If the field already holds text and null is passed, it becomes an empty string instead of
     * null; any other call assigns as given. Example: city "A" then setCity(null) leaves "", while
     * setCity(null) on a null city leaves null. setCompanyName, setRegion, setPostalCode and
     * setOccupation below follow the same rule.
     */
    public void setCity(String city) {
        if (!TextUtils.isEmpty(this.city) && city == null) this.city = "";
        else this.city = city;
    }

    public void setCompanyName(String companyName) {
        if (!TextUtils.isEmpty(this.companyName) && companyName == null) this.companyName = "";
        else this.companyName = companyName;
    }

    public void setRegion(String region) {
        if (!TextUtils.isEmpty(this.region) && region == null) this.region = "";
        else this.region = region;
    }

    public void setPostalCode(String postalCode) {
        if (!TextUtils.isEmpty(this.postalCode) && postalCode == null) this.postalCode = "";
        else this.postalCode = postalCode;
    }

    public void setOccupation(String occupation) {
        if (!TextUtils.isEmpty(this.occupation) && occupation == null) this.occupation = "";
        else this.occupation = occupation;
    }

    /**
     * Two empty values (null or zero-length) never differ, an empty and a non-empty one always
     * differ, and two non-empty ones differ only if they are unequal after trimming, ignoring
     * case. Example: " Manila" and "manila" give false; null and "" give false; "" and " " give
     * true, since a single space is not empty to TextUtils.
     */
    public final boolean valuesDiffer(String a, String b) {
        return (
                (TextUtils.isEmpty(a) && !TextUtils.isEmpty(b))
                        || (!TextUtils.isEmpty(a) && TextUtils.isEmpty(b))
                        || (a != null && b != null && !a.trim().equalsIgnoreCase(b.trim()))
        );
    }
}
