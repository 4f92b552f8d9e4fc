/*
 * Fills an address form view from a Profile and checks a map of address fields. bind copies
 * profile values into the current and permanent address sections and decides whether the "same as
 * present" option is offered. validate either accepts all five required keys or reports each
 * missing one on the view. sameAsPresent starts true and is replaced by bind.
 */
package app.kyc.userinfo;

import android.text.TextUtils;

import app.network.callback.Callbacks;
import app.verification.Profile;

import java.util.Map;

public class AddressFormPresenter implements AddressContract {

    /**
     * Whether the permanent address matches the current one; bind sets it from user.active and it
     * drives the permanent section's visibility.
     */
    public boolean sameAsPresent;

    public AddressFormView view;

    public StringResolver resources;

    public Callbacks interactor;

    public AddressFormPresenter(AddressFormView view, StringResolver resources, Callbacks interactor) {
        this.view = view;
        this.resources = resources;
        this.interactor = interactor;

        sameAsPresent = true;
    }

    public void bind(Profile user) {
        sameAsPresent = user.active;
        view.fillCurrentAddress(user.companyName, user.employmentStatus, user.occupation);
        view.setCurrentStreet(user.fundSource);
        view.setCurrentZipCode(user.birthCountry);

        // The same-address option is offered only when all three values passed to
        // fillCurrentAddress are non-empty; one blank value hides it.
        if (user.companyName != null &&
                !TextUtils.isEmpty(user.companyName) &&
                user.employmentStatus != null &&
                !TextUtils.isEmpty(user.employmentStatus) &&
                user.occupation != null &&
                !TextUtils.isEmpty(user.occupation)) {
            view.setSameAddressVisible(true);
        } else {
            view.setSameAddressVisible(false);
        }
        view.setSameAddressChecked(sameAsPresent);
        view.setPermanentSectionVisible(!sameAsPresent);

        // Permanent fields are filled even when the section is hidden, so showing it later reveals
        // the stored values.
        view.fillPermanentAddress(user.permanentCountry, user.permanentProvince, user.permanentCity);
        view.setPermanentStreet(user.permanentStreet);
        view.setPermanentZipCode(user.permanentPostalCode);
    }

    /**
     * Returns true at once when all five keys hold non-empty text; otherwise each missing key gets
     * its own message and the result is false. A key absent from the map counts as empty.
     */
    public final boolean validate(Map<String, String> profile) {
        if (!TextUtils.isEmpty(profile.get("address_street")) &&
                !TextUtils.isEmpty(profile.get("address_city")) &&
                !TextUtils.isEmpty(profile.get("address_province")) &&
                !TextUtils.isEmpty(profile.get("address_postal_code")) &&
                !TextUtils.isEmpty(profile.get("address_country"))) {
            return true;
        }

        if (TextUtils.isEmpty(profile.get("address_street"))) {
            view.setCurrentStreetError("Street is required");
        }
        // A missing city and a missing country are reported through showErrorMessage rather than
        // as a field error.
        if (TextUtils.isEmpty(profile.get("address_city")))
        view.showErrorMessage("City is required");

        if (TextUtils.isEmpty(profile.get("address_province")))
        view.setCurrentProvinceError("State is required");

        if (TextUtils.isEmpty(profile.get("address_postal_code")))
        view.setCurrentZipCodeError("Postal code is required");

        if (TextUtils.isEmpty(profile.get("address_country")))
        view.showErrorMessage("Country/Region is required");

        return false;
    }
}
