/*
 * Holds the state of a multi-step address verification flow, with each piece in its own LiveData:
 * the current and permanent address maps, the chosen document category, uploaded photos and yes/no
 * answers, plus the loaded record in kycAddress. loadAddress fetches the record, splits it into
 * the two address maps and then chains loadCities. saveAddress validates the step on screen,
 * writes the maps and answers back into that same record and submits it. Each remote result is
 * published as a ViewEvent through setState, while field problems are published one at a time
 * through validationState. kycAddress and step must be set before saveAddress or validateStep run.
 */
package app.kyc.addressverif.ui;

import android.app.Application;
import android.text.TextUtils;

import wallet.util.WalletUtils;
import androidx.lifecycle.MutableLiveData;
import androidx.core.util.Pair;

import app.account.AddressVerification;
import app.verification.KycVerification;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.auth.tasks.CacheResetter;
import app.kyc.domain.AddressVerificationRepository;
import app.cities.model.City;
import app.cities.model.CityListTask;
import app.base.task.Result.ErrorResult;
import app.base.task.Result.SuccessResult;
import app.base.task.ResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddressVerificationViewModel extends StateViewModel<AddressVerificationViewModel.ViewEvent> {

    /**
     * Events published through setState; each remote operation (address load, city load, save) has
     * a loading, a success and a failure value, and save has a second failure value for an error
     * on the document expiration date field.
     */
    public enum ViewEvent implements Serializable {
        GET_ADDRESS_VERIF_LOADING,
        GET_ADDRESS_VERIF_SUCCESS,
        GET_ADDRESS_VERIF_FAILED,
        GET_CITIES_LOADING,
        GET_CITIES_SUCCESS,
        GET_CITIES_FAILED,
        SAVE_ADDRESS_VERIF_LOADING,
        SAVE_ADDRESS_VERIF_SUCCESS,
        SAVE_ADDRESS_VERIF_FAILED_EXPIRING_DOC,
        SAVE_ADDRESS_VERIF_FAILED
    }

    /**
     * Most fields come in REQUIRED/OK pairs so a later check can emit OK to clear an earlier
     * error; DOCUMENT_TYPE_REQUIRED, DOCUMENT_SHOW_NAME_REQUIRED and
     * SUPPORTING_DOCUMENT_TYPE_REQUIRED have no OK partner and are never reset in this class.
     */
    public enum ValidationState implements Serializable {
        CURRENT_COUNTRY_REQUIRED,
        CURRENT_COUNTRY_OK,
        CURRENT_PROVINCE_REQUIRED,
        CURRENT_PROVINCE_OK,
        CURRENT_CITY_REQUIRED,
        CURRENT_CITY_OK,
        CURRENT_STREET_REQUIRED,
        CURRENT_STREET_OK,
        CURRENT_ZIP_CODE_REQUIRED,
        CURRENT_ZIP_CODE_OK,
        PERMANENT_COUNTRY_REQUIRED,
        PERMANENT_COUNTRY_OK,
        PERMANENT_PROVINCE_REQUIRED,
        PERMANENT_PROVINCE_OK,
        PERMANENT_CITY_REQUIRED,
        PERMANENT_CITY_OK,
        PERMANENT_STREET_REQUIRED,
        PERMANENT_STREET_OK,
        PERMANENT_ZIP_CODE_REQUIRED,
        PERMANENT_ZIP_CODE_OK,
        DOCUMENT_TYPE_REQUIRED,
        DOCUMENT_URL_REQUIRED,
        DOCUMENT_URL_OK,
        CEDULA_HAS_DRY_SEAL_REQUIRED,
        CEDULA_HAS_DRY_SEAL_OK,
        EXPIRATION_DATE_REQUIRED,
        EXPIRATION_DATE_OK,
        CEDULA_URL_REQUIRED,
        CEDULA_URL_OK,
        DOCUMENT_SHOW_NAME_REQUIRED,
        SUPPORTING_DOCUMENT_TYPE_REQUIRED,
        SUPPORTING_DOCUMENT_URL_REQUIRED,
        SUPPORTING_DOCUMENT_URL_OK
    }

    public final AddressVerificationRepository addressRepository;

    public final CityListTask cityRepository;

    public final CacheResetter submitRepository;

    /**
     * Record loaded by loadAddress or given through setKycAddress; saveAddress overwrites its
     * fields in place and submits that same object, so it must be non-null before any save.
     */
    public AddressVerification kycAddress;

    /**
     * Fallback source for the permanent address in loadAddress; it is read only when that load
     * succeeds, so it must be set beforehand to take effect.
     */
    public KycVerification savedAddress;

    /**
     * Copied into kycAddress.refreshRequested at the start of each save.
     */
    public boolean pendingFlag;

    /**
     * saveAddress treats the value "barangay" specially and calls equals on it, so a category must
     * be chosen before saving.
     */
    public final MutableLiveData<String> addressCategory;

    /**
     * Step key that validateStep switches on; a switch on a null String throws
     * NullPointerException, so setStep must run before validation.
     */
    public final MutableLiveData<String> step;

    /**
     * Keyed "address_*" here and "permanent_address_*" in permanentAddress; loadAddress writes,
     * and the validators and saveAddress read, exactly these keys.
     */
    public final MutableLiveData<Map<String, String>> currentAddress;

    public final MutableLiveData<Map<String, String>> permanentAddress;

    public final MutableLiveData<ArrayList<City>> cities;

    /**
     * Photo pairs here and in cedulaPhoto and supportingDocumentPhoto; only the second element is
     * read, as the URL appended to the submitted document list.
     */
    public final MutableLiveData<Pair<String, String>> frontDocument;

    /**
     * Only the exact string "no" makes the cedula photo required and submitted; any other non-null
     * value counts as yes.
     */
    public final MutableLiveData<String> hasDrySeal;

    public final MutableLiveData<Date> expirationDate;

    public final MutableLiveData<Pair<String, String>> cedulaPhoto;

    /**
     * Only the exact string "no" makes the supporting document type, photo and URL required; any
     * other non-null value counts as yes.
     */
    public final MutableLiveData<String> nameOnDocument;

    public final MutableLiveData<String> supportingDocumentType;

    public final MutableLiveData<Pair<String, String>> supportingDocumentPhoto;

    /**
     * Holds just the latest validation result, so only one field error is published at a time.
     */
    public final MutableLiveData<ValidationState> validationState;

    public AddressVerificationViewModel(
            Application application,
            AddressVerificationRepository addressRepository,
            CityListTask cityRepository,
            CacheResetter submitRepository) {
        super(application);
        this.addressRepository = addressRepository;
        this.cityRepository = cityRepository;
        this.submitRepository = submitRepository;
        // Every LiveData starts with a null value, which the validators treat as not yet answered.
        this.addressCategory = new MutableLiveData<>();
        this.step = new MutableLiveData<>();
        this.currentAddress = new MutableLiveData<>();
        this.permanentAddress = new MutableLiveData<>();
        this.cities = new MutableLiveData<>();
        this.frontDocument = new MutableLiveData<>();
        this.hasDrySeal = new MutableLiveData<>();
        this.cedulaPhoto = new MutableLiveData<>();
        this.expirationDate = new MutableLiveData<>();
        this.nameOnDocument = new MutableLiveData<>();
        this.supportingDocumentType = new MutableLiveData<>();
        this.supportingDocumentPhoto = new MutableLiveData<>();
        this.validationState = new MutableLiveData<>();
    }

    /**
     * Checks the five fields in the order country, province, city, street, zip and reports only
     * the first empty one; addressMap must be non-null. TextUtils.isEmpty counts null and "" as
     * empty but lets " " through. Example: with country and province both empty the result is
     * false with CURRENT_COUNTRY_REQUIRED; once the country is filled, the next call emits
     * CURRENT_COUNTRY_OK, then CURRENT_PROVINCE_REQUIRED.
     */
    public boolean validateCurrentAddress(Map<String, String> addressMap) {
        String country = addressMap.get("address_country");
        String province = addressMap.get("address_province");
        String municipality = addressMap.get("address_city");
        String streetAddress = addressMap.get("address_street");
        String zipCode = addressMap.get("address_postal_code");
        ValidationState validationState = getValidationState().getValue();

        // Reset the state based on their current state first
        if (validationState != null && validationState == ValidationState.CURRENT_COUNTRY_REQUIRED) {
            getValidationState().setValue(ValidationState.CURRENT_COUNTRY_OK);
        } else if (validationState != null && validationState == ValidationState.CURRENT_PROVINCE_REQUIRED) {
            getValidationState().setValue(ValidationState.CURRENT_PROVINCE_OK);
        } else if (validationState != null && validationState == ValidationState.CURRENT_CITY_REQUIRED) {
            getValidationState().setValue(ValidationState.CURRENT_CITY_OK);
        } else if (validationState != null && validationState == ValidationState.CURRENT_STREET_REQUIRED) {
            getValidationState().setValue(ValidationState.CURRENT_STREET_OK);
        } else if (validationState != null && validationState == ValidationState.CURRENT_ZIP_CODE_REQUIRED) {
            getValidationState().setValue(ValidationState.CURRENT_ZIP_CODE_OK);
        }

        if (TextUtils.isEmpty(country)) {
            getValidationState().setValue(ValidationState.CURRENT_COUNTRY_REQUIRED);
            return false;
        } else if (TextUtils.isEmpty(province)) {
            getValidationState().setValue(ValidationState.CURRENT_PROVINCE_REQUIRED);
            return false;
        } else if (TextUtils.isEmpty(municipality)) {
            getValidationState().setValue(ValidationState.CURRENT_CITY_REQUIRED);
            return false;
        } else if (TextUtils.isEmpty(streetAddress)) {
            getValidationState().setValue(ValidationState.CURRENT_STREET_REQUIRED);
            return false;
        } else if (TextUtils.isEmpty(zipCode)) {
            getValidationState().setValue(ValidationState.CURRENT_ZIP_CODE_REQUIRED);
            return false;
        } else {
            return true;
        }
    }

    public void setStep(String step) {
        this.step.setValue(step);
    }

    public AddressVerification getKycAddress() {
        return kycAddress;
    }

    public MutableLiveData<String> getHasDrySeal() {
        return hasDrySeal;
    }

    public MutableLiveData<Pair<String, String>> getCedulaPhoto() {
        return cedulaPhoto;
    }

    /**
     * Publishes GET_CITIES_LOADING and starts the city task; its callbacks call setValue, which
     * LiveData allows only on the main thread, so they depend on the main-thread scheduler passed
     * as the second argument.
     */
    public void loadCities() {
        setState(new AuthState<ViewEvent>(ViewEvent.GET_CITIES_LOADING));
        cityRepository.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<List<City>>() {
            @Override
            public void onSuccess(SuccessResult<List<City>> result) {
                // The cast requires the task to deliver an ArrayList; any other List type throws
                // ClassCastException.
                cities.setValue((ArrayList<City>) result.value);
                // The list is stored before the success event, so observers reacting to
                // GET_CITIES_SUCCESS already find it.
                setState(new AuthState<ViewEvent>(ViewEvent.GET_CITIES_SUCCESS));
            }

            @Override
            public void onError(ErrorResult error) {
                setState(new AuthState<ViewEvent>(ViewEvent.GET_CITIES_FAILED, error.getCode(), error.getMessage()));
            }
        });
    }

    public MutableLiveData<ArrayList<City>> getCities() {
        return cities;
    }

    public MutableLiveData<Map<String, String>> getCurrentAddress() {
        return currentAddress;
    }

    public MutableLiveData<String> getAddressCategory() {
        return addressCategory;
    }

    public MutableLiveData<String> getNameOnDocument() {
        return nameOnDocument;
    }

    public MutableLiveData<Pair<String, String>> getFrontDocument() {
        return frontDocument;
    }

    public MutableLiveData<Date> getExpirationDate() {
        return expirationDate;
    }

    public KycVerification getSavedAddress() {
        return savedAddress;
    }

    public MutableLiveData<Map<String, String>> getPermanentAddress() {
        return permanentAddress;
    }

    public MutableLiveData<String> getStep() {
        return step;
    }

    public MutableLiveData<String> getSupportingDocumentType() {
        return supportingDocumentType;
    }

    public MutableLiveData<Pair<String, String>> getSupportingDocumentPhoto() {
        return supportingDocumentPhoto;
    }

    public MutableLiveData<ValidationState> getValidationState() {
        return validationState;
    }

    /**
     * Fetches the record, keeps it in kycAddress and rebuilds both address maps from it before
     * loading cities.
     */
    public void loadAddress() {
        setState(new AuthState<ViewEvent>(ViewEvent.GET_ADDRESS_VERIF_LOADING));
        addressRepository.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<AddressVerification>() {
            @Override
            public void onSuccess(SuccessResult<AddressVerification> result) {
                kycAddress = result.value;
                // The current map is rebuilt on every success; record fields are copied as they
                // are, so null or empty ones surface later as errors from validateCurrentAddress.
                Map<String, String> currentFields = new HashMap<>();
                currentFields.put("address_street", kycAddress.address);
                currentFields.put("address_city", kycAddress.city);
                currentFields.put("address_province", kycAddress.province);
                currentFields.put("address_postal_code", kycAddress.postalCode);
                currentFields.put("address_country", kycAddress.country);
                currentAddress.setValue(currentFields);
                Map<String, String> permanentFields = new HashMap<>();
                // The record's own permanent address is used only when all five permanent fields
                // are non-empty. Otherwise the fields come from savedAddress, and only when it is
                // set and reports no missing fields; failing both, permanentAddress keeps its
                // previous value, possibly null.
                if (TextUtils.isEmpty(kycAddress.permanentAddress)
                        || TextUtils.isEmpty(kycAddress.permanentCity)
                        || TextUtils.isEmpty(kycAddress.permanentProvince)
                        || TextUtils.isEmpty(kycAddress.permanentCountry)
                        || TextUtils.isEmpty(kycAddress.permanentPostalCode)) {
                    if (savedAddress != null && !savedAddress.hasMissingFields()) {
                        permanentFields.put("permanent_address_street", savedAddress.documentValue);
                        permanentFields.put("permanent_address_city", savedAddress.documentIssueDate);
                        permanentFields.put("permanent_address_province", savedAddress.documentValueType);
                        permanentFields.put("permanent_address_postal_code", savedAddress.documentNote);
                        permanentFields.put("permanent_address_country", savedAddress.documentCountry);
                        permanentAddress.setValue(permanentFields);
                    }
                } else {
                    permanentFields.put("permanent_address_street", kycAddress.permanentAddress);
                    permanentFields.put("permanent_address_city", kycAddress.permanentCity);
                    permanentFields.put("permanent_address_province", kycAddress.permanentProvince);
                    permanentFields.put("permanent_address_postal_code", kycAddress.permanentPostalCode);
                    permanentFields.put("permanent_address_country", kycAddress.permanentCountry);
                    permanentAddress.setValue(permanentFields);
                }
                // Success is published before loadCities starts, so observers see
                // GET_ADDRESS_VERIF_SUCCESS followed at once by GET_CITIES_LOADING; a failed
                // address load never loads cities.
                setState(new AuthState<ViewEvent>(ViewEvent.GET_ADDRESS_VERIF_SUCCESS));
                loadCities();
            }

            @Override
            public void onError(ErrorResult error) {
                setState(new AuthState<ViewEvent>(ViewEvent.GET_ADDRESS_VERIF_FAILED, error.getCode(), error.getMessage()));
            }
        });
    }

    /**
     * Re-runs whichever operation last failed, judged by the current state's status;
     * SAVE_ADDRESS_VERIF_FAILED_EXPIRING_DOC and any non-failure state do nothing. The state must
     * hold a value or this throws NullPointerException.
     */
    public void retryFailedLoad() {
        if (getState().getValue().status.equals(ViewEvent.GET_ADDRESS_VERIF_FAILED)) {
            loadAddress();
        } else if (getState().getValue().status.equals(ViewEvent.GET_CITIES_FAILED)) {
            loadCities();
        } else if (getState().getValue().status.equals(ViewEvent.SAVE_ADDRESS_VERIF_FAILED)) {
            saveAddress();
        }
    }

    /**
     * Validates only the step on screen, then copies every collected value into kycAddress and
     * submits it; when validation fails nothing is sent and validationState says why.
     */
    public void saveAddress() {
        if (validateStep()) {
            kycAddress.refreshRequested = pendingFlag;
            kycAddress.clearDocuments();
            Map<String, String> currentAddressMap = currentAddress.getValue();
            Map<String, String> permanentAddressMap = getPermanentAddress().getValue();
            String addressCategory = this.addressCategory.getValue();
            String hasDrySeal = getHasDrySeal().getValue();
            Date expirationDate = getExpirationDate().getValue();
            String nameOnDocument = getNameOnDocument().getValue();
            // A null map leaves the record's existing values for that address unchanged.
            if (currentAddressMap != null) {
                kycAddress.country = currentAddressMap.get("address_country");
                kycAddress.province = currentAddressMap.get("address_province");
                kycAddress.city = currentAddressMap.get("address_city");
                kycAddress.address = currentAddressMap.get("address_street");
                kycAddress.postalCode = currentAddressMap.get("address_postal_code");
            }
            if (permanentAddressMap != null) {
                kycAddress.permanentCountry = permanentAddressMap.get("permanent_address_country");
                kycAddress.permanentProvince = permanentAddressMap.get("permanent_address_province");
                kycAddress.permanentCity = permanentAddressMap.get("permanent_address_city");
                kycAddress.permanentAddress = permanentAddressMap.get("permanent_address_street");
                kycAddress.permanentPostalCode = permanentAddressMap.get("permanent_address_postal_code");
            }
            // URLs are appended in a fixed order: front document, then the cedula photo for a
            // barangay document without dry seal, then the supporting photo when the name is not
            // on the document. Example: "barangay", dry seal "no", name "no" gives three URLs;
            // another category with name "yes" gives one. Each photo a branch reads must already
            // be set.
            this.kycAddress.documentUrls.add(getFrontDocument().getValue().second);
            // Only the "barangay" category carries an expiration date; every other category has it
            // cleared to null before submission.
            if (addressCategory.equals("barangay")) {
                if (expirationDate != null) {
                    // The pattern gives a four-digit year with zero-padded month and day;
                    // Locale.US keeps the digits ASCII whatever the device locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    this.kycAddress.documentExpirationDate = sdf.format(expirationDate);
                } else {
                    // Without a date the save still goes ahead, leaving the record's earlier
                    // expiration value as it was; the case is only reported.
                    WalletUtils.reportMessage("Address kyc refresher cedula with no expiration date");
                }
                if (hasDrySeal != null && hasDrySeal.equals("no")) {
                    this.kycAddress.documentUrls.add(getCedulaPhoto().getValue().second);
                }
            } else {
                this.kycAddress.documentExpirationDate = null;
            }
            if (nameOnDocument != null && nameOnDocument.equals("no")) {
                this.kycAddress.documentUrls.add(getSupportingDocumentPhoto().getValue().second);
            }
            // The record to submit is handed to the task through its cache field, set just before
            // subscribing.
            submitRepository.cache = kycAddress;
            submitRepository.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(SuccessResult<Boolean> result) {
                    setState(new AuthState<ViewEvent>(ViewEvent.SAVE_ADDRESS_VERIF_SUCCESS));
                }

                @Override
                public void onError(ErrorResult error) {
                    // Only an error with a response whose fieldName is "document_expiration_date"
                    // maps to SAVE_ADDRESS_VERIF_FAILED_EXPIRING_DOC, and the return stops the
                    // generic failure from overwriting it. Everything else, including errors
                    // without a response, becomes SAVE_ADDRESS_VERIF_FAILED, which retryFailedLoad
                    // can resubmit.
                    if (error.hasResponse()) {
                        String errorField = error.response.fieldName;
                        if (errorField != null && errorField
                                .equals("document_expiration_date")) {
                            setState(new AuthState<ViewEvent>(ViewEvent.SAVE_ADDRESS_VERIF_FAILED_EXPIRING_DOC, error.getCode(), error.getMessage()));
                            return;
                        }
                    }
                    setState(new AuthState<ViewEvent>(ViewEvent.SAVE_ADDRESS_VERIF_FAILED, error.getCode(), error.getMessage()));
                }
            });
        }
    }

    /**
     * Returns false and sets validationState when the step's check fails; a step key that matches
     * no case counts as valid. validationState is read once, before any case resets it, so each
     * reset compares against the result of the previous call.
     */
    public boolean validateStep() {
        String addressCategory = this.addressCategory.getValue();
        ValidationState validationState = getValidationState().getValue();

        boolean valid = true;
        switch (step.getValue()) {
            // These maps are filled by loadAddress; until then the validators receive null and
            // throw.
            case "current_address":
                Map<String, String> currentAddress = this.currentAddress.getValue();
                valid = validateCurrentAddress(currentAddress);
                break;
            case "permanent_address":
                Map<String, String> permanentAddress = this.permanentAddress.getValue();
                valid = validatePermanentAddress(permanentAddress);
                break;
            // Only checks that a category was chosen; an earlier DOCUMENT_TYPE_REQUIRED is not
            // reset when the check passes.
            case "select_document":
                if (addressCategory == null) {
                    getValidationState().setValue(ValidationState.DOCUMENT_TYPE_REQUIRED);
                    valid = false;
                }
                break;
            case "upload_document":
                Pair<String, String> frontDocument = getFrontDocument().getValue();
                // A previous missing-upload error is turned into DOCUMENT_URL_OK before the upload
                // is checked again.
                if (validationState != null && validationState == ValidationState.DOCUMENT_URL_REQUIRED) {
                    getValidationState().setValue(ValidationState.DOCUMENT_URL_OK);
                }
                if (frontDocument == null) {
                    getValidationState().setValue(ValidationState.DOCUMENT_URL_REQUIRED);
                    valid = false;
                }
                break;
            case "upload_cedula":
                String hasDrySeal = getHasDrySeal().getValue();
                Date expirationDate = getExpirationDate().getValue();
                Pair<String, String> cedulaPhoto = getCedulaPhoto().getValue();

                // Reset the state based on their current state first
                if (validationState != null && validationState == ValidationState.CEDULA_HAS_DRY_SEAL_REQUIRED) {
                    getValidationState().setValue(ValidationState.CEDULA_HAS_DRY_SEAL_OK);
                } else if (validationState != null && validationState == ValidationState.CEDULA_URL_REQUIRED) {
                    getValidationState().setValue(ValidationState.CEDULA_URL_OK);
                } else if (validationState != null && validationState == ValidationState.EXPIRATION_DATE_REQUIRED) {
                    getValidationState().setValue(ValidationState.EXPIRATION_DATE_OK);
                }
                if (hasDrySeal == null) {
                    getValidationState().setValue(ValidationState.CEDULA_HAS_DRY_SEAL_REQUIRED);
                    valid = false;
                } else if (expirationDate == null) {
                    getValidationState().setValue(ValidationState.EXPIRATION_DATE_REQUIRED);
                    valid = false;
                } else if (hasDrySeal.equals("no") && cedulaPhoto == null) {
                    getValidationState().setValue(ValidationState.CEDULA_URL_REQUIRED);
                    valid = false;
                }
                break;
            case "name_document":
                String nameOnDocument = getNameOnDocument().getValue();
                String supportingDocumentType = getSupportingDocumentType().getValue();
                // The supporting document type is required only when the answer is "no"; neither
                // error in this case is ever reset to OK.
                if (nameOnDocument == null) {
                    getValidationState().setValue(ValidationState.DOCUMENT_SHOW_NAME_REQUIRED);
                    valid = false;
                } else if (nameOnDocument.equals("no") && supportingDocumentType == null) {
                    getValidationState().setValue(ValidationState.SUPPORTING_DOCUMENT_TYPE_REQUIRED);
                    valid = false;
                }
                break;
            case "upload_supporting_document":
                Pair<String, String> supportingDocumentPhoto = getSupportingDocumentPhoto().getValue();
                // Same reset-then-check pattern as the front document upload, for the supporting
                // photo.
                if (validationState != null && validationState == ValidationState.SUPPORTING_DOCUMENT_URL_REQUIRED) {
                    getValidationState().setValue(ValidationState.SUPPORTING_DOCUMENT_URL_OK);
                }
                if (supportingDocumentPhoto == null) {
                    getValidationState().setValue(ValidationState.SUPPORTING_DOCUMENT_URL_REQUIRED);
                    valid = false;
                }
                break;
        }
        return valid;
    }

    /**
     * Same ordered check and reset as validateCurrentAddress, applied to the "permanent_address_*"
     * keys and PERMANENT_* states; addressMap must be non-null.
     */
    public boolean validatePermanentAddress(Map<String, String> addressMap) {
        String country = addressMap.get("permanent_address_country");
        String province = addressMap.get("permanent_address_province");
        String municipality = addressMap.get("permanent_address_city");
        String streetAddress = addressMap.get("permanent_address_street");
        String zipCode = addressMap.get("permanent_address_postal_code");
        ValidationState validationState = getValidationState().getValue();

        // Reset the state based on their current state first
        if (validationState != null && validationState == ValidationState.PERMANENT_COUNTRY_REQUIRED) {
            getValidationState().setValue(ValidationState.PERMANENT_COUNTRY_OK);
        } else if (validationState != null && validationState == ValidationState.PERMANENT_PROVINCE_REQUIRED) {
            getValidationState().setValue(ValidationState.PERMANENT_PROVINCE_OK);
        } else if (validationState != null && validationState == ValidationState.PERMANENT_CITY_REQUIRED) {
            getValidationState().setValue(ValidationState.PERMANENT_CITY_OK);
        } else if (validationState != null && validationState == ValidationState.PERMANENT_STREET_REQUIRED) {
            getValidationState().setValue(ValidationState.PERMANENT_STREET_OK);
        } else if (validationState != null && validationState == ValidationState.PERMANENT_ZIP_CODE_REQUIRED) {
            getValidationState().setValue(ValidationState.PERMANENT_ZIP_CODE_OK);
        }

        if (TextUtils.isEmpty(country)) {
            getValidationState().setValue(ValidationState.PERMANENT_COUNTRY_REQUIRED);
            return false;
        } else if (TextUtils.isEmpty(province)) {
            getValidationState().setValue(ValidationState.PERMANENT_PROVINCE_REQUIRED);
            return false;
        } else if (TextUtils.isEmpty(municipality)) {
            getValidationState().setValue(ValidationState.PERMANENT_CITY_REQUIRED);
            return false;
        } else if (TextUtils.isEmpty(streetAddress)) {
            getValidationState().setValue(ValidationState.PERMANENT_STREET_REQUIRED);
            return false;
        } else if (TextUtils.isEmpty(zipCode)) {
            getValidationState().setValue(ValidationState.PERMANENT_ZIP_CODE_REQUIRED);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Lets the caller supply the record without loadAddress; later saves edit and submit this
     * object.
     */
    public void setKycAddress(AddressVerification kycAddress) {
        this.kycAddress = kycAddress;
    }

    public void setSavedAddress(KycVerification savedAddress) {
        this.savedAddress = savedAddress;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    @Override
    public void onCleared() {
        addressRepository.dispose();
        cityRepository.dispose();
        submitRepository.dispose();
    }
}
