/*
 * Validates and saves the present and permanent address step of a KYC form. submit checks the
 * form's string map and reports each empty field to the AddressView. Only when every checked field
 * is filled does it copy the values onto the KycVerification and pass it to the RequestCallbacks
 * flow, whose listener drives the loading state and the result screen. The sameAsPermanent flag,
 * which populateForm restores from the verification, decides whether the permanent address comes
 * from its own keys or is copied from the present one.
 */
package app.kyc.flow;

import android.text.TextUtils;

import app.auth.ApiErrorResponse;
import app.kyc.userinfo.StringResolver;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;

import asia.coins.mobile.R;

import java.util.Map;

public class AddressPresenter implements FormPresenter {

    public final RequestCallbacks flow;
    public final AddressView view;
    public final StringResolver strings;
    /**
     * True from construction until populateForm overwrites it with currentAddressPermanent. While
     * true, only the present keys are validated, and they fill both address blocks.
     */
    public boolean sameAsPermanent;

    public AddressPresenter(AddressView view, StringResolver strings, RequestCallbacks flow) {
        this.view = view;
        this.flow = flow;
        this.strings = strings;
        this.sameAsPermanent = true;
    }

    @Override
    public void submit(Map<String, String> data, KycVerification verification) {
        boolean isValidAddress = false;
        if (sameAsPermanent) {
            isValidAddress = validatePresentAddress(data);
        } else {
            // Both validators run before their results are combined, instead of short-circuiting
            // with &&, so errors for present and permanent fields appear together in one pass.
            boolean isValidPresent = validatePresentAddress(data);
            boolean isValidPermanent = validatePermanentAddress(data);
            isValidAddress = isValidPresent && isValidPermanent;
        }

        // On failed validation nothing is written to the verification and no request is made; the
        // view already shows the field errors.
        if (isValidAddress) {
            // populateForm reads the present address back from the same currentAddress* fields.
            verification.currentAddressStreet = data.get("address_street");
            verification.currentAddressCity = data.get("address_city");
            verification.currentAddressState = data.get("address_province");
            verification.currentAddressPostalCode = data.get("address_postal_code");
            verification.currentAddressCountry = data.get("address_country");

            // With the flag set, the permanent block repeats the present values, so an
            // address_city of "X" becomes both currentAddressCity and permanentAddressCity.
            if (sameAsPermanent) {
                verification.permanentAddressStreet = data.get("address_street");
                verification.permanentAddressCity = data.get("address_city");
                verification.permanentAddressState = data.get("address_province");
                verification.permanentAddressPostalCode = data.get("address_postal_code");
                verification.permanentAddressCountry = data.get("address_country");
            } else {
                verification.permanentAddressStreet = data.get("address_street_permanent");
                verification.permanentAddressCity = data.get("address_city_permanent");
                verification.permanentAddressState = data.get("address_province_permanent");
                verification.permanentAddressPostalCode = data.get("address_postal_code_permanent");
                verification.permanentAddressCountry = data.get("address_country_permanent");
            }
            // The flag is stored in currentAddressPermanent so populateForm can restore the checkbox state.
            verification.currentAddressPermanent = sameAsPermanent;

            // The listener turns loading on at start and off in both outcomes. Success opens the
            // profile with the verification the flow hands back, and a null error falls back to a
            // fixed message.
            flow.submit(verification, new RequestCallbacks.ErrorListener() {
                @Override
                public void onStart() {
                    view.setLoading(true);
                }

                @Override
                public void onSuccess(KycVerification verification) {
                    view.setLoading(false);
                    view.showProfile(verification);
                }

                @Override
                public void onError(ApiErrorResponse error) {
                    view.setLoading(false);
                    view.showError(error != null ? error.getFirstMessage() : "Whatever server error that is");
                }
            });
        }
    }

    public boolean validatePermanentAddress(Map<String, String> data) {
        // Each permanent key must be non-empty; TextUtils.isEmpty treats a missing key (null) and
        // an empty string alike.
        boolean isValid =
                !TextUtils.isEmpty(data.get("address_street_permanent")) &&
                !TextUtils.isEmpty(data.get("address_city_permanent")) &&
                !TextUtils.isEmpty(data.get("address_province_permanent")) &&
                !TextUtils.isEmpty(data.get("address_postal_code_permanent")) &&
                !TextUtils.isEmpty(data.get("address_country_permanent"));
        // Every empty field is reported, not just the first. The country has no field-level
        // setter, so its message goes through the general showError.
        if (!isValid) {
            if (TextUtils.isEmpty(data.get("address_street_permanent"))) {
                view.showPermanentStreetError(strings.getString(R.string.kyc_required_street));
            }
            if (TextUtils.isEmpty(data.get("address_city_permanent"))) {
                view.showPermanentCityError(strings.getString(R.string.kyc_required_city));
            }
            if (TextUtils.isEmpty(data.get("address_province_permanent"))) {
                view.showPermanentStateError(strings.getString(R.string.kyc_required_state));
            }
            if (TextUtils.isEmpty(data.get("address_postal_code_permanent"))) {
                view.showPermanentZipError(strings.getString(R.string.kyc_required_zip));
            }
            if (TextUtils.isEmpty(data.get("address_country_permanent"))) {
                view.showError(strings.getString(R.string.kyc_required_country));
            }
        }
        return isValid;
    }

    public boolean validatePresentAddress(Map<String, String> data) {
        // Mirrors validatePermanentAddress for the unsuffixed keys. When both validators find the
        // country empty, showError is called twice with the same message.
        boolean isValid =
            !TextUtils.isEmpty(data.get("address_street")) &&
            !TextUtils.isEmpty(data.get("address_city")) &&
            !TextUtils.isEmpty(data.get("address_province")) &&
            !TextUtils.isEmpty(data.get("address_postal_code")) &&
            !TextUtils.isEmpty(data.get("address_country"));
        if (!isValid) {
            if (TextUtils.isEmpty(data.get("address_street"))) {
                view.showPresentStreetError(strings.getString(R.string.kyc_required_street));
            }
            if (TextUtils.isEmpty(data.get("address_city"))) {
                view.showPresentCityError(strings.getString(R.string.kyc_required_city));
            }
            if (TextUtils.isEmpty(data.get("address_province"))) {
                view.showPresentStateError(strings.getString(R.string.kyc_required_state));
            }
            if (TextUtils.isEmpty(data.get("address_postal_code"))) {
                view.showPresentZipError(strings.getString(R.string.kyc_required_zip));
            }
            if (TextUtils.isEmpty(data.get("address_country"))) {
                view.showError(strings.getString(R.string.kyc_required_country));
            }
        }
        return isValid;
    }

    /**
     * Restores sameAsPermanent before anything else, because the permanent-address controls below
     * depend on it.
     */
    public void populateForm(KycVerification v) {
        // present address
        this.sameAsPermanent = v.currentAddressPermanent;
        view.setPresentLocation(v.currentAddressCountry, v.currentAddressState, v.currentAddressCity);
        view.setPresentStreet(v.currentAddressStreet);
        view.setPresentPostalCode(v.currentAddressPostalCode);

        String country = v.currentAddressCountry;
        String village = v.currentAddressState;
        String district = v.currentAddressCity;
        // Only country, state and city decide whether the address counts as complete; street and
        // postal code are not checked here.
        boolean validPresent = (
                country != null && !TextUtils.isEmpty(country) &&
                village != null && !TextUtils.isEmpty(village) &&
                district != null && !TextUtils.isEmpty(district)
        );
        view.setAddressComplete(validPresent);

        // permanent address
        view.setPresentSameAsPermanent(sameAsPermanent);
        // The permanent fields are editable only when the present address is not reused as
        // permanent. They are filled with the stored values either way.
        view.setPermanentAddressEnabled(!sameAsPermanent);
        view.setPermanentLocation(v.permanentAddressCountry, v.permanentAddressState, v.permanentAddressCity);
        view.setPermanentStreet(v.permanentAddressStreet);
        view.setPermanentPostalCode(v.permanentAddressPostalCode);
    }
}
