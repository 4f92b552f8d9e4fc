/*
 * Holds the user's profile values for KYC as public fields with a few plain setters;
 * KycVerification.merge reads it to fill empty fields in a verification record and copies active
 * into that record's complete flag.
 */
package app.verification;

import java.util.Date;

/**
 * Represents the user's profile for KYC verification.
 */
public class Profile implements java.io.Serializable {
    public String firstName;
    public String middleName;
    public String lastName;
    public String birthdate;
    public String email;
    public String address;
    public String city;
    public String region;
    public String postalCode;
    public String fundSource;
    public String occupation;
    public String employmentStatus;
    public String companyName;
    public String birthCountry;
    public String nationality;
    public String status;
    public String[] roles;
    public Date submittedDate;
    public Date birthDateValue;
    public String permanentStreet;
    public String permanentCity;
    public String permanentProvince;
    public String permanentPostalCode;
    public String permanentCountry;
    public String[] fundSources;
    public String fundSourceDescription;
    /**
     * Defaults to true, so a Profile never passed to setActive makes merge mark the record
     * complete.
     */
    public boolean active = true;

    public void setOccupation(String content) {
        this.occupation = content;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setBirthCountry(String birthCountry) {
        this.birthCountry = birthCountry;
    }

    public void setEmploymentStatus(String employmentStatus) {
        this.employmentStatus = employmentStatus;
    }

    public void setFundSource(String fundSource) {
        this.fundSource = fundSource;
    }

    @Override
    public String toString() {
        // Any null part prints as the text "null"; for example first "A", no middle name, last "B"
        // and birthdate "1990-01-02" give "A null B; birthdate: 1990-01-02".
        return String.format("%s %s %s; birthdate: %s", firstName, middleName, lastName, birthdate);
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
