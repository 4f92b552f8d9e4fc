/*
 * Holds a user's basic personal details, current and permanent addresses and sources of funds,
 * each mapped by Gson to a snake_case JSON key. Every constructor parameter is a nullable var with
 * a null default, so Kotlin generates a no-argument constructor and an instance can be built empty
 * and filled one field at a time. isCurrentAddressPermanent is a nullable Boolean, so an unset
 * answer stays null rather than becoming false.
 */
package com.braletix.coinsapp.kyc.data.network

import app.outlet.network.OutletDataSource
import com.google.gson.annotations.SerializedName

/**
 * The "province" keys fill the properties named State, so renaming either side breaks that
 * mapping; fundSource holds a list of strings.
 */
data class BasicUserInfoDto(
    @SerializedName("first_name")
    var firstName: String? = null,

    @SerializedName("last_name")
    var lastName: String? = null,

    @SerializedName("middle_name")
    var middleName: String? = null,

    @SerializedName("birth_date")
    var birthdate: String? = null,

    var nationality: String? = null,

    @SerializedName("current_address_street")
    var currentAddressStreet: String? = null,

    @SerializedName("current_address_city")
    var currentAddressCity: String? = null,

    @SerializedName("current_address_province")
    var currentAddressState: String? = null,

    @SerializedName("current_address_country")
    var currentAddressCountry: String? = null,

    @SerializedName("current_address_postal_code")
    var currentAddressPostalCode: String? = null,

    @SerializedName("permanent_address_street")
    var permanentAddressStreet: String? = null,

    @SerializedName("permanent_address_city")
    var permanentAddressCity: String? = null,

    @SerializedName("permanent_address_province")
    var permanentAddressState: String? = null,

    @SerializedName("permanent_address_country")
    var permanentAddressCountry: String? = null,

    @SerializedName("permanent_address_postal_code")
    var permanentAddressPostalCode: String? = null,

    @SerializedName("fund_source")
    var fundSource: ArrayList<String>? = null,

    @SerializedName("fund_source_description")
    var fundSourceDescription: String? = null,

    @SerializedName("is_current_address_permanent")
    var isCurrentAddressPermanent: Boolean? = null
): OutletDataSource()
