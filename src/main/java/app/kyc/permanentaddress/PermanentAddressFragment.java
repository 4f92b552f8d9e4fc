/*
 * Holds the permanent address for a KYC screen in an AddressPicker and hands the entered values to
 * the host activity as a map whose keys carry a "permanent_" prefix. It reuses the current-address
 * layout and picker id but sets its own header text. Committed and in-progress values are kept in
 * fields, pushed to the picker at once when it is bound, and replayed in onViewCreated otherwise.
 * The host must implement OnPermanentAddressUpdateListener, taken in onAttach. saveState and
 * restoreState round-trip the values through a Bundle with matching prefixed keys.
 */
package app.kyc.permanentaddress;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import asia.coins.mobile.R;

import app.ui.BaseFragment;
import app.cities.model.City;

import com.braletix.coinsapp.views.viewtools.addresspicker.AddressPicker;
import com.braletix.coinsapp.views.viewtools.editablefieldview.EditableFieldGroup;

import wallet.util.WalletUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.devspark.appmsg.AppMsg;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PermanentAddressFragment.OnPermanentAddressUpdateListener} interface
 * to handle interaction events.
 */
public class PermanentAddressFragment extends BaseFragment {

    public TextView headerView;
    /**
     * Bound in onViewCreated and null until then. save, isValid and submitAddress use it unchecked
     * and need the view to exist.
     */
    public AddressPicker addressPicker;

    /**
     * Set in onAttach and never cleared here; submitAddress calls it without a null check.
     */
    public OnPermanentAddressUpdateListener listener;

    /**
     * Committed address held outside the view so it survives view recreation.
     */
    public String country;
    public String province;
    public String city;
    public String street;
    public String zipCode;

    /**
     * Editing flag and unsaved values from restoreState. onViewCreated applies the flag only in
     * KYC refresher mode.
     */
    public boolean editing;
    public String editingCountry;
    public String editingProvince;
    public String editingCity;
    public String editingStreet;
    public String editingZipCode;

    /**
     * Cities cached until the picker is bound.
     */
    public List<City> cities;

    /**
     * True unless the "kyc_refresher" argument is false. It decides the analytics category, picker
     * editability and whether the editing flag is applied.
     */
    public boolean kycRefresher = true;

    /**
     * Handles the picker's save, cancel and edit actions; save() also calls onSave directly.
     */
    public final EditableFieldGroup.OnGroupUpdateListener groupListener = new EditableFieldGroup.OnGroupUpdateListener() {

        // Logs the save click, then returns the host's answer from submitAddress.
        @Override
        public boolean onSave() {
            WalletUtils.logEvent(getContext(),
                    (kycRefresher) ? "KYC Refresher" : "Address Verification",
                    new Pair<String, String>("type", "Address"),
                    new Pair<String, String>("action", "Permanent Address- User Clicks Save Address"));
            return submitAddress();
        }

        // Commits the edited values, ends editing and always returns true.
        @Override
        public boolean onCancel() {
            addressPicker.commitEditedValues();
            addressPicker.setEditing(false);
            return true;
        }

        // Logs the edit click and always returns true.
        @Override
        public boolean onEdit() {
            WalletUtils.logEvent(getContext(),
                    (kycRefresher) ? "KYC Refresher" : "Address Verification",
                    new Pair<String, String>("type", "Address"),
                    new Pair<String, String>("action", "Permanent Address- User Clicks Edit Address"));
            return true;
        }
    };



    public PermanentAddressFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the committed values, and pushes them now only if the picker exists; otherwise
     * onViewCreated does it.
     */
    public void setAddress(String country, String province, String city, String street, String zipCode) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.street = street;
        this.zipCode = zipCode;

        if (addressPicker != null) {
            // The three location parts are applied together or not at all; one null or empty part,
            // such as a missing province, skips all three. A non-empty street or zip is still
            // applied.
            if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                addressPicker.setAddress(country, province, city);
            }
            if (!TextUtils.isEmpty(street)) addressPicker.setStreet(street);
            if (!TextUtils.isEmpty(zipCode)) addressPicker.setZipCode(zipCode);
        }
    }

    /**
     * Mirrors setAddress for unsaved values, routed to the picker's editing setters.
     */
    public void setEditingAddress(String country, String province, String city, String street, String zipCode) {
        editingCountry = country;
        editingProvince = province;
        editingCity = city;
        editingStreet = street;
        editingZipCode = zipCode;

        if (addressPicker != null) {
            if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                addressPicker.selectCountryWithLocation(country, province, city);
            }
            if (!TextUtils.isEmpty(street)) addressPicker.setStreetEditingValue(street);
            if (!TextUtils.isEmpty(zipCode)) addressPicker.setZipCodeEditingValue(zipCode);
        }
    }

    /**
     * Show alert popup if this field is required and was not filled.
     * @param required
     */
    public void notifyCityRequired(boolean required) {
        // isAdded guards getActivity and getString, which fail on a detached fragment; when it is
        // false or the flag is false, no alert appears.
        if (required && isAdded()) {
            AppMsg.makeText(getActivity(),
                    getString(R.string.kyc_required_city),
                    AppMsg.STYLE_ALERT).show();
        }
    }

    /**
     * Show alert popup if this field is required and was not filled.
     * @param required
     */
    public void notifyCountryRequired(boolean required) {
        if (required && isAdded()) {
            AppMsg.makeText(getActivity(),
                    getString(R.string.kyc_required_country),
                    AppMsg.STYLE_ALERT).show();
        }
    }

    /**
     * Show alert popup if this field is required and was not filled.
     * @param required
     */
    public void notifyStateRequired(boolean required) {
        if (required && isAdded()) {
            AppMsg.makeText(getActivity(),
                    getString(R.string.kyc_required_state),
                    AppMsg.STYLE_ALERT).show();
        }
    }

    /**
     * Show alert popup if this field is required and was not filled.
     * @param required
     */
    public void notifyZipRequired(boolean required) {
        if (required && isAdded()) {
            AppMsg.makeText(getActivity(),
                    getString(R.string.kyc_required_zip),
                    AppMsg.STYLE_ALERT).show();
        }
    }

    /**
     * Show alert popup if this field is required and was not filled.
     * @param required
     */
    public void notifyStreetRequired(boolean required) {
        if (required && isAdded()) {
            AppMsg.makeText(getActivity(),
                    getString(R.string.kyc_required_street),
                    AppMsg.STYLE_ALERT).show();
        }
    }

    /**
     * Same submission path as the picker's save action. refreshGroup runs only when the host
     * returns true.
     */
    public boolean save() {
        if (groupListener.onSave()) {
            addressPicker.refreshGroup();
            return true;
        }
        return false;
    }

    /**
     * Returns the picker's isFilled result and needs the view.
     */
    public boolean isValid() {
        return addressPicker.isFilled();
    }

    /**
     * Send the address to the listener.
     */
    public boolean submitAddress() {

        // Map keys are prefixed "permanent_" to keep them apart from the current-address keys.
        // Country is sent as the code from getCountryCode.
        Map<String, String> params = new HashMap<>();
        params.put("permanent_address_street", addressPicker.getStreetValue(false));
        params.put("permanent_address_city", addressPicker.getCityValue(false));
        params.put("permanent_address_province", addressPicker.getProvinceValue(false));
        params.put("permanent_address_postal_code", addressPicker.getZipCodeValue(false));
        params.put("permanent_address_country", addressPicker.getCountryCode(false));
        // Whatever the host returns is reported back to save() or to the picker.
        return listener.onPermanentAddressSubmit(params);
    }

        @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the fields below across configuration changes; only the view
        // is rebuilt.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the same layout as the current-address screen, so the picker is found under the
        // currentAddressPicker id.
        return inflater.inflate(R.layout.fragment_current_address, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Connect view objects
        headerView = (TextView) view.findViewById(R.id.header);
        addressPicker = (AddressPicker) view.findViewById(R.id.currentAddressPicker);

        // The header text is set unconditionally here, unlike the current-address screen, which
        // chooses it from the argument.
        headerView.setText(getString(R.string.kyc_refresher_permanent_address_header));

        // Fragment manager and listener are wired before any values are pushed in.
        addressPicker.setFragmentManager(getChildFragmentManager());
        addressPicker.setOnGroupUpdateListener(groupListener);

        Bundle args = getArguments();
        // An absent argument leaves kycRefresher unchanged.
        if (args != null && args.containsKey("kyc_refresher")) {
            kycRefresher = args.getBoolean("kyc_refresher");
            // When the argument is false, the picker becomes read-only.
            if (!kycRefresher) addressPicker.setEditable(false);
        }

        // Logs the picker's zip-code event under the active category.
        addressPicker.setEventListener(() -> {
            WalletUtils.logEvent(getContext(),
                    (kycRefresher) ? "KYC Refresher" : "Address Verification",
                    new Pair<>("type", "Address"),
                    new Pair<>("action", "Permanent Address- User Clicks Don’t Know Zip Code"));
        });

        // Replays what the setters stored before the view existed. Committed values go first, then
        // editing values on top, then the city list, all under the same empty-value rules as the
        // setters.
        if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            addressPicker.setAddress(country, province, city);
        }
        if (!TextUtils.isEmpty(street)) addressPicker.setStreet(street);
        if (!TextUtils.isEmpty(zipCode)) addressPicker.setZipCode(zipCode);

        if (!TextUtils.isEmpty(editingCountry) && !TextUtils.isEmpty(editingProvince) && !TextUtils.isEmpty(editingCity)) {
            addressPicker.selectCountryWithLocation(editingCountry, editingProvince, editingCity);
        }
        if (!TextUtils.isEmpty(editingStreet)) addressPicker.setStreetEditingValue(editingStreet);
        if (!TextUtils.isEmpty(editingZipCode)) addressPicker.setZipCodeEditingValue(editingZipCode);
        if (cities != null) addressPicker.setCities(cities);

        // The editing flag reaches the picker only in refresher mode.
        if (kycRefresher) {
            addressPicker.setEditing(editing);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener interface fails at once with ClassCastException.
        if (context instanceof OnPermanentAddressUpdateListener) {
            listener = (OnPermanentAddressUpdateListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement PermanentAddressFragment.OnPermanentAddressUpdateListener");
        }
    }

    /**
     * Reads the prefixed keys saveState writes; a null bundle is ignored, and absent keys give
     * nulls that setAddress skips.
     */
    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            String country = savedState.getString("permanent_address_country");
            String province = savedState.getString("permanent_address_province");
            String city = savedState.getString("permanent_address_city");
            String street = savedState.getString("permanent_address_street");
            String postalCode = savedState.getString("permanent_address_postal_code");
            setAddress(country, province, city, street, postalCode);

            // Defaults to false; temp keys are read only when it is true.
            editing = savedState.getBoolean("permanent_address_editing", false);
            if (editing) {
                country = savedState.getString("permanent_address_country_temp");
                province = savedState.getString("permanent_address_province_temp");
                city = savedState.getString("permanent_address_city_temp");
                street = savedState.getString("permanent_address_street_temp");
                postalCode = savedState.getString("permanent_address_postal_code_temp");
                setEditingAddress(country, province, city, street, postalCode);
            }
        }
    }

    /**
     * Does nothing without a bundle or a bound picker, and returns the bundle either way.
     */
    public Bundle saveState(Bundle outState) {
        if (outState != null && addressPicker != null) {
            outState.putString("permanent_address_street", addressPicker.getStreet());
            outState.putString("permanent_address_city", addressPicker.getCity());
            outState.putString("permanent_address_province", addressPicker.getProvince());
            outState.putString("permanent_address_postal_code", addressPicker.getZipCode());
            outState.putString("permanent_address_country", addressPicker.getCountry());

            // The editing flag written is the picker's isValid result. Temp values from the submit
            // getters are stored only when it is true.
            boolean isEditing = addressPicker.isValid();
            if (isEditing) {
                outState.putString("permanent_address_country_temp", addressPicker.getCountryCode(false));
                outState.putString("permanent_address_city_temp", addressPicker.getCityValue(false));
                outState.putString("permanent_address_province_temp", addressPicker.getProvinceValue(false));
                outState.putString("permanent_address_street_temp", addressPicker.getStreetValue(false));
                outState.putString("permanent_address_postal_code_temp", addressPicker.getZipCodeValue(false));
            }
            outState.putBoolean("permanent_address_editing", isEditing);
        }
        return outState;
    }

    /**
     * An interface for communicating to the container activity when address is submitted.
     */
    public interface OnPermanentAddressUpdateListener {

        /**
         * Called when the save action is triggered.
         * @param params Map of address parameters
         */
        boolean onPermanentAddressSubmit(Map<String, String> params);
    }

    /**
     * Stores the list and forwards it when the picker is bound; otherwise onViewCreated forwards
     * it.
     */
    public void setCities(List<City> cities) {
        this.cities = cities;

        if (addressPicker != null) {
            addressPicker.setCities(cities);
        }
    }
}
