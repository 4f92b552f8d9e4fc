/*
 * Hosts the address step of the signup verification flow: two address pickers, one for the current
 * and one for the permanent address, plus a checkbox saying whether they are the same. It
 * implements AddressFormView so an AddressFormPresenter can update those widgets. onCreate builds
 * the presenter, onCreateView wires the pickers and binds any Profile passed in the arguments, and
 * onResume supplies the city list, loading it through cityLoader until it is cached. onSubmit
 * gathers the picker values into a map, validates them, copies them into the Profile and saves it
 * through the presenter's interactor. Progress and paging go through the optional
 * ProgressListener.
 */
package app.kyc.userinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cities.model.City;
import app.cities.model.CityListTask;
import app.verification.dialogs.SelfieViewModelFactory;
import app.verification.Profile;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.viewtools.addresspicker.AddressPicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.devspark.appmsg.AppMsg;

public class AddressFragment extends Fragment implements AddressFormView {

    /**
     * Created in onCreate. onCreateView and the checkbox listener use it, so onCreate must have
     * run before the view is built.
     */
    public AddressFormPresenter presenter;
    public AddressPicker currentAddressPicker;
    public TextView permanentAddressLabel;
    public CheckBox sameAddressCheckBox;
    public AddressPicker permanentAddressPicker;
    /**
     * May stay null. Every use is guarded, so the loading state and paging are simply skipped
     * without a listener.
     */
    public ProgressListener listener;
    /**
     * Cached after the first successful load, so later onResume calls reuse it instead of
     * subscribing again.
     */
    public List<City> cities;
    /**
     * Must be set through setCityLoader before any onResume that finds cities null, because that
     * path calls subscribe on it.
     */
    public CityListTask cityLoader;

    public void setCityLoader(CityListTask cityLoader) {
        this.cityLoader = cityLoader;
    }

    @Override
    public void showLoading() {
        if (listener != null) {
            listener.setLoading(true);
        }
    }

    @Override
    public void setSameAddressVisible(boolean visible) {
        sameAddressCheckBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideLoading() {
        // Besides clearing the loading state, this signals onFinished. AddressSubmitListener calls
        // it after a successful save that keeps a separate permanent address.
        if (listener != null) {
            listener.setLoading(false);
            listener.onFinished();
        }
    }

    /**
     * Stops loading and passes 4 to showPage. Without a listener nothing happens.
     */
    @Override
    public void navigateToStep() {
        if (listener != null) {
            listener.setLoading(false);
            // AddressSubmitListener calls this only after a successful save while sameAsPresent is
            // set.
            listener.showPage(4);
        }
    }

    @Override
    public void setPermanentStreetError(String error) {
        permanentAddressPicker.setStreetError(error);
    }

    @Override
    public void setCurrentZipCode(String value) {
        currentAddressPicker.setZipCode(value);
    }

    @Override
    public void setPermanentZipCodeError(String error) {
        permanentAddressPicker.setZipCodeError(error);
    }

    @Override
    public void setCurrentStreetError(String error) {
        currentAddressPicker.setStreetError(error);
    }

    @Override
    public void setPermanentZipCode(String value) {
        permanentAddressPicker.setZipCode(value);
    }

    @Override
    public void setCurrentStreet(String value) {
        currentAddressPicker.setStreet(value);
    }

    @Override
    public void setPermanentProvinceError(String error) {
        permanentAddressPicker.setProvinceError(error);
    }

    @Override
    public void setPermanentStreet(String value) {
        permanentAddressPicker.setStreet(value);
    }

    @Override
    public void setCurrentProvinceError(String error) {
        currentAddressPicker.setProvinceError(error);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model comes from a ViewModelProvider scoped to this fragment, so it survives
        // configuration changes. getActivity() must be non-null here.
        BasicUserInfoViewModel model = new ViewModelProvider(this, new SelfieViewModelFactory(getActivity().getApplication()))
                .get(BasicUserInfoViewModel.class);

        BasicUserInfoPresenter interactor = new BasicUserInfoPresenter(model);
        StringResolver resolver = new StringResolver(getActivity());
        // The presenter receives this fragment as its view, a resolver for string resources, and
        // the interactor that performs saves and is released in onDestroyView.
        presenter = new AddressFormPresenter(this, resolver, interactor);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_address, container, false);
        currentAddressPicker = v.findViewById(R.id.currentAddressPicker);
        permanentAddressLabel = v.findViewById(R.id.permanentAddressLabel);
        sameAddressCheckBox = v.findViewById(R.id.sameCurrentAndPermanent);
        permanentAddressPicker = v.findViewById(R.id.permanentAddressPicker);
        currentAddressPicker.setFragmentManager(getChildFragmentManager());
        currentAddressPicker.setOnImportantFieldsFilledListener(new AddressPicker.ImportantFieldsListener() {
            @Override
            public void onImportantFieldsFilled(boolean isFilled) {
                // When the current address's important fields become filled and the checkbox is
                // not on screen, the checkbox is revealed and pre-checked. If it was unchecked,
                // the change listener registered below then sets sameAsPresent and hides the
                // permanent section.
                if (isFilled) {
                    // isShown also reports false while an ancestor view is hidden or the view is
                    // not attached.
                    if (!sameAddressCheckBox.isShown()) {
                        sameAddressCheckBox.setVisibility(View.VISIBLE);
                        sameAddressCheckBox.setChecked(true);
                    }
                }
            }
        });

        permanentAddressPicker.setFragmentManager(getChildFragmentManager());
        Bundle args = getArguments();
        // A Profile stored under "signup_verification" is bound to the presenter. Without
        // arguments nothing is bound, and a missing key passes null to bind.
        if (args != null) {
            Profile profile = (Profile) args.getSerializable("signup_verification");
            presenter.bind(profile);
        }
        sameAddressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // sameAsPresent mirrors the checkbox. onSubmit uses it to decide whether permanent
                // values are saved, and AddressSubmitListener uses it to decide which page
                // follows.
                presenter.sameAsPresent = isChecked;
                presenter.view.setPermanentSectionVisible(!isChecked);
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.interactor.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached cities are reused on every resume. Otherwise cityLoader loads them on the io
        // scheduler and delivers them on the main thread, where the pickers may be updated.
        if (cities != null) {
            currentAddressPicker.setCities(cities);
            permanentAddressPicker.setCities(cities);
        } else {
            cityLoader.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<City>>() {
                @Override
                public void onSuccess(Result.SuccessResult<List<City>> result) {
                    cities = result.value;
                    currentAddressPicker.setCities(cities);
                    permanentAddressPicker.setCities(cities);
                }

                @Override
                public void onError(Result.ErrorResult error) {
                }
            });
        }
    }

    @Override
    public void onSubmit(Profile data) {
        // The event is tracked on every submit attempt before validation, so failed attempts are
        // counted too.
        com.segment.analytics.Analytics.with(getActivity()).track("Signup_User Enters Current Address", null, null);
        // Current-address keys are named address_<field>, and the permanent ones add a _permanent
        // suffix. Each picker getter is called with false.
        Map<String, String> values = new HashMap<>();
        {
            values.put("address_street", currentAddressPicker.getStreetValue(false));
            values.put("address_city", currentAddressPicker.getCityValue(false));
            values.put("address_province", currentAddressPicker.getProvinceValue(false));
            values.put("address_postal_code", currentAddressPicker.getZipCodeValue(false));
            values.put("address_country", currentAddressPicker.getCountryCode(false));
        }
        // Permanent values enter the map only while the checkbox is unchecked. When it is checked,
        // get returns null for every permanent key.
        if (!sameAddressCheckBox.isChecked()) {
            com.segment.analytics.Analytics.with(getActivity()).track("Signup_User Enters Permanent Address", null, null);
            values.put("address_street_permanent", permanentAddressPicker.getStreetValue(false));
            values.put("address_city_permanent", permanentAddressPicker.getCityValue(false));
            values.put("address_province_permanent", permanentAddressPicker.getProvinceValue(false));
            values.put("address_postal_code_permanent", permanentAddressPicker.getZipCodeValue(false));
            values.put("address_country_permanent", permanentAddressPicker.getCountryCode(false));
        }
        boolean validated;
        // The presenter validates the current address. The permanent fields are checked here, and
        // each empty one both fails validation and reports its own error.
        if (presenter.sameAsPresent) {
            validated = presenter.validate(values);
        } else {
            validated = presenter.validate(values);
            // The &= keeps a false from presenter.validate. For example, a valid current address
            // with an empty permanent province still gives false.
            validated &= !TextUtils.isEmpty(values.get("address_street_permanent")) && !TextUtils.isEmpty(values.get("address_city_permanent")) &&
                    !TextUtils.isEmpty(values.get("address_province_permanent")) && !TextUtils.isEmpty(values.get("address_postal_code_permanent")) &&
                    !TextUtils.isEmpty(values.get("address_country_permanent"));
            // Errors land on different surfaces. Street, province and postal code errors show on
            // the permanent picker, a missing city shows an alert, and a missing country goes
            // through onError, which also clears loading.
            if (TextUtils.isEmpty(values.get("address_street_permanent"))) {
                presenter.view.setPermanentStreetError("Street is required");
            }
            if (TextUtils.isEmpty(values.get("address_city_permanent"))) {
                presenter.view.showMessage("City is required");
            }
            if (TextUtils.isEmpty(values.get("address_province_permanent"))) {
                presenter.view.setPermanentProvinceError("State is required");
            }
            if (TextUtils.isEmpty(values.get("address_postal_code_permanent"))) {
                presenter.view.setPermanentZipCodeError("Postal code is required");
            }
            if (TextUtils.isEmpty(values.get("address_country_permanent"))) {
                presenter.view.onError("Country/Region is required");
            }
        }
        // Nothing is saved when validation fails, so the user keeps editing with the errors shown.
        if (validated) {
            data.setFundSource(values.get("address_street"));
            data.setOccupation(values.get("address_city"));
            data.setEmploymentStatus(values.get("address_province"));
            data.setBirthCountry(values.get("address_postal_code"));
            data.setCompanyName(values.get("address_country"));

            // With the same-address flag set, the permanent fields are nulled, so values from an
            // earlier submit are not carried over. Otherwise they take the permanent map values.
            if (presenter.sameAsPresent) {
                data.permanentStreet = null;
                data.permanentCity = null;
                data.permanentProvince = null;
                data.permanentPostalCode = null;
                data.permanentCountry = null;
            } else {
                data.permanentStreet = values.get("address_street_permanent");
                data.permanentCity = values.get("address_city_permanent");
                data.permanentProvince = values.get("address_province_permanent");
                data.permanentPostalCode = values.get("address_postal_code_permanent");
                data.permanentCountry = values.get("address_country_permanent");
            }
            data.setActive(presenter.sameAsPresent);
            // The save reports back through AddressSubmitListener. It shows loading on start and,
            // on success, either moves to page 4 or only hides loading, depending on
            // sameAsPresent.
            presenter.interactor.saveBasicUserInfo(data, new AddressSubmitListener(presenter));
        }
    }

    @Override
    public void showMessage(String msg) {
        AppMsg.makeText(getActivity(), msg, AppMsg.STYLE_ALERT).show();
    }

    @Override
    public void fillCurrentAddress(String first, String second, String third) {
        currentAddressPicker.setAddress(first, second, third);
    }

    @Override
    public void setPermanentSectionVisible(boolean visible) {
        permanentAddressLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        permanentAddressPicker.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showErrorMessage(String msg) {
        AppMsg.makeText(getActivity(), msg, AppMsg.STYLE_ALERT).show();
    }

    @Override
    public void setSameAddressChecked(boolean sameAsResidence) {
        sameAddressCheckBox.setChecked(sameAsResidence);
    }

    @Override
    public void setCurrentZipCodeError(String error) {
        currentAddressPicker.setZipCodeError(error);
    }

    @Override
    public void fillPermanentAddress(String first, String second, String third) {
        permanentAddressPicker.setAddress(first, second, third);
    }

    @Override
    public void onError(String message) {
        // Loading is cleared before the alert so a failed save doesn't leave progress running. The
        // alert is shown even without a listener.
        if (listener != null) {
            listener.setLoading(false);
        }
        AppMsg.makeText(getActivity(), message, AppMsg.STYLE_ALERT).show();
    }
}
