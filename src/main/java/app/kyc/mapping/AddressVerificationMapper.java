/*
 * Converts a network address-verification payload into the app's AddressVerification model. It
 * copies the current address, the permanent address, the document image URLs and the rejection
 * reason. A null payload yields an unfilled model instead of null. When the payload has no nested
 * permanent address, the current address is copied into the permanent fields, so the permanent
 * fields are filled from one source or the other.
 */
package app.kyc.mapping;

import app.account.AddressVerification;

import com.braletix.coinsapp.kyc.data.network.AddressVerificationDto;

public class AddressVerificationMapper {
    public AddressVerification toAddress(AddressVerificationDto dto) {
        AddressVerification verification = new AddressVerification();
        // With a null dto the method skips every copy and returns the fresh, empty
        // AddressVerification.
        if (dto != null) {
            verification.address = dto.getAddress();
            verification.city = dto.getCity();
            verification.postalCode = dto.getPostalCode();
            verification.province = dto.getProvince();
            verification.country = dto.getCountry();
            verification.documentExpirationDate = dto.getDocumentExpirationDate();
            AddressVerificationDto.AddressDto permanent = dto.getPermanentAddress();
            // Without a nested permanent address, the else branch reuses the current address
            // values, so callers see identical current and permanent fields.
            if (permanent != null) {
                verification.permanentCountry = permanent.getCountry();
                verification.permanentAddress = permanent.getAddress();
                verification.permanentCity = permanent.getCity();
                verification.permanentProvince = permanent.getProvince();
                verification.permanentPostalCode = permanent.getPostalCode();
            } else {
                verification.permanentAddress = dto.getAddress();
                verification.permanentCity = dto.getCity();
                verification.permanentPostalCode = dto.getPostalCode();
                verification.permanentProvince = dto.getProvince();
                verification.permanentCountry = dto.getCountry();
            }
            AddressVerificationDto.DocumentDto[] documents = dto.getDocuments();
            // A null or empty array adds nothing. Otherwise each document's image URL is appended
            // to documentUrls in array order, null URLs included.
            if (documents != null && documents.length > 0) {
                for (AddressVerificationDto.DocumentDto documentDto : documents) {
                    String url = documentDto.getDocumentImageUrl();
                    verification.documentUrls.add(url);
                }
            }
            verification.rejectComment = dto.getRejectReason();
        }
        return verification;
    }

}
