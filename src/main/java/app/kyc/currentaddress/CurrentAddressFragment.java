/*
 * Holds one current address for a KYC screen, shows it in an AddressPicker and hands the user's
 * entered values to the host activity as a flat map. Committed and in-progress values live in
 * plain fields, so they can be set before the view exists. setAddress, setEditingAddress and
 * setCities push them to the picker at once when it is bound, and onViewCreated replays them
 * otherwise. The host must implement OnCurrentAddressUpdateListener. It is taken in onAttach and
 * receives the map from submitAddress when the picker's save action or save() runs. saveState and
 * restoreState move the same values through a Bundle using matching keys.
 */
package app.kyc.currentaddress;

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
 * {@link CurrentAddressFragment.OnCurrentAddressUpdateListener} interface
 * to handle interaction events.
 */
public class CurrentAddressFragment extends BaseFragment {

    public TextView headerView;
    /**
     * Bound in onViewCreated and null until then. save, isValid and submitAddress use it without a
     * check, so they need the view to exist.
     */
    public AddressPicker addressPicker;

    /**
     * Set from the host context in onAttach and never cleared here; submitAddress calls it without
     * a null check.
     */
    public OnCurrentAddressUpdateListener listener;

    /**
     * Last committed address, kept in fields so it outlives view recreation and can be applied in
     * onViewCreated.
     */
    public String country;
    public String province;
    public String city;
    public String street;
    public String zipCode;

    /**
     * Editing flag and unsaved values restored by restoreState. The flag reaches the picker only
     * when kycRefresher is true.
     */
    public boolean editing;
    public String editingCountry;
    public String editingProvince;
    public String editingCity;
    public String editingStreet;
    public String editingZipCode;

    /**
     * City list cached so it can be handed to the picker once the picker is bound.
     */
    public List<City> cities;

    /**
     * Stays true unless the "kyc_refresher" argument says otherwise. It picks the analytics
     * category, the header text, whether the picker is editable and whether the editing flag is
     * applied.
     */
    public boolean kycRefresher = true;

    /**
     * Receives the picker's save, cancel and edit actions, each returning a boolean to the picker.
     * save() also calls onSave directly.
     */
    public final EditableFieldGroup.OnGroupUpdateListener groupListener = new EditableFieldGroup.OnGroupUpdateListener() {

        // Logs the save click first, then returns whatever the host returns from submitAddress.
        @Override
        public boolean onSave() {
            WalletUtils.logEvent(getContext(),
                    (kycRefresher) ? "KYC Refresher" : "Address Verification",
                    new Pair<String, String>("type", "Address"),
                    new Pair<String, String>("action", "Current Address- User Clicks Save Address"));
            return submitAddress();
        }

        // Commits the edited values and leaves editing mode, and always reports true.
        @Override
        public boolean onCancel() {
            addressPicker.commitEditedValues();
            addressPicker.setEditing(false);
            return true;
        }

        // Only logs the edit click and always returns true.
        @Override
        public boolean onEdit() {
            WalletUtils.logEvent(getContext(),
                    (kycRefresher) ? "KYC Refresher" : "Address Verification",
                    new Pair<String, String>("type", "Address"),
                    new Pair<String, String>("action", "Current Address- User Clicks Edit Address"));
            return true;
        }
    };



    public CurrentAddressFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the committed address and, if the picker is bound, pushes it there. With no picker
     * the values wait for onViewCreated.
     */
    public void setAddress(String country, String province, String city, String street, String zipCode) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.street = street;
        this.zipCode = zipCode;

        if (addressPicker != null) {
            // Country, province and city go to the picker only as a set; if any one is null or
            // empty, none of the three is applied. Street and zip are applied on their own, so
            // country and province with an empty city leaves the location untouched but still sets
            // a non-empty street.
            if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                addressPicker.setAddress(country, province, city);
            }
            if (!TextUtils.isEmpty(street)) addressPicker.setStreet(street);
            if (!TextUtils.isEmpty(zipCode)) addressPicker.setZipCode(zipCode);
        }
    }

    /**
     * Same pattern as setAddress for the in-progress values, which go to the picker's editing
     * setters rather than its committed ones.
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
        // isAdded guards getActivity and getString, which need an attached fragment. A false flag
        // or a detached fragment shows nothing.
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
     * Takes the same path as the picker's own save action. refreshGroup runs only when the host
     * accepted the submission; otherwise the result is false.
     */
    public boolean save() {
        if (groupListener.onSave()) {
            addressPicker.refreshGroup();
            return true;
        }
        return false;
    }

    /**
     * Delegates to the picker's isFilled and needs the view bound.
     */
    public boolean isValid() {
        return addressPicker.isFilled();
    }

    /**
     * Send the address to the listener.
     */
    public boolean submitAddress() {

        // Builds the request map from the picker getters called with false. The country entry uses
        // the country code rather than the name.
        Map<String, String> params = new HashMap<>();
        params.put("address_street", addressPicker.getStreetValue(false));
        params.put("address_city", addressPicker.getCityValue(false));
        params.put("address_province", addressPicker.getProvinceValue(false));
        params.put("address_postal_code", addressPicker.getZipCodeValue(false));
        params.put("address_country", addressPicker.getCountryCode(false));
        // The host's return value becomes the result of save() and of the picker's save action.
        return listener.onCurrentAddressSubmit(params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields across configuration changes while the view is
        // rebuilt, which is why onViewCreated reapplies them.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_current_address, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Connect view objects
        addressPicker = (AddressPicker) view.findViewById(R.id.currentAddressPicker);
        headerView = (TextView) view.findViewById(R.id.header);

        // The picker gets the child fragment manager and the group listener before any values are
        // pushed into it.
        addressPicker.setFragmentManager(getChildFragmentManager());
        addressPicker.setOnGroupUpdateListener(groupListener);

        Bundle args = getArguments();
        // Without the argument, kycRefresher keeps its current value and the header keeps the
        // layout's text.
        if (args != null && args.containsKey("kyc_refresher")) {
            kycRefresher = args.getBoolean("kyc_refresher");
            // Address-verification mode makes the picker read-only.
            if (!kycRefresher) addressPicker.setEditable(false);
            headerView.setText((kycRefresher) ?
                    R.string.kyc_refresher_current_address_header
                    :
                    R.string.address_verif_current_address_header);
        }

        // Logs the picker's zip-code event under the same category as the save and edit actions.
        addressPicker.setEventListener(() -> {
            WalletUtils.logEvent(getContext(),
                    (kycRefresher) ? "KYC Refresher" : "Address Verification",
                    new Pair<>("type", "Address"),
                    new Pair<>("action", "Current Address- User Clicks Don’t Know Zip Code"));
        });

        // Replays values stored by the setters before the view existed, with the same
        // all-or-nothing rule for country, province and city. Committed values go first so the
        // editing values land on top.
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
        // The cached list is applied after the address values.
        if (cities != null) addressPicker.setCities(cities);

        // The restored editing flag is applied only in KYC refresher mode.
        if (kycRefresher) {
            addressPicker.setEditing(editing);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails at once with ClassCastException.
        if (context instanceof OnCurrentAddressUpdateListener) {
            listener = (OnCurrentAddressUpdateListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement CurrentAddressFragment.OnCurrentAddressUpdateListener");
        }
    }

    /**
     * Reads the keys saveState writes; a null bundle does nothing. A missing key yields null,
     * which setAddress skips.
     */
    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            String country = savedState.getString("address_country");
            String province = savedState.getString("address_province");
            String city = savedState.getString("address_city");
            String street = savedState.getString("address_street");
            String postalCode = savedState.getString("address_postal_code");
            setAddress(country, province, city, street, postalCode);

            // The flag defaults to false when absent, and the temp keys are read only when it is
            // true.
            editing = savedState.getBoolean("address_editing", false);
            if (editing) {
                country = savedState.getString("address_country_temp");
                province = savedState.getString("address_province_temp");
                city = savedState.getString("address_city_temp");
                street = savedState.getString("address_street_temp");
                postalCode = savedState.getString("address_postal_code_temp");
                setEditingAddress(country, province, city, street, postalCode);
            }
        }
    }

    /**
     * Writes nothing when the bundle is null or the picker is not bound, and returns the bundle
     * either way.
     */
    public Bundle saveState(Bundle outState) {
        if (outState != null && addressPicker != null) {
            outState.putString("address_street", addressPicker.getStreet());
            outState.putString("address_city", addressPicker.getCity());
            outState.putString("address_province", addressPicker.getProvince());
            outState.putString("address_postal_code", addressPicker.getZipCode());
            outState.putString("address_country", addressPicker.getCountry());

            // The stored editing flag is the picker's isValid result. The temp values come from
            // the same getters submitAddress uses and are written only when the flag is true.
            boolean isEditing = addressPicker.isValid();
            if (isEditing) {
                outState.putString("address_country_temp", addressPicker.getCountryCode(false));
                outState.putString("address_city_temp", addressPicker.getCityValue(false));
                outState.putString("address_province_temp", addressPicker.getProvinceValue(false));
                outState.putString("address_street_temp", addressPicker.getStreetValue(false));
                outState.putString("address_postal_code_temp", addressPicker.getZipCodeValue(false));
            }
            outState.putBoolean("address_editing", isEditing);
        }
        return outState;
    }

    /**
     * An interface for communicating to the container activity when address is submitted.
     */
    public interface OnCurrentAddressUpdateListener {

        /**
         * Called when the save action is triggered.
         * @param params Map of address parameters
         */
        boolean onCurrentAddressSubmit(Map<String, String> params);
    }

    /**
     * Caches the list and passes it to the picker if it is bound; otherwise onViewCreated applies
     * it.
     */
    public void setCities(List<City> cities) {
        this.cities = cities;

        if (addressPicker != null) {
            addressPicker.setCities(cities);
        }
    }
}
