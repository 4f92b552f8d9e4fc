/*
 * Converts between the network BasicUserInfoDto and the app's Profile in both directions. map
 * builds a fresh Profile and hands it to fillUserInfo. fillUserInfo copies only the fields that
 * carry a value, so it can also merge server data into a Profile that already holds values. toDto
 * walks the same pairs of fields backwards, sending each Profile field to the DTO field it was
 * filled from. isEmptyValue is the single test both directions use to decide whether a value is
 * copied.
 */
package app.kyc.mapping

import android.text.TextUtils
import app.base.Mapper
import app.verification.Profile
import com.braletix.coinsapp.kyc.data.network.BasicUserInfoDto
import java.util.Calendar

class BasicUserInfoMapper : Mapper<BasicUserInfoDto, Profile>() {

    override fun map(basicUserInfoDto: BasicUserInfoDto): Profile {

        val basicUserInfo = Profile()

        return fillUserInfo(basicUserInfoDto, basicUserInfo)
    }

    /**
     * Writes into the given Profile and returns that same instance. A DTO field that is null,
     * empty or the literal text "null" leaves the Profile's current value in place instead of
     * clearing it. A malformed birthdate throws out of this method after the name fields have
     * already been copied.
     */
    fun fillUserInfo(basicUserInfoDto: BasicUserInfoDto, basicUserInfo: Profile) : Profile {
        if (!isEmptyValue(basicUserInfoDto.firstName)) basicUserInfo.firstName = basicUserInfoDto.firstName
        if (!isEmptyValue(basicUserInfoDto.middleName)) basicUserInfo.middleName = basicUserInfoDto.middleName
        if (!isEmptyValue(basicUserInfoDto.lastName)) basicUserInfo.lastName = basicUserInfoDto.lastName

        if (!isEmptyValue(basicUserInfoDto.birthdate)) {
            // birthdate is formatted as year-month-day
            val parts = basicUserInfoDto.birthdate!!.split("-")
            val birthdate = Calendar.getInstance()
            // Calendar counts months from zero, so "1990-05-17" becomes year 1990, month index 4
            // (May), day 17. The time of day stays at the moment of the call because only the date
            // fields are set. Fewer than three parts throws IndexOutOfBoundsException, and a part
            // such as "17T00:00" throws NumberFormatException.
            birthdate.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]))
            basicUserInfo.birthDateValue = birthdate.time
            // Both forms are kept: the parsed Date for use in code and the raw year-month-day
            // text, which is what toDto sends back.
            basicUserInfo.birthdate = basicUserInfoDto.birthdate
        }

        if (!isEmptyValue(basicUserInfoDto.nationality)) basicUserInfo.nationality = basicUserInfoDto.nationality

        if (!isEmptyValue(basicUserInfoDto.currentAddressStreet)) basicUserInfo.fundSource = basicUserInfoDto.currentAddressStreet
        if (!isEmptyValue(basicUserInfoDto.currentAddressCity)) basicUserInfo.occupation = basicUserInfoDto.currentAddressCity
        if (!isEmptyValue(basicUserInfoDto.currentAddressState)) basicUserInfo.employmentStatus = basicUserInfoDto.currentAddressState
        if (!isEmptyValue(basicUserInfoDto.currentAddressCountry)) basicUserInfo.companyName = basicUserInfoDto.currentAddressCountry
        if (!isEmptyValue(basicUserInfoDto.currentAddressPostalCode)) basicUserInfo.birthCountry = basicUserInfoDto.currentAddressPostalCode
        // This is a nullable Boolean, so false is copied too; only null keeps the Profile's value.
        basicUserInfoDto.isCurrentAddressPermanent?.let { basicUserInfo.active = it }

        if (!isEmptyValue(basicUserInfoDto.permanentAddressStreet)) basicUserInfo.permanentStreet = basicUserInfoDto.permanentAddressStreet
        if (!isEmptyValue(basicUserInfoDto.permanentAddressCity)) basicUserInfo.permanentCity = basicUserInfoDto.permanentAddressCity
        if (!isEmptyValue(basicUserInfoDto.permanentAddressState)) basicUserInfo.permanentProvince = basicUserInfoDto.permanentAddressState
        if (!isEmptyValue(basicUserInfoDto.permanentAddressCountry)) basicUserInfo.permanentCountry = basicUserInfoDto.permanentAddressCountry
        if (!isEmptyValue(basicUserInfoDto.permanentAddressPostalCode)) basicUserInfo.permanentPostalCode = basicUserInfoDto.permanentAddressPostalCode

        // A null list keeps the old array, while an empty list replaces it with an empty array.
        basicUserInfoDto.fundSource?.let{ basicUserInfo.fundSources = it.toTypedArray() }

        if (!isEmptyValue(basicUserInfoDto.fundSourceDescription)) basicUserInfo.fundSourceDescription = basicUserInfoDto.fundSourceDescription

        return basicUserInfo
    }

    /**
     * Builds a new DTO in which Profile fields failing isEmptyValue are not set and keep
     * BasicUserInfoDto's defaults. birthDateValue is not read; only the birthdate text is sent.
     */
    fun toDto(basicUserInfo: Profile): BasicUserInfoDto {
        val basicUserInfoDto = BasicUserInfoDto()

        if (!isEmptyValue(basicUserInfo.firstName)) basicUserInfoDto.firstName = basicUserInfo.firstName
        if (!isEmptyValue(basicUserInfo.middleName)) basicUserInfoDto.middleName = basicUserInfo.middleName
        if (!isEmptyValue(basicUserInfo.lastName)) basicUserInfoDto.lastName = basicUserInfo.lastName
        if (!isEmptyValue(basicUserInfo.birthdate)) basicUserInfoDto.birthdate = basicUserInfo.birthdate
        if (!isEmptyValue(basicUserInfo.nationality)) basicUserInfoDto.nationality = basicUserInfo.nationality

        if (!isEmptyValue(basicUserInfo.fundSource)) basicUserInfoDto.currentAddressStreet = basicUserInfo.fundSource
        if (!isEmptyValue(basicUserInfo.occupation)) basicUserInfoDto.currentAddressCity = basicUserInfo.occupation
        if (!isEmptyValue(basicUserInfo.employmentStatus)) basicUserInfoDto.currentAddressState = basicUserInfo.employmentStatus
        if (!isEmptyValue(basicUserInfo.companyName)) basicUserInfoDto.currentAddressCountry = basicUserInfo.companyName
        if (!isEmptyValue(basicUserInfo.birthCountry)) basicUserInfoDto.currentAddressPostalCode = basicUserInfo.birthCountry
        // This is copied without a check, unlike the text fields.
        basicUserInfoDto.isCurrentAddressPermanent = basicUserInfo.active

        if (!isEmptyValue(basicUserInfo.permanentStreet)) basicUserInfoDto.permanentAddressStreet = basicUserInfo.permanentStreet
        if (!isEmptyValue(basicUserInfo.permanentCity)) basicUserInfoDto.permanentAddressCity = basicUserInfo.permanentCity
        if (!isEmptyValue(basicUserInfo.permanentProvince)) basicUserInfoDto.permanentAddressState = basicUserInfo.permanentProvince
        if (!isEmptyValue(basicUserInfo.permanentCountry)) basicUserInfoDto.permanentAddressCountry = basicUserInfo.permanentCountry
        if (!isEmptyValue(basicUserInfo.permanentPostalCode)) basicUserInfoDto.permanentAddressPostalCode = basicUserInfo.permanentPostalCode

        // The array is copied into a new ArrayList, so changing the DTO's list leaves the
        // Profile's array untouched.
        basicUserInfo.fundSources?.let{ basicUserInfoDto.fundSource = ArrayList(it.asList()) }

        if (!isEmptyValue(basicUserInfo.fundSourceDescription)) basicUserInfoDto.fundSourceDescription = basicUserInfo.fundSourceDescription

        return basicUserInfoDto
    }

    /**
     * Returns true for null, for "" and for the four-character text "null", so a value such as " "
     * counts as present and is copied. IdVerificationMapper keeps an identical rule, so a change
     * here must be matched there.
     */
    fun isEmptyValue(string: String?) : Boolean {
        return string == null || string == "null" || TextUtils.isEmpty(string)
    }
}
