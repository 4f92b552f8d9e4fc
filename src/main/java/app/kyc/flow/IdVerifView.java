/*
 * Methods a screen implements so an ID document step can show the ID type, number, dates, issuance
 * country, document images and their errors.
 */
package app.kyc.flow;

/**
 * Display contract for the ID verification screens. showMessage takes a message code and
 * selectLicenseStatus a license status position, not text.
 */
public interface IdVerifView extends FormView {

    /**
     * Sets type and expiration together in one call, separately from setIdType and setExpiryText.
     */
    void setIdTypeAndExpiration(String documentType, String expiration);

    /**
     * The boolean error setters only mark a field, while setIdNumberError,
     * setIssuanceCountryError, setIssuanceDateError and setExpiryError carry message text.
     */
    void setSupportingDocError(boolean error);
    void setIssuanceDateText(String text);
    void setReceipt1Error(boolean error);
    void setIssuanceDateVisible(boolean visible);
    void setLicenseStatusVisible(boolean visible);
    void setStudentPermitVisible(boolean visible);
    void setHasExpiry(boolean hasExpiry);
    void setSignatureDocError(boolean error);
    void setReceipt2Error(boolean error);
    void setExpiryDateVisible(boolean visible);

    /**
     * The image setters take the image location as a string.
     */
    void setSupportingDocImage(String imageUrl);
    void setIdType(String documentType);
    void setIdNumberError(String error);
    void setIssuanceCountryError(String error);
    void setIdNumberText(String text);
    void setSupportingDocVisible(boolean visible);
    void setBackIdImage(String imageUrl);
    void setReceipt1Image(String imageUrl);
    void showChangeIdDialog(String previousId);

    void selectIdType(String documentType);
    void setStudentPermitError(boolean error);
    void setNeedsReceipts(boolean needsReceipts);
    void setBackIdVisible(boolean visible);
    void setIssuanceDateError(String error);
    void setLicenseReceiptsVisible(boolean visible);
    void setExpiryError(String error);
    void setReceipt2Image(String imageUrl);
    void setFrontIdImage(String imageUrl);
    void setIssuanceCountry(String code);
    void setStudentPermitImage(String imageUrl);
    void setBackIdError(boolean error);
    void setFrontIdError(boolean error);
    void setExpiryText(String text);

    void clearErrors();
    void selectLicenseStatus(int status);
    void showMessage(int messageCode);

}
