/*
 * Converts between IdVerificationDto and KycVerification in both directions. map creates an empty
 * KycVerification and passes it to fillIdVerification. fillIdVerification copies each DTO field
 * only when it holds a value, so calling it on an existing record merges server data without
 * wiping fields the server left blank. Along the way three dates are parsed by parseDate with
 * their raw text also kept, the status may be rewritten to "needs_update", and the document list
 * is rebuilt on every fill. toDto builds a fresh DTO, using isEmptyValue for most text fields but
 * writing version and most Boolean fields unconditionally.
 */
package app.kyc.mapping

import android.text.TextUtils
import app.base.Mapper
import app.verification.KycVerification
import com.braletix.coinsapp.kyc.data.network.AddressVerificationDto
import com.braletix.coinsapp.kyc.data.network.IdVerificationDto
import java.util.Calendar
import java.util.Date
import java.util.LinkedList

class IdVerificationMapper : Mapper<IdVerificationDto, KycVerification>() {

    override fun map(idVerificationDto: IdVerificationDto): KycVerification {

        val idVerification = KycVerification()

        return fillIdVerification(idVerificationDto, idVerification)
    }

    // parts are year, month and day
    fun parseDate(parts: List<String>) : Date {
        val birthdate = Calendar.getInstance()
        // The month is the text minus one because Calendar counts months from zero:
        // ["2025","01","31"] gives 31 January 2025. The calendar is lenient by default, so
        // "2025-13-01" rolls over to January 2026 instead of failing, and the time of day stays at
        // the moment of the call. Fewer than three entries throws IndexOutOfBoundsException and
        // non-digit text throws NumberFormatException, and both propagate out of map.
        birthdate.set(Integer.parseInt(parts.get(0)), Integer.parseInt(parts.get(1)) - 1, Integer.parseInt(parts.get(2)))
        return birthdate.getTime()
    }

    /**
     * Returns the same KycVerification it was given. Text fields pass through isEmptyValue and
     * nullable Booleans are copied only when non-null, so a blank server value never clears a
     * field, but the documents list is always replaced. A date that fails to parse stops the fill
     * part way, with the earlier fields already written.
     */
    fun fillIdVerification(idVerificationDto: IdVerificationDto, identityVerification: KycVerification) : KycVerification {

        if (!isEmptyValue(idVerificationDto.firstName)) identityVerification.firstName = idVerificationDto.firstName
        if (!isEmptyValue(idVerificationDto.middleName)) identityVerification.middleName = idVerificationDto.middleName
        if (!isEmptyValue(idVerificationDto.lastName)) identityVerification.lastName = idVerificationDto.lastName
        if (!isEmptyValue(idVerificationDto.gender)) identityVerification.gender = idVerificationDto.gender

        if (!isEmptyValue(idVerificationDto.birthDate)) {
            // The parsed Date and the original text go to two properties, birthdate and birthDate,
            // whose names differ only in case.
            identityVerification.birthdate = parseDate(idVerificationDto.birthDate!!.split("-"))
            identityVerification.birthDate = idVerificationDto.birthDate
        }

        if (!isEmptyValue(idVerificationDto.birthCountry)) identityVerification.birthCountry = idVerificationDto.birthCountry
        if (!isEmptyValue(idVerificationDto.nationality)) identityVerification.nationality = idVerificationDto.nationality
        if (!isEmptyValue(idVerificationDto.employmentStatus)) identityVerification.employmentStatus = idVerificationDto.employmentStatus

        // A null version leaves the record's previous version; otherwise the value is converted
        // with toInt.
        idVerificationDto.version?.let { identityVerification.version = it.toInt() }
        idVerificationDto.isExpired?.let { identityVerification.expired = it }

        if (!isEmptyValue(idVerificationDto.nationalIdNumber)) identityVerification.nationalIdNumber = idVerificationDto.nationalIdNumber
        if (!isEmptyValue(idVerificationDto.nationalIdNumber)) identityVerification.nationalIdNumber = idVerificationDto.nationalIdNumber
        if (!isEmptyValue(idVerificationDto.documentIssueCountry)) identityVerification.documentIssueCountry = idVerificationDto.documentIssueCountry
        // Also where the ID screens and toDto keep the country of issue, so isSameDocument sees it held.
        if (!isEmptyValue(idVerificationDto.documentIssueCountry)) identityVerification.documentNumber = idVerificationDto.documentIssueCountry

        if (!isEmptyValue(idVerificationDto.documentIssueDate)) {
            // This follows the same Date-plus-text pattern as the birth date, and the expiration
            // date below does the same.
            identityVerification.documentIssueDateValue = parseDate(idVerificationDto.documentIssueDate!!.split("-"))
            identityVerification.documentIssueDate = idVerificationDto.documentIssueDate
        }

        if (!isEmptyValue(idVerificationDto.companyName)) {
            identityVerification.setCompanyName(idVerificationDto.companyName)
        }
        if (!isEmptyValue(idVerificationDto.occupation)) {
            identityVerification.setOccupation(idVerificationDto.occupation)
        }
        if (!isEmptyValue(idVerificationDto.fundSource)) {
            identityVerification.sourceOfFunds = idVerificationDto.fundSource
        }
        if (!isEmptyValue(idVerificationDto.fundSourceDescription)) {
            identityVerification.sourceOfFundsDescription = idVerificationDto.fundSourceDescription
        }

        if (!isEmptyValue(idVerificationDto.documentType)) identityVerification.documentType = idVerificationDto.documentType
        if (!isEmptyValue(idVerificationDto.documentValue)) identityVerification.documentValue = idVerificationDto.documentValue

        if (!isEmptyValue(idVerificationDto.documentExpirationDate)) {
            identityVerification.documentExpirationDateValue = parseDate(idVerificationDto.documentExpirationDate!!.split("-"))
            identityVerification.documentExpirationDate = idVerificationDto.documentExpirationDate
        }

        idVerificationDto.isDocumentExpirationDateAvailable?.let { identityVerification.documentExpirationDateAvailable = it }

        if (!isEmptyValue(idVerificationDto.status)) {
            identityVerification.status = idVerificationDto.status
            // A true needsUpdate overrides the sent status, so status "approved" with needsUpdate
            // true is stored as "needs_update". needsUpdate is only checked when a status is
            // present, so without a status both status and verificationState keep their old
            // values.
            if (idVerificationDto.needsUpdate != null && idVerificationDto.needsUpdate!!) {
                identityVerification.status = "needs_update"
            }
            // the record's state, which the screens read (VerificationActivity.navigateTo, the draft check)
            identityVerification.verificationState = identityVerification.status
        }

        // The list is rebuilt on each call, so a DTO with no documents leaves the record with an
        // empty list, not its previous one. Only each document's image URL is kept, in the order
        // the server sent them.
        val documentList: LinkedList<String> = LinkedList()

        if (idVerificationDto.documents != null) {
            idVerificationDto.documents?.forEach { document ->
                documentList.add(document.documentImageUrl)
            }
        }

        identityVerification.documents = documentList

        // the ID number, where the ID screens and toDto keep it (the review's reason stays out of the field)
        if (!isEmptyValue(idVerificationDto.documentValue)) identityVerification.rejectReason = idVerificationDto.documentValue
        if (!isEmptyValue(idVerificationDto.rejectReasonDescription)) identityVerification.rejectReasonDescription = idVerificationDto.rejectReasonDescription

        if (!isEmptyValue(idVerificationDto.currentAddressStreet)) identityVerification.currentAddressStreet = idVerificationDto.currentAddressStreet
        if (!isEmptyValue(idVerificationDto.currentAddressCity)) identityVerification.currentAddressCity = idVerificationDto.currentAddressCity
        if (!isEmptyValue(idVerificationDto.currentAddressState)) identityVerification.currentAddressState = idVerificationDto.currentAddressState
        if (!isEmptyValue(idVerificationDto.currentAddressCountry)) identityVerification.currentAddressCountry = idVerificationDto.currentAddressCountry
        if (!isEmptyValue(idVerificationDto.currentAddressPostalCode)) identityVerification.currentAddressPostalCode = idVerificationDto.currentAddressPostalCode
        // This is copied whenever the server sends it, including false.
        idVerificationDto.isCurrentAddressPermanent?.let { identityVerification.currentAddressPermanent = it }

        if (!isEmptyValue(idVerificationDto.permanentAddressStreet)) identityVerification.permanentAddressStreet = idVerificationDto.permanentAddressStreet
        if (!isEmptyValue(idVerificationDto.permanentAddressCity)) identityVerification.permanentAddressCity = idVerificationDto.permanentAddressCity
        if (!isEmptyValue(idVerificationDto.permanentAddressState)) identityVerification.permanentAddressState = idVerificationDto.permanentAddressState
        if (!isEmptyValue(idVerificationDto.permanentAddressCountry)) identityVerification.permanentAddressCountry = idVerificationDto.permanentAddressCountry
        if (!isEmptyValue(idVerificationDto.permanentAddressPostalCode)) identityVerification.permanentAddressPostalCode = idVerificationDto.permanentAddressPostalCode

        idVerificationDto.isRefreshNeeded?.let { identityVerification.refreshNeeded = it }

        if (!isEmptyValue(idVerificationDto.flag)) {
            // The flag is searched as text, so a flag containing "regular_kyc_refresh", such as
            // "x,regular_kyc_refresh", sets true and any other non-empty flag sets false. An empty
            // flag keeps the current value.
            identityVerification.isRegularKycRefresh = idVerificationDto.flag!!.contains("regular_kyc_refresh")
        }

        return identityVerification
    }

    /**
     * Builds a fresh DTO in which text fields failing isEmptyValue keep the DTO's defaults. The
     * exceptions are companyName, occupation and fundSourceDescription, which are always written,
     * with null turned into "" and no check for the text "null".
     */
    fun toDto(idVerification: KycVerification): IdVerificationDto {
        val idVerificationDto = IdVerificationDto()

        if (!isEmptyValue(idVerification.firstName)) idVerificationDto.firstName = idVerification.firstName
        if (!isEmptyValue(idVerification.middleName)) idVerificationDto.middleName = idVerification.middleName
        if (!isEmptyValue(idVerification.lastName)) idVerificationDto.lastName = idVerification.lastName
        if (!isEmptyValue(idVerification.gender)) idVerificationDto.gender = idVerification.gender
        if (!isEmptyValue(idVerification.birthDate)) idVerificationDto.birthDate = idVerification.birthDate
        if (!isEmptyValue(idVerification.birthCountry)) idVerificationDto.birthCountry = idVerification.birthCountry
        if (!isEmptyValue(idVerification.nationality)) idVerificationDto.nationality = idVerification.nationality
        if (!isEmptyValue(idVerification.employmentStatus)) idVerificationDto.employmentStatus = idVerification.employmentStatus

        // These are written as they stand, with no empty check, so the record's current values,
        // including false, are always sent.
        idVerificationDto.version = idVerification.version
        idVerificationDto.isExpired = idVerification.expired

        if (!isEmptyValue(idVerification.nationalIdNumber)) idVerificationDto.nationalIdNumber = idVerification.nationalIdNumber
        if (!isEmptyValue(idVerification.nationalIdNumber)) idVerificationDto.nationalIdNumber = idVerification.nationalIdNumber
        if (!isEmptyValue(idVerification.documentNumber)) idVerificationDto.documentIssueCountry = idVerification.documentNumber
        if (!isEmptyValue(idVerification.issueDate)) idVerificationDto.documentIssueDate = idVerification.issueDate
        idVerificationDto.companyName = idVerification.companyName.orEmpty()
        idVerificationDto.occupation = idVerification.occupation.orEmpty()
        if (!isEmptyValue(idVerification.sourceOfFunds)) idVerificationDto.fundSource = idVerification.sourceOfFunds
        idVerificationDto.fundSourceDescription = idVerification.sourceOfFundsDescription.orEmpty()
        if (!isEmptyValue(idVerification.documentType)) idVerificationDto.documentType = idVerification.documentType
        if (!isEmptyValue(idVerification.rejectReason)) idVerificationDto.documentValue = idVerification.rejectReason
        if (!isEmptyValue(idVerification.tier)) idVerificationDto.documentExpirationDate = idVerification.tier
        idVerificationDto.isDocumentExpirationDateAvailable = idVerification.enabled
        if (!isEmptyValue(idVerification.status)) idVerificationDto.status = idVerification.status

        val documentsDtoList: LinkedList<AddressVerificationDto.DocumentDto> = LinkedList()
        idVerification.roles?.forEach { documentUrl: String ->
            val documentDto = AddressVerificationDto.DocumentDto()
            documentDto.documentImageUrl = documentUrl
            documentsDtoList.add(documentDto)
        }
        
        // An empty list is sent as null, so the DTO carries documents only when the loop above
        // added at least one.
        idVerificationDto.documents = if(documentsDtoList.isEmpty()) null else documentsDtoList

        if (!isEmptyValue(idVerification.currentAddressStreet)) idVerificationDto.currentAddressStreet = idVerification.currentAddressStreet
        if (!isEmptyValue(idVerification.currentAddressCity)) idVerificationDto.currentAddressCity = idVerification.currentAddressCity
        if (!isEmptyValue(idVerification.currentAddressState)) idVerificationDto.currentAddressState = idVerification.currentAddressState
        if (!isEmptyValue(idVerification.currentAddressCountry)) idVerificationDto.currentAddressCountry = idVerification.currentAddressCountry
        if (!isEmptyValue(idVerification.currentAddressPostalCode)) idVerificationDto.currentAddressPostalCode = idVerification.currentAddressPostalCode
        idVerificationDto.isCurrentAddressPermanent = idVerification.currentAddressPermanent

        if (!isEmptyValue(idVerification.permanentAddressStreet)) idVerificationDto.permanentAddressStreet = idVerification.permanentAddressStreet
        if (!isEmptyValue(idVerification.permanentAddressCity)) idVerificationDto.permanentAddressCity = idVerification.permanentAddressCity
        if (!isEmptyValue(idVerification.permanentAddressState)) idVerificationDto.permanentAddressState = idVerification.permanentAddressState
        if (!isEmptyValue(idVerification.permanentAddressCountry)) idVerificationDto.permanentAddressCountry = idVerification.permanentAddressCountry
        if (!isEmptyValue(idVerification.permanentAddressPostalCode)) idVerificationDto.permanentAddressPostalCode = idVerification.permanentAddressPostalCode

        idVerificationDto.isRefreshNeeded = idVerification.refreshNeeded

        // Only a true value writes the flag, and it is written as exactly "regular_kyc_refresh".
        // On false the flag keeps the DTO's default, and no other flag text is carried back to the
        // server.
        if (idVerification.isRegularKycRefresh) {
            idVerificationDto.flag = "regular_kyc_refresh"
        }

        return idVerificationDto
    }

    /**
     * This is the same rule as in BasicUserInfoMapper: null, "" and the text "null" count as
     * empty, but whitespace does not. It guards most text fields in both directions, so changing
     * it changes both what is sent and what gets overwritten.
     */
    fun isEmptyValue(string: String?) : Boolean {
        return string == null || string == "null" || TextUtils.isEmpty(string)
    }
}
