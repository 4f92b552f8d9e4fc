/*
 * Holds one identity-verification record: personal details, employment and fund source, the
 * identity document, review status, a list of attached documents, and current and permanent
 * addresses. Gson maps each property to the JSON key in its SerializedName annotation. Properties
 * without that annotation (gender, nationality, version, occupation, status, documents, flag) use
 * their own names as keys. The class extends OutletDataSource and reuses the document type nested
 * in AddressVerificationDto for its documents list.
 */
package com.braletix.coinsapp.kyc.data.network

import app.outlet.network.OutletDataSource
import com.google.gson.annotations.SerializedName
import java.util.LinkedList

/**
 * Every property is a nullable var that defaults to null. An instance can therefore be built empty
 * and filled field by field, and any key absent from a response is left null, so callers must
 * null-check each value, including the Boolean flags. Both state properties read and write the
 * JSON keys ending in "province", not "state". As a data class, its equality, hashCode and copy
 * cover all of these constructor properties, including the documents list.
 */
data class IdVerificationDto (
    @SerializedName("first_name")
    var firstName : String? = null,
    @SerializedName("last_name")
    var lastName : String? = null,
    @SerializedName("middle_name")
    var middleName : String? = null,
    var gender : String? = null,
    @SerializedName("birth_date")
    var birthDate : String? = null,
    @SerializedName("birth_country")
    var birthCountry : String? = null,
    var nationality : String? = null,
    @SerializedName("employment_status")
    var employmentStatus : String? = null,
    var version : Int? = null,
    @SerializedName("is_expired")
    var isExpired : Boolean? = null,
    @SerializedName("national_id_number")
    var nationalIdNumber : String? = null,
    @SerializedName("document_issue_date")
    var documentIssueDate : String? = null,
    @SerializedName("document_issue_country")
    var documentIssueCountry : String? = null,
    @SerializedName("company_name")
    var companyName : String? = null,
    var occupation : String? = null,
    @SerializedName("fund_source")
    var fundSource : String? = null,
    @SerializedName("fund_source_description")
    var fundSourceDescription : String? = null,

    @SerializedName("document_type")
    var documentType : String? = null,
    @SerializedName("document_value")
    var documentValue : String? = null,
    @SerializedName("document_expiration_date")
    var documentExpirationDate : String? = null,
    @SerializedName("is_document_expiration_date_available")
    var isDocumentExpirationDateAvailable : Boolean? = null,
    var status: String? = null,
    @SerializedName("needs_update")
    var needsUpdate : Boolean? = null,
    var documents: LinkedList<AddressVerificationDto.DocumentDto>? = null,
    @SerializedName("reject_reason")
    var rejectReason : String? = null,
    @SerializedName("reject_reason_description")
    var rejectReasonDescription : String? = null,
    @SerializedName("current_address_street")
    var currentAddressStreet : String? = null,
    @SerializedName("current_address_city")
    var currentAddressCity : String? = null,
    @SerializedName("current_address_province")
    var currentAddressState : String? = null, //-> State / Province
    @SerializedName("current_address_country")
    var currentAddressCountry : String? = null,
    @SerializedName("current_address_postal_code")
    var currentAddressPostalCode : String? = null,
    @SerializedName("is_current_address_permanent")
    var isCurrentAddressPermanent : Boolean? = null,
    @SerializedName("permanent_address_street")
    var permanentAddressStreet : String? = null,
    @SerializedName("permanent_address_city")
    var permanentAddressCity : String? = null,
    @SerializedName("permanent_address_province")
    var permanentAddressState : String? = null,  //-> State / Province
    @SerializedName("permanent_address_country")
    var permanentAddressCountry : String? = null,
    @SerializedName("permanent_address_postal_code")
    var permanentAddressPostalCode : String? = null,

    @SerializedName("is_refresh_needed")
    var isRefreshNeeded : Boolean? = null,
    var flag: String? = null,
    ) : OutletDataSource()
