/*
 * Holds one address-verification record as Gson reads it from JSON. @SerializedName links
 * snake_case keys to camelCase fields, and fields without it are matched by their own name under
 * Gson's default naming. The record carries review outcome fields (status, flag, rejection text),
 * identity numbers and document data. It also has two address shapes: flat fields at the root and
 * a nested permanent_address object read into AddressDto. Attached documents arrive as an array of
 * DocumentDto, each with its own image URL apart from the root document_image_url, and every
 * accessor reads or writes its public field directly.
 */
package com.braletix.coinsapp.kyc.data.network;

import app.outlet.network.OutletDataSource;

import com.google.gson.annotations.SerializedName;

public class AddressVerificationDto extends OutletDataSource {
    /**
     * Primitive int, so a missing id key leaves 0 rather than null; VerificationStatusDto by
     * contrast keeps its id as a String.
     */
    public int id;

    @SerializedName("reject_comment")
    public String rejectComment;

    @SerializedName("reject_comment_content")
    public String rejectCommentContent;

    @SerializedName("reject_reason")
    public String rejectReason;

    public String status;

    @SerializedName("created_at")
    public String createdAt;

    public String flag;

    @SerializedName("source_of_income")
    public String sourceOfIncome;

    @SerializedName("document_image_url")
    public String documentImageUrl;

    @SerializedName("document_expiration_date")
    public String documentExpirationDate;

    @SerializedName("tin_number")
    public String tinNumber;

    @SerializedName("gsis_number")
    public String gsisNumber;

    @SerializedName("sss_number")
    public String sssNumber;

    /**
     * Primitive boolean that stays false when the key is absent, so an absent flag and an explicit
     * false look the same to callers.
     */
    @SerializedName("is_refresh_needed")
    public boolean isRefreshNeeded;

    /**
     * These five fields come from keys at the record's root and are separate from the same-named
     * fields inside permanentAddress; nothing in this class merges or copies one set into the
     * other.
     */
    public String address;

    public String country;

    public String city;

    public String province;

    @SerializedName("postal_code")
    public String postalCode;

    /**
     * Null when the JSON has no permanent_address object.
     */
    @SerializedName("permanent_address")
    public AddressDto permanentAddress;

    /**
     * C-style array declaration, equivalent to DocumentDto[]; it is null, not empty, when the
     * documents key is missing.
     */
    public DocumentDto documents[];

    public int getId() {
        return id;
    }

    public String getRejectComment() {
        return rejectComment;
    }

    public String getRejectCommentContent() {
        return rejectCommentContent;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getFlag() {
        return flag;
    }

    public String getSourceOfIncome() {
        return sourceOfIncome;
    }

    public String getDocumentImageUrl() {
        return documentImageUrl;
    }

    public String getDocumentExpirationDate() {
        return documentExpirationDate;
    }

    public String getTinNumber() {
        return tinNumber;
    }

    public String getGsisNumber() {
        return gsisNumber;
    }

    public String getSssNumber() {
        return sssNumber;
    }

    public boolean isRefreshNeeded() {
        return isRefreshNeeded;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public AddressDto getPermanentAddress() {
        return permanentAddress;
    }

    /**
     * Returns the stored array itself, so changes to its elements show up in this DTO.
     */
    public DocumentDto[] getDocuments() {
        return documents;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRejectComment(String rejectComment) {
        this.rejectComment = rejectComment;
    }

    public void setRejectCommentContent(String rejectCommentContent) {
        this.rejectCommentContent = rejectCommentContent;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setSourceOfIncome(String sourceOfIncome) {
        this.sourceOfIncome = sourceOfIncome;
    }

    public void setDocumentImageUrl(String documentImageUrl) {
        this.documentImageUrl = documentImageUrl;
    }

    public void setDocumentExpirationDate(String documentExpirationDate) {
        this.documentExpirationDate = documentExpirationDate;
    }

    public void setTinNumber(String tinNumber) {
        this.tinNumber = tinNumber;
    }

    public void setGsisNumber(String gsisNumber) {
        this.gsisNumber = gsisNumber;
    }

    public void setSssNumber(String sssNumber) {
        this.sssNumber = sssNumber;
    }

    /**
     * Named setRefreshNeeded to pair with the boolean getter isRefreshNeeded in JavaBean style,
     * and it writes the isRefreshNeeded field.
     */
    public void setRefreshNeeded(boolean refreshNeeded) {
        isRefreshNeeded = refreshNeeded;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setPermanentAddress(AddressDto permanentAddress) {
        this.permanentAddress = permanentAddress;
    }

    public void setDocuments(DocumentDto[] documents) {
        this.documents = documents;
    }

    /**
     * Non-static inner class, so constructing one directly needs an enclosing
     * AddressVerificationDto instance; it repeats the flat address fields for the nested
     * permanent_address object.
     */
    public class AddressDto extends OutletDataSource {
        public String address;

        public String country;

        public String city;

        public String province;

        @SerializedName("postal_code")
        public String postalCode;

        public String getAddress() {
            return address;
        }

        public String getCountry() {
            return country;
        }

        public String getCity() {
            return city;
        }

        public String getProvince() {
            return province;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }
    }

    /**
     * Static nested class, so it can be created on its own; it holds one image URL per attached
     * document.
     */
    public static class DocumentDto extends OutletDataSource {
        @SerializedName("document_image_url")
        public String documentImageUrl;

        public String getDocumentImageUrl() {
            return documentImageUrl;
        }

        public void setDocumentImageUrl(String documentImageUrl) {
            this.documentImageUrl = documentImageUrl;
        }
    }
}
