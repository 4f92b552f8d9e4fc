package app.kyc.flow;

/**
 * Display contract for the ID verification screens. showErrorMessage and showMessage take string
 * resource ids, not text. setLoading2 is a separate indicator from the inherited setLoading.
 */
public interface IdVerifView extends FormView {

    void setContactInfo(String email, String mobile);

    void setEnabled(boolean enabled);
    void setDisplayName(String name);
    void setLoading2(boolean loading);
    void setOptIn(boolean enabled);
    void setAgreedToTerms(boolean isChecked);
    void setEmployed(boolean employed);
    void setSelfEmployed(boolean selfIsEmployed);
    void setRetired(boolean retired);
    void setStudent(boolean student);
    void setUnemployed(boolean unemployed);

    void setCompanyName(String companyName);
    void setJobTitle(String jobTitle);
    void setSourceOfFunds(String sourceOfFunds);
    void setSourceName(String value);
    void setOccupation(String occupation);
    void setEditable(boolean editable);
    void setPlaceOfBirth(String placeOfBirth);
    void setIncome(String income);
    void showChangeIdDialog(String previousId);

    void selectIdType(String documentType);
    void setVerified(boolean isVerified);
    void setUploadPending(boolean isUploadPending);
    void setShowForm(boolean show);
    void setTaxId(String value);
    void setDualCitizenship(boolean enabled);
    void setIssuingCountry(String country);
    void setIdNumber(String idNumber);
    void setIdExpiry(String idExpiry);
    void setIssuanceCountry(String code);
    void setEmployerName(String imageUrl);
    void setHasTin(boolean hasTin);
    void setSameAddress(boolean checked);
    void setDocumentPath(String documentPath);

    void clearErrors();
    void showErrorMessage(int msgResId);
    void showMessage(int msgResId);

}
