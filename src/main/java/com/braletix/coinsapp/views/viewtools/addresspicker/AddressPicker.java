/*
 * Builds an address form in which the user picks a country from a searchable dialog. For country
 * codes in citySupportedCodes the user picks one "city, province" entry from a loaded city list;
 * other countries get free-text province and city fields. A progress bar shows and the fields stay
 * hidden until setCities delivers the list. selectedCountry and selectedCity decide which fields
 * updateFieldVisibility, updateCityView and setSelectedCity show, and importantFieldsListener
 * hears whether the location part counts as filled. setFragmentManager must be called before
 * either dialog can open.
 */
package com.braletix.coinsapp.views.viewtools.addresspicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.cities.model.City;
import address.picker.AddressItem;
import address.picker.AddressSelectHandler;
import address.picker.NoneOptionHandler;
import address.picker.dialog.AddressAdapter;
import address.picker.dialog.AddressPickerDialog;
import address.picker.dialog.HighlightAddressAdapter;
import address.picker.dialog.PlainAddressAdapter;
import app.config.AppUtils;
import com.braletix.coinsapp.views.viewtools.editablefieldview.EditableFieldGroup;
import com.braletix.coinsapp.views.viewtools.editablefieldview.EditableFieldView;
import com.hbb20.CountryCodePicker;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddressPicker extends FrameLayout {
    /**
     * Loaded in initViews. Each item's value is the code compared against citySupportedCodes, and
     * its text is the name written into countryView, which getCountryCode maps back to a code.
     */
    public ArrayList<AddressItem<String>> countries = new ArrayList<>();
    /**
     * Filled by setCities with items whose text is "city, province", the format that the getters
     * and commitEditedValues split on.
     */
    public ArrayList<AddressItem<City>> cities = new ArrayList<>();

    /**
     * Country codes that use the city spinner instead of free-text province and city fields;
     * matching is exact and case-sensitive.
     */
    public final List<String> citySupportedCodes = Arrays.asList("PH");
    public AddressItem<String> selectedCountry;

    /**
     * Null means no spinner entry is chosen; updateFieldVisibility resets it whenever a
     * spinner-supported country is applied.
     */
    public AddressItem<City> selectedCity;

    public OnHelpListener eventListener;

    public ImportantFieldsListener importantFieldsListener;

    public ProgressBar progressBar;

    public LinearLayout fieldsContainer;

    public EditableFieldGroup addressGroup;
    public EditableFieldView countryView;
    public TextView countrySpinner;
    public EditableFieldView citySpinnerView;
    public TextView citySpinner;

    public EditableFieldView provinceView;
    public EditText province;

    public EditableFieldView cityView;
    public EditText city;

    public EditableFieldView streetView;
    public EditText street;
    public EditableFieldView zipCodeView;
    public EditText zipCode;
    public TextView zipCodeHelp;

    /**
     * Used to show both dialogs; the click handlers use it without a null check.
     */
    public FragmentManager fragmentManager;

    public AddressPicker(Context context) {
        super(context);
        initViews(null);
    }

    public AddressPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public AddressPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    public AddressPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(attrs);
    }

    /**
     * Runs from every constructor. It looks up the child views before anything uses them, applies
     * the editable attribute, loads countries, wires the click handlers, selects the default
     * country and finally enters the loading state, which setCities later ends.
     */
    public final void initViews(AttributeSet attrs) {
        inflate(getContext(), R.layout.layout_address_picker, this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        fieldsContainer = (LinearLayout) findViewById(R.id.fieldsContainer);
        addressGroup = (EditableFieldGroup) findViewById(R.id.editAddressView);
        countryView = (EditableFieldView) findViewById(R.id.countrySpinnerView);
        countrySpinner = (TextView) findViewById(R.id.countrySpinner);
        citySpinnerView = (EditableFieldView) findViewById(R.id.citySpinnerView);
        citySpinner = (TextView) findViewById(R.id.citySpinner);
        provinceView = (EditableFieldView) findViewById(R.id.provinceView);
        province = (EditText) findViewById(R.id.province);
        cityView = (EditableFieldView) findViewById(R.id.cityView);
        city = (EditText) findViewById(R.id.city);
        streetView = (EditableFieldView) findViewById(R.id.streetView);
        street = (EditText) findViewById(R.id.street);
        zipCodeView = (EditableFieldView) findViewById(R.id.zipCodeView);
        zipCode = (EditText) findViewById(R.id.zipCode);
        zipCodeHelp = (TextView) findViewById(R.id.zipCodeHelp);

        // Index 0 of the EditableFieldView styleable is read as the editable flag, defaulting to
        // false. The typed array is recycled in finally even if reading fails.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditableFieldView);
        boolean editable;
        try {
            editable = typedArray.getBoolean(0, false);
        } finally {
            typedArray.recycle();
        }

        setEditable(editable);

        countries = AppUtils.getCountries(getContext());

        countrySpinner.setOnClickListener(view -> {
            openCountryDialog();
        });

        // Opens a searchable city dialog over the current cities list. Picks and the none option
        // are handled by AddressSelectHandler and NoneOptionHandler, each of which receives this
        // picker and the dialog.
        citySpinner.setOnClickListener(view -> {
            if (cities != null) {
                AddressPickerDialog dialog = new AddressPickerDialog<>();

                HighlightAddressAdapter addressAdapter = new HighlightAddressAdapter(
                        new AddressSelectHandler(this, dialog));

                dialog.setShowEmptyState(true);
                dialog.setListener(new NoneOptionHandler(this, dialog));

                dialog.setAdapter(addressAdapter);
                dialog.setItems(cities);
                dialog.setHint("Search for city or province");
                dialog.setFocusOnShow(true);

                // The dialog is added with commitAllowingStateLoss, so a tap after the host has
                // saved its state does not throw.
                FragmentTransaction manager = fragmentManager.beginTransaction();
                manager.add(dialog, "city" + getId());
                manager.commitAllowingStateLoss();
            }
        });

        // Notifies the optional help listener first, then opens an external zip-code lookup page
        // whether or not a listener is set.
        zipCodeHelp.setOnClickListener(v -> {
            if(eventListener != null) {
                eventListener.onHelpClicked();
            }

            AppUtils.openUrl(getContext(), "https://www.philippineszipcode.com/");
        });

        // default country
        com.hbb20.CCPCountry pickerInfo =
                com.hbb20.CCPCountry.getCountryForNameCodeFromLibraryMasterList(getContext(), CountryCodePicker.Language.ENGLISH, "PH");
        // The code is upper-cased so it can match entries in citySupportedCodes; no field shows
        // this country until updateFieldVisibility runs.
        selectedCountry = new AddressItem<>(pickerInfo.getNameCode().toUpperCase(), pickerInfo.getName());

        setLoading(true);
    }

    /**
     * Selects the country whose code equals the given code and fills edited values rather than
     * field values; an unknown code changes nothing. updateFieldVisibility runs first because it
     * clears selectedCity. Example: ("PH", "Metro Manila", "Makati") sets the spinner text to
     * "Makati, Metro Manila". With a blank province or city, or with another country, the
     * free-text fields get the raw values.
     */
    public void selectCountryWithLocation(String country, String province, String city) {
        for (AddressItem<String> item: countries) {
            if(item.value.equals(country)) {

                selectedCountry = item;

                updateFieldVisibility();

                if(citySupportedCodes.contains(item.value) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                    City city1 = new City();
                    city1.city = city;
                    city1.province = province;
                    AddressItem<City> city1AddressItem = new AddressItem<>(city1, String.format("%s, %s", city, province));
                    citySpinnerView.setEditedFieldValue(city1AddressItem.text);
                    setSelectedCity(city1AddressItem);
                } else {
                    provinceView.setEditedFieldValue(province);
                    cityView.setEditedFieldValue(city);
                }

                break;
            }
        }
    }

    /**
     * Street, zip code and its help link appear only once a city is chosen; clearing the city
     * hides them again and blanks the spinner text.
     */
    public final void updateCityView() {
        if (selectedCity != null) {
            citySpinnerView.setEditedFieldValue(selectedCity.text);

            streetView.setVisibility(VISIBLE);
            zipCodeView.setVisibility(VISIBLE);
            zipCodeHelp.setVisibility(VISIBLE);
        } else {
            citySpinnerView.setEditedFieldValue("");

            streetView.setVisibility(View.GONE);
            zipCodeView.setVisibility(View.GONE);
            zipCodeHelp.setVisibility(View.GONE);
        }
    }

    /**
     * Switching to a spinner-supported country discards any chosen city and reports the important
     * fields as not filled. Any other country shows every free-text field and reports them as
     * filled. With no country, every location field is hidden.
     */
    public final void updateFieldVisibility() {
        if(selectedCountry != null) {
            countryView.setEditedFieldValue(selectedCountry.text);

            if(citySupportedCodes.contains(selectedCountry.value)) {
                citySpinnerView.setVisibility(VISIBLE);

                provinceView.setVisibility(GONE);
                cityView.setVisibility(GONE);

                selectedCity = null;
                updateCityView();

                if(importantFieldsListener != null) {
                    importantFieldsListener.onImportantFieldsFilled(false);
                }
            } else {
                citySpinnerView.setVisibility(GONE);

                provinceView.setVisibility(VISIBLE);
                cityView.setVisibility(VISIBLE);

                streetView.setVisibility(VISIBLE);
                zipCodeView.setVisibility(VISIBLE);
                zipCodeHelp.setVisibility(VISIBLE);

                if(importantFieldsListener != null) {
                    importantFieldsListener.onImportantFieldsFilled(true);
                }
            }
        } else {
            citySpinnerView.setVisibility(GONE);

            provinceView.setVisibility(GONE);
            cityView.setVisibility(GONE);

            streetView.setVisibility(GONE);
            zipCodeView.setVisibility(GONE);
            zipCodeHelp.setVisibility(GONE);
        }
    }

    /**
     * The progress bar and the field container are always opposite: one is visible and the other
     * is gone.
     */
    public final void setLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? VISIBLE:GONE);
        fieldsContainer.setVisibility(isLoading ? GONE:VISIBLE);
    }

    /**
     * Reads the four EditTexts directly and does not check the city spinner text, so a
     * spinner-only choice still counts as empty.
     */
    public boolean isAddressEmpty() {
        return TextUtils.isEmpty(zipCode.getText())
                && TextUtils.isEmpty(street.getText())
                && TextUtils.isEmpty(city.getText())
                && TextUtils.isEmpty(province.getText());
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public String getZipCode() {
        return getZipCodeValue(true);
    }

    /**
     * True reads zipCodeView.getFieldValue and false reads its getEditedFieldValue; the other
     * getXValue methods use the same switch.
     */
    public String getZipCodeValue(boolean fieldValue) {
        return fieldValue ? zipCodeView.getFieldValue():zipCodeView.getEditedFieldValue();
    }

    public String getStreet() {
        return getStreetValue(true);
    }

    public String getStreetValue(boolean fieldValue) {
        return fieldValue ? streetView.getFieldValue():streetView.getEditedFieldValue();
    }

    public String getProvince() {
        return getProvinceValue(true);
    }

    /**
     * For a spinner-supported country with spinner text, the province is everything after the
     * first ", ". For example, "Makati, Metro Manila" gives "Metro Manila" and "A, B, C" gives "B,
     * C". The text must contain ", ", as every entry built in this class does. Otherwise the
     * free-text province field is returned.
     */
    public String getProvinceValue(boolean fieldValue) {
        String cityValue = fieldValue ? citySpinnerView.getFieldValue():citySpinnerView.getEditedFieldValue();

        if(citySupportedCodes.contains(getCountryCode(fieldValue)) && !TextUtils.isEmpty(cityValue)) {
            return cityValue.split(", ", 2)[1];
        }

        return fieldValue ? provinceView.getFieldValue():provinceView.getEditedFieldValue();
    }

    public String getCity() {
        return getCityValue(true);
    }

    /**
     * Mirrors getProvinceValue: the part before the first ", " is the city, so "Makati, Metro
     * Manila" gives "Makati".
     */
    public String getCityValue(boolean fieldValue) {
        String cityValue = fieldValue ? citySpinnerView.getFieldValue():citySpinnerView.getEditedFieldValue();

        if(citySupportedCodes.contains(getCountryCode(fieldValue)) && !TextUtils.isEmpty(cityValue)) {
            return cityValue.split(", ", 2)[0];
        }

        return fieldValue ? cityView.getFieldValue():cityView.getEditedFieldValue();
    }

    public boolean isValid() {
        return addressGroup.isValid();
    }

    public boolean isFilled() {
        return addressGroup.isFilled();
    }

    /**
     * Maps the displayed country name back to its code by exact text match against countries; an
     * unmatched name yields an empty string.
     */
    public String getCountryCode(boolean fieldValue) {
        String country = fieldValue ? countryView.getFieldValue():countryView.getEditedFieldValue();

        for(AddressItem<String> item: countries) {
            if(item.text.equals(country)) {
                return item.value;
            }
        }

        return "";
    }

    public String getCountry() {
        return getCountryCode(true);
    }

    /**
     * A value longer than two characters is treated as a country name and matched ignoring case;
     * anything else is looked up as a code in the country code picker library. When nothing
     * matches, selectedCountry keeps its previous value. Either way, the selected country's name
     * is then written as the field value.
     */
    private void setCountry(String country) {
        if(!TextUtils.isEmpty(country) && country.length() > 2) {
            for(AddressItem<String> item: countries) {
                if(item.text.equalsIgnoreCase(country)) {
                    this.selectedCountry = item;
                    break;
                }
            }
        } else { // check country code
            com.hbb20.CCPCountry countryInfo = com.hbb20.CCPCountry.getCountryForNameCodeFromLibraryMasterList(getContext(), CountryCodePicker.Language.ENGLISH, country);

            if(countryInfo != null) {
                this.selectedCountry = new AddressItem<>(countryInfo.getNameCode().toUpperCase(), countryInfo.getName());
            }
        }

        countryView.setFieldValue(this.selectedCountry.text);
    }

    public void setCityError(String errorMessage) {
        city.setError(errorMessage);
    }

    public void setStreetError(String errorMessage) {
        street.setError(errorMessage);
    }

    public void setZipCodeError(String errorMessage) {
        zipCode.setError(errorMessage);
    }

    public void setStreetEditingValue(String value) {
        streetView.setEditedFieldValue(value);
    }

    public void setZipCodeEditingValue(String value) {
        zipCodeView.setEditedFieldValue(value);
    }

    public void setCountryError(String errorMessage) {
        countrySpinner.setError(errorMessage);
    }

    public void setProvinceError(String errorMessage) {
        province.setError(errorMessage);
    }

    /**
     * Choosing a country replaces selectedCountry, reapplies field visibility and closes the
     * dialog; for spinner-supported countries, reapplying visibility also clears any chosen city.
     */
    public final void openCountryDialog() {
        AddressPickerDialog dialog = new AddressPickerDialog<>();
        AddressAdapter.ItemClickListener<String>
                listener = new AddressAdapter.ItemClickListener<String>() {
            @Override
            public void onItemSelected(AddressItem<String> item) {
                AddressPicker.this.selectedCountry = item;
                updateFieldVisibility();
                dialog.dismiss();
            }
        };

        PlainAddressAdapter addressAdapter = new PlainAddressAdapter(listener);

        dialog.setAdapter(addressAdapter);
        dialog.setItems(countries);
        dialog.setHint(getContext().getString(R.string.country_hint));
        dialog.setFocusOnShow(true);
        dialog.show(fragmentManager, "country" + getId());
    }

    /**
     * Always hides the city spinner, but shows the free-text city field only for a non-empty
     * value; an empty value leaves the field's visibility as it was.
     */
    private void setCity(String city) {
        cityView.setFieldValue(city);
        citySpinnerView.setVisibility(View.GONE);

        if(city != null && !TextUtils.isEmpty(city)) {
            cityView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the province field only for a non-empty value and never hides it.
     */
    private void setProvince(String province) {
        provinceView.setFieldValue(province);

        if(province != null && !TextUtils.isEmpty(province)) {
            provinceView.setVisibility(View.VISIBLE);
        }
    }

    public void setStreet(String street) {
        streetView.setFieldValue(street);

        if(street != null && !TextUtils.isEmpty(street)) {
            streetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The help link is shown together with a non-empty zip code.
     */
    public void setZipCode(String zipCode) {
        zipCodeView.setFieldValue(zipCode);

        if(zipCode != null && !TextUtils.isEmpty(zipCode)) {
            zipCodeView.setVisibility(View.VISIBLE);
            zipCodeHelp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets field values, unlike selectCountryWithLocation, which sets edited values. It resolves
     * the country by name or code, then reapplies visibility before choosing the city, because
     * updateFieldVisibility clears selectedCity. It then either builds a "city, province" spinner
     * entry or fills the free-text fields. Example: ("PH", "Cebu", "Cebu City") gives "Cebu City,
     * Cebu".
     */
    public void setAddress(String country, String province, String city) {
        setCountry(country);

        if(selectedCountry != null) {
            updateFieldVisibility();

            if(citySupportedCodes.contains(selectedCountry.value) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                City city1 = new City();
                city1.city = city;
                city1.province = province;
                AddressItem<City> city1AddressItem = new AddressItem<>(city1, String.format("%s, %s", city, province));
                citySpinnerView.setFieldValue(city1AddressItem.text);
                setSelectedCity(city1AddressItem);
            } else {
                setProvince(province);
                setCity(city);
            }
        } else {
            setProvince(province);
            setCity(city);
        }
    }

    /**
     * When editing ends, either the spinner or the free-text pair is shown, depending on whether a
     * city is selected. Street and zip code are always shown, and the zip help link is left as it
     * was.
     */
    public void setEditing(boolean editing) {
        addressGroup.setEditing(editing);

        if(!editing) {
            if(selectedCity != null) {
                citySpinnerView.setVisibility(View.VISIBLE);
                provinceView.setVisibility(View.GONE);
                cityView.setVisibility(View.GONE);
            } else {
                citySpinnerView.setVisibility(View.GONE);
                provinceView.setVisibility(View.VISIBLE);
                cityView.setVisibility(View.VISIBLE);
            }

            streetView.setVisibility(View.VISIBLE);
            zipCodeView.setVisibility(View.VISIBLE);
        }
    }

    public void setEditable(boolean editable) {
        if(addressGroup != null) {
            addressGroup.setEditable(editable);
        }
    }

    /**
     * Always ends the loading state. A null or empty response keeps the previous list; otherwise
     * the list is rebuilt with "city, province" text and the city name as the search query.
     * Visibility is reset only when the free-text address is empty, because updateFieldVisibility
     * would clear a city already set.
     */
    public void setCities(List<City> citiesResponse) {
        setLoading(false);

        if(citiesResponse != null && !citiesResponse.isEmpty()) {
            cities.clear();

            AddressItem<City> city;
            for (City city1: citiesResponse) {
                city = new AddressItem<>(city1, String.format("%s, %s", city1.city, city1.province));
                city.query = city1.city;
                cities.add(city);
            }
        }

        if(isAddressEmpty()) {
            updateFieldVisibility();

            updateCityView();
        }
    }

    /**
     * A non-null item switches to spinner mode: the free-text province and city are cleared so
     * only the spinner value remains, street and zip code appear, and the listener hears filled.
     * Null switches back to free-text mode and shows every free-text field without notifying the
     * listener.
     */
    public final void setSelectedCity(AddressItem<City> item) {
        if(item != null) {
            this.selectedCity = item;

            province.getText().clear();
            city.getText().clear();

            updateCityView();

            if(importantFieldsListener != null) {
                importantFieldsListener.onImportantFieldsFilled(true);
            }
        } else {
            this.selectedCity = null;

            citySpinnerView.setEditedFieldValue("");
            citySpinnerView.setVisibility(View.GONE);

            provinceView.setVisibility(View.VISIBLE);
            cityView.setVisibility(View.VISIBLE);

            streetView.setVisibility(View.VISIBLE);
            zipCodeView.setVisibility(View.VISIBLE);
            zipCodeHelp.setVisibility(View.VISIBLE);
        }
    }

    public void setOnGroupUpdateListener(EditableFieldGroup.OnGroupUpdateListener listener) {
        if(addressGroup != null) {
            addressGroup.setOnGroupUpdateListener(listener);
        }
    }

    /**
     * Re-resolves the country from its field value. When the spinner holds text, it rebuilds
     * selectedCity by splitting on the first ", ", so that separator must be present. An empty
     * spinner leaves selectedCity unchanged.
     */
    public void commitEditedValues() {
        setCountry(countryView.getFieldValue());

        String citySpinnerValue = citySpinnerView.getFieldValue();

        if(!TextUtils.isEmpty(citySpinnerValue)) {
            String[] cityProvince = citySpinnerValue.split(", ", 2);

            City city = new City();
            city.city = cityProvince[0];
            city.province = cityProvince[1];

            selectedCity = new AddressItem<>(city, citySpinnerValue);
        }
    }

    public void refreshGroup() {
        if(addressGroup != null) {
            addressGroup.refresh();
        }
    }

    public void setOnImportantFieldsFilledListener(ImportantFieldsListener importantFieldsListener) {
        this.importantFieldsListener = importantFieldsListener;
    }

    public void setEventListener(OnHelpListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Called when the zip-code help link is tapped, before the page opens.
     */
    public interface OnHelpListener {
        void onHelpClicked();
    }

    /**
     * Receives true when the location fields needed for the chosen country are satisfied, and
     * false when a spinner-supported country still needs a city.
     */
    public interface ImportantFieldsListener {
        public void onImportantFieldsFilled(boolean filled);
    }
}
