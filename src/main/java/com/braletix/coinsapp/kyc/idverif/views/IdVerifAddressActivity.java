/*
 * Collects a present address and a permanent address as one step of an identity-verification flow,
 * acting as the AddressView that an AddressPresenter fills, validates and submits. onCreate reads
 * the verification and flow flags from the launching intent, wires the two address pickers, the
 * same-as-current checkbox and the next button, then builds the navigator and presenter and asks
 * the presenter to populate the form. Form state is written into the activity's own intent on
 * pause and before a language switch, and it is read back in onResume only after the city list has
 * loaded and been handed to both pickers. The next button either submits at once or, when a picker
 * reports isFilled, asks for confirmation and runs that picker's save and validation first.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.viewtools.KycPageIndicator;
import com.braletix.coinsapp.views.viewtools.addresspicker.AddressPicker;
import com.braletix.coinsapp.views.viewtools.editablefieldview.EditableFieldGroup;

import wallet.util.WalletUtils;

import app.ui.BaseActivity;
import app.base.task.ResultCallback;
import app.base.task.Result;
import app.config.LocaleUtils;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.flow.AddressPresenter;
import app.kyc.flow.AddressView;
import app.kyc.flow.VerificationViewModel;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.kyc.idverif.flow.navigation.IdVerifFlowNavigator;
import app.kyc.userinfo.StringResolver;
import app.cities.mapper.CityMapper;
import app.cities.model.City;
import app.cities.model.CityListTask;
import app.mobile.core.account.AppSession;
import app.verification.KycVerification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.devspark.appmsg.AppMsg;

public class IdVerifAddressActivity extends BaseActivity implements AddressView {

    /**
     * Step indicator whose page count and page number come from the navigator; hidden in refresher
     * mode.
     */
    public KycPageIndicator pageIndicator;

    public TextView currentAddressHeader;
    public AddressPicker currentAddressPicker;
    public TextView permanentAddressLabel;
    public CheckBox sameAsCurrentCheckBox;
    public AddressPicker permanentAddressPicker;
    public Button nextButton;
    public ProgressBar progressBar;

    public AddressPresenter presenter;
    public IdVerifFlowNavigator navigator;

    public KycVerification identityVerification;
    /**
     * Read from EXTRA_IS_KYC_REFRESHER and false when that extra is absent. When true it changes
     * the title and header, starts both pickers out of editing mode, hides the step indicator,
     * enables the analytics events and makes saveAddressState also store in-progress edit values.
     */
    public boolean isKycRefresher;

    public MenuItem englishMenuItem;
    public MenuItem tagalogMenuItem;

    /**
     * The confirmation dialog built by the next button; kept in a field so a second tap dismisses
     * the earlier dialog before a new one is built, and so the dialog's own buttons can dismiss
     * it.
     */
    public AlertDialog alertDialog;
    /**
     * Built in onCreate and executed in onResume only while cities is still null.
     */
    public CityListTask cityLoader;
    /**
     * Cached city list; once set, later onResume calls hand it straight to both pickers instead of
     * loading it again.
     */
    public List<City> cities;

    /**
     * Callbacks the current-address picker fires when its group is edited, saved or cancelled; the
     * next button's confirmation dialog also calls onSave directly.
     */
    public final EditableFieldGroup.OnGroupUpdateListener currentAddressGroupListener = new EditableFieldGroup.OnGroupUpdateListener() {
        @Override
        public boolean onEdit() {
            WalletUtils.logEvent(IdVerifAddressActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"), new Pair<String, String>("action", "Current Address- User Clicks Edit Address"));
            return true;
        }

        @Override
        public boolean onSave() {
            WalletUtils.logEvent(IdVerifAddressActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"), new Pair<String, String>("action", "Current Address- User Clicks Save Address"));
            // Uses the same present-address keys as collectAddresses, but reads the
            // getXValue(false) getters rather than getStreet and the like. The presenter's
            // validation result is returned, and the next button only calls refreshGroup when it
            // is true.
            Map<String, String> addresses = new HashMap<>();
            addresses.put("address_street", currentAddressPicker.getStreetValue(false));
            addresses.put("address_city", currentAddressPicker.getCityValue(false));
            addresses.put("address_province", currentAddressPicker.getProvinceValue(false));
            addresses.put("address_postal_code", currentAddressPicker.getZipCodeValue(false));
            addresses.put("address_country", currentAddressPicker.getCountryCode(false));

            return presenter.validatePresentAddress(addresses);
        }

        @Override
        public boolean onCancel() {
            // Commits the edited values before leaving editing mode.
            currentAddressPicker.commitEditedValues();
            currentAddressPicker.setEditing(false);
            return true;
        }
    };

    /**
     * Mirror of the current-address callbacks for the permanent picker, using the _permanent key
     * suffix and validatePermanentAddress.
     */
    public final EditableFieldGroup.OnGroupUpdateListener permanentAddressGroupListener = new EditableFieldGroup.OnGroupUpdateListener() {
        @Override
        public boolean onEdit() {
            WalletUtils.logEvent(IdVerifAddressActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"), new Pair<String, String>("action", "Permanent Address- User Clicks Edit Address"));
            return true;
        }

        @Override
        public boolean onSave() {
            WalletUtils.logEvent(IdVerifAddressActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"), new Pair<String, String>("action", "Permanent Address- User Clicks Save Address"));
            Map<String, String> addresses = new HashMap<>();
            addresses.put("address_street_permanent", permanentAddressPicker.getStreetValue(false));
            addresses.put("address_city_permanent", permanentAddressPicker.getCityValue(false));
            addresses.put("address_province_permanent", permanentAddressPicker.getProvinceValue(false));
            addresses.put("address_postal_code_permanent", permanentAddressPicker.getZipCodeValue(false));
            addresses.put("address_country_permanent", permanentAddressPicker.getCountryCode(false));

            return presenter.validatePermanentAddress(addresses);
        }

        @Override
        public boolean onCancel() {
            permanentAddressPicker.commitEditedValues();
            permanentAddressPicker.setEditing(false);
            return true;
        }
    };

    /**
     * Builds the map passed to presenter.submit. The five present-address keys are always added;
     * the five _permanent keys are added only when the checkbox is unchecked, so a checked box
     * gives 5 entries and an unchecked one gives 10.
     */
    public final Map<String, String> collectAddresses() {
        Map<String, String> addresses = new HashMap<>();
        addresses.put("address_street", currentAddressPicker.getStreet());
        addresses.put("address_city", currentAddressPicker.getCity());
        addresses.put("address_province", currentAddressPicker.getProvince());
        addresses.put("address_postal_code", currentAddressPicker.getZipCode());
        addresses.put("address_country", currentAddressPicker.getCountry());

        if (!sameAsCurrentCheckBox.isChecked()) {
            addresses.put("address_street_permanent", permanentAddressPicker.getStreet());
            addresses.put("address_city_permanent", permanentAddressPicker.getCity());
            addresses.put("address_province_permanent", permanentAddressPicker.getProvince());
            addresses.put("address_postal_code_permanent", permanentAddressPicker.getZipCode());
            addresses.put("address_country_permanent", permanentAddressPicker.getCountry());
        }
        return addresses;
    }

    /**
     * Writes the form into extras of the activity's own intent, which the onResume city callback
     * reads back; runs on every pause and before each language switch.
     */
    public final void saveAddressState() {
        getIntent().putExtra("address_street", currentAddressPicker.getStreet());
        getIntent().putExtra("address_city", currentAddressPicker.getCity());
        getIntent().putExtra("address_province", currentAddressPicker.getProvince());
        getIntent().putExtra("address_postal_code", currentAddressPicker.getZipCode());
        getIntent().putExtra("address_country", currentAddressPicker.getCountry());
        getIntent().putExtra("checked", sameAsCurrentCheckBox.isChecked());

        // In refresher mode, isValid is stored as address_editing. When it is true, the
        // in-progress values go under the _temp keys so onResume can reopen the picker in editing
        // mode with them.
        if (isKycRefresher) {
            boolean isEdited = currentAddressPicker.isValid();
            getIntent().putExtra("address_editing", isEdited);
            if (isEdited) {
                getIntent().putExtra("address_country_temp", currentAddressPicker.getCountryCode(false));
                getIntent().putExtra("address_city_temp", currentAddressPicker.getCityValue(false));
                getIntent().putExtra("address_province_temp", currentAddressPicker.getProvinceValue(false));
                getIntent().putExtra("address_street_temp", currentAddressPicker.getStreetValue(false));
                getIntent().putExtra("address_postal_code_temp", currentAddressPicker.getZipCodeValue(false));
            }
        }

        // Permanent fields are stored only when the checkbox is unchecked, matching onResume,
        // which restores them only when the saved checked flag is false.
        if (!sameAsCurrentCheckBox.isChecked()) {
            getIntent().putExtra("address_street_permanent", permanentAddressPicker.getStreet());
            getIntent().putExtra("address_city_permanent", permanentAddressPicker.getCity());
            getIntent().putExtra("address_province_permanent", permanentAddressPicker.getProvince());
            getIntent().putExtra("address_postal_code_permanent", permanentAddressPicker.getZipCode());
            getIntent().putExtra("address_country_permanent", permanentAddressPicker.getCountry());

            if (isKycRefresher) {
                boolean isPermanentEdited = permanentAddressPicker.isValid();
                getIntent().putExtra("address_editing_permanent", isPermanentEdited);
                if (isPermanentEdited) {
                    getIntent().putExtra("address_country_permanent_temp", permanentAddressPicker.getCountryCode(false));
                    getIntent().putExtra("address_city_permanent_temp", permanentAddressPicker.getCityValue(false));
                    getIntent().putExtra("address_province_permanent_temp", permanentAddressPicker.getProvinceValue(false));
                    getIntent().putExtra("address_street_permanent_temp", permanentAddressPicker.getStreetValue(false));
                    getIntent().putExtra("address_postal_code_permanent_temp", permanentAddressPicker.getZipCodeValue(false));
                }
            }
        }
    }

    /**
     * Disabling next while loading stops a second tap from starting another submit; the progress
     * bar is shown only during that time.
     */
    @Override
    public void setLoading(boolean loading) {
        nextButton.setEnabled(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPresentLocation(String country, String province, String city) {
        currentAddressPicker.setAddress(country, province, city);
    }

    @Override
    public void setPresentStreet(String street) {
        currentAddressPicker.setStreet(street);
    }

    @Override
    public void setPresentPostalCode(String postalCode) {
        currentAddressPicker.setZipCode(postalCode);
    }

    @Override
    public void setPresentSameAsPermanent(boolean sameAsPermanent) {
        sameAsCurrentCheckBox.setChecked(sameAsPermanent);
    }

    /**
     * Shows or hides the checkbox. The important-fields listener in onCreate also makes it
     * visible, but only when it is not already shown.
     */
    @Override
    public void setAddressComplete(boolean addressComplete) {
        sameAsCurrentCheckBox.setVisibility(addressComplete ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(String error) {
        AppMsg.makeText(this, error, AppMsg.STYLE_ALERT)
                .show();
    }

    @Override
    public void showPresentStateError(String error) {
        currentAddressPicker.setProvinceError(error);
    }

    @Override
    public void showPresentStreetError(String error) {
        currentAddressPicker.setStreetError(error);
    }

    /**
     * City errors go to the banner message through showError instead of onto a picker field,
     * unlike the state, street and zip errors.
     */
    @Override
    public void showPresentCityError(String error) {
        showError(error);
    }

    @Override
    public void showPresentZipError(String error) {
        currentAddressPicker.setZipCodeError(error);
    }

    /**
     * Hides or shows the label and the permanent picker together; the checkbox listener calls this
     * through the presenter's view with the negated checked state.
     */
    @Override
    public void setPermanentAddressEnabled(boolean enabled) {
        permanentAddressLabel.setVisibility(enabled ? View.VISIBLE : View.GONE);
        permanentAddressPicker.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPermanentLocation(String country, String province, String city) {
        permanentAddressPicker.setAddress(country, province, city);
    }

    @Override
    public void setPermanentStreet(String street) {
        permanentAddressPicker.setStreet(street);
    }

    @Override
    public void setPermanentPostalCode(String postalCode) {
        permanentAddressPicker.setZipCode(postalCode);
    }

    @Override
    public void showPermanentStateError(String error) {
        permanentAddressPicker.setProvinceError(error);
    }

    @Override
    public void showPermanentStreetError(String error) {
        permanentAddressPicker.setStreetError(error);
    }

    @Override
    public void showPermanentCityError(String error) {
        showError(error);
    }

    @Override
    public void showPermanentZipError(String error) {
        permanentAddressPicker.setZipCodeError(error);
    }

    /**
     * The navigator builds the intent for the step after "address" from the verification the
     * presenter passes in; this activity finishes before that step starts.
     */
    @Override
    public void showProfile(KycVerification verification) {
        Intent intent = navigator.buildNextIntent("address", this, verification);

        finish();
        startActivity(intent);
    }
    

    /**
     * Wraps the base context with the stored locale so resources resolve in the chosen language,
     * including after the restart triggered from the language menu.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.refreshLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stays true when there is no intent or no EXTRA_IS_SHORT_FLOW extra; it selects the
        // navigator variant in IdVerifFlowNavigator.create.
        boolean shortFlow = true;
        setPinRequired(true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_idverif_address);

        WalletUtils.logScreen(this, IdVerifAddressActivity.class.getSimpleName());

        if (getIntent() != null) {
            Intent intent = getIntent();
            identityVerification = (KycVerification) intent.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
            shortFlow = getIntent().getBooleanExtra("EXTRA_IS_SHORT_FLOW", true);

            if (intent.hasExtra("EXTRA_IS_KYC_REFRESHER")) isKycRefresher = intent.getBooleanExtra("EXTRA_IS_KYC_REFRESHER", false);
        }
        pageIndicator = (KycPageIndicator) findViewById(R.id.pageIndicator);
        currentAddressHeader = (TextView) findViewById(R.id.currentAddressHeader);
        currentAddressPicker = (AddressPicker) findViewById(R.id.currentAddressPicker);
        permanentAddressLabel = findViewById(R.id.permanentAddressLabel);
        sameAsCurrentCheckBox = (CheckBox) findViewById(R.id.sameCurrentAndPermanent);
        permanentAddressPicker = (AddressPicker) findViewById(R.id.permanentAddressPicker);
        nextButton = (Button) findViewById(R.id.nextButton);
        progressBar = (ProgressBar) findViewById(R.id.pbar);

        // Refresher mode shows both pickers read-only at first and hides the step indicator.
        if (isKycRefresher) {
            showTitle(getString(R.string.general_information));
            currentAddressPicker.setEditing(false);
            permanentAddressPicker.setEditing(false);
            pageIndicator.setVisibility(View.GONE);
            currentAddressHeader.setText(getString(R.string.kyc_refresher_current_address_header));
        } else {
            showTitle("Address");
        }

        currentAddressPicker.setFragmentManager(getSupportFragmentManager());
        currentAddressPicker.setOnGroupUpdateListener(currentAddressGroupListener);

        // Help listeners are only attached in refresher mode and only log the don't-know-zip-code
        // event.
        if (isKycRefresher) {
            currentAddressPicker.setEventListener(new AddressPicker.OnHelpListener() {
                @Override
                public void onHelpClicked() {
                    WalletUtils.logEvent(IdVerifAddressActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"), new Pair<String, String>("action", "Current Address- User Clicks Don’t Know Zip Code"));
                }
            });
        }

        currentAddressPicker.setOnImportantFieldsFilledListener(new AddressPicker.ImportantFieldsListener() {
            @Override
            public void onImportantFieldsFilled(boolean areImportantFieldsFilled) {
                // isShown() makes this run only when the checkbox first appears. Later refills of
                // the important fields do not overwrite the user's choice. Its initial state
                // follows the verification's currentAddressPermanent flag.
                if (areImportantFieldsFilled && !sameAsCurrentCheckBox.isShown()) {
                    sameAsCurrentCheckBox.setVisibility(View.VISIBLE);
                    sameAsCurrentCheckBox.setChecked(identityVerification.currentAddressPermanent);
                }
            }
        });

        permanentAddressPicker.setFragmentManager(getSupportFragmentManager());
        if (isKycRefresher) {
            permanentAddressPicker.setEventListener(new AddressPicker.OnHelpListener() {
                @Override
                public void onHelpClicked() {
                    WalletUtils.logEvent(IdVerifAddressActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"), new Pair<String, String>("action", "Permanent Address- User Clicks Don’t Know Zip Code"));
                }
            });
        }
        permanentAddressPicker.setOnGroupUpdateListener(permanentAddressGroupListener);
        // The listener reads the presenter field when it fires, and that field is assigned further
        // down in onCreate. It sets the presenter's sameAsPermanent flag directly and shows the
        // permanent form only when the box is unchecked.
        sameAsCurrentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AddressPresenter addressPresenter = presenter;
                addressPresenter.sameAsPermanent = isChecked;
                // The permanent address form is only needed when it differs from the current one
                addressPresenter.view.setPermanentAddressEnabled(!isChecked);
            }
        });

        // Built once per activity instance and run in onResume; its result is cached in cities.
        cityLoader = new CityListTask(getAppInstance().getComponent().getChatService(), new CityMapper());

        // The view model is scoped to this activity and reaches the presenter only through
        // VerificationRepositoryAdapter.
        VerificationViewModel viewModel = new ViewModelProvider(this, new SelfieViewModelFactory(getApplication()))
                .get(VerificationViewModel.class);
        navigator = IdVerifFlowNavigator.create(shortFlow);
        // Both navigator flags are set before the page indicator queries getStepCount and
        // getStepNumber below.
        boolean addressVerified = AppSession.getInstance().isAddressVerified(this);
        navigator.refresher = isKycRefresher;
        navigator.addressVerified = addressVerified;

        presenter = new AddressPresenter(this, new StringResolver(this), new VerificationRepositoryAdapter(viewModel));
        // Fills the form from the verification read from the intent; onActivityResult calls this
        // again when a newer verification comes back.
        presenter.populateForm(identityVerification);

        pageIndicator.setPageCount(navigator.getStepCount());
        pageIndicator.setPage(navigator.getStepNumber("address"));
        // In refresher mode, the logged action depends on the checkbox: checked logs a
        // current-address next, unchecked logs a permanent-address next.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isKycRefresher) {
                    WalletUtils.logEvent(view.getContext(), "KYC Refresher", new Pair<String, String>("type", "ID"), new Pair<String, String>("action", sameAsCurrentCheckBox.isChecked() ? "Current Address- User Clicks Next" : "Permanent Address- User Clicks Next"));
                }

                // If neither picker reports isFilled, the addresses are submitted straight away;
                // otherwise the confirmation dialog is shown first.
                if (currentAddressPicker.isFilled() || permanentAddressPicker.isFilled()) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(IdVerifAddressActivity.this, R.style.CoinsAlertDialog);
                    builder.setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();

                            // Each filled picker is saved and validated through its own listener,
                            // and refreshGroup runs only on a picker that passed validation.
                            if (currentAddressPicker.isFilled()) {
                                boolean validated = currentAddressGroupListener.onSave();
                                if (validated) currentAddressPicker.refreshGroup();
                            }

                            if (permanentAddressPicker.isFilled()) {
                                boolean validated = permanentAddressGroupListener.onSave();
                                if (validated) permanentAddressPicker.refreshGroup();
                            }

                            // Submission happens in this same tap only if, after those saves,
                            // neither picker still reports isFilled; otherwise nothing is sent
                            // until next is pressed again.
                            if (!currentAddressPicker.isFilled() && !permanentAddressPicker.isFilled()) {
                                presenter.submit(collectAddresses(), identityVerification);
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    builder.setMessage(getString(R.string.proceed_and_save));
                    alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    presenter.submit(collectAddresses(), identityVerification);
                }
            }
        });
    }

    /**
     * Saving on every pause keeps the intent extras in step with what the user last saw, for the
     * restore in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveAddressState();
    }

    /**
     * The restore from intent extras runs only in the load callback, so it happens once per
     * activity instance, after the cities have been set on both pickers.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (cities != null) {
            currentAddressPicker.setCities(cities);
            permanentAddressPicker.setCities(cities);
        } else {
            // The city list is loaded on the io scheduler and delivered on the main thread, where
            // the pickers are updated.
            cityLoader.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<City>>() {
                @Override
                public void onSuccess(Result.SuccessResult<List<City>> result) {
                    cities = result.value;
                    currentAddressPicker.setCities(cities);
                    permanentAddressPicker.setCities(cities);

                    if (getIntent() != null) {
                        Intent intent = getIntent();
                        if (intent.hasExtra("address_street")) setPresentStreet(intent.getStringExtra("address_street"));

                        // The location is set only when country, province and city extras are all
                        // present, because setAddress takes all three together.
                        if (intent.hasExtra("address_country") &&
                                intent.hasExtra("address_province") &&
                                intent.hasExtra("address_city")) {
                            setPresentLocation(intent.getStringExtra("address_country"),
                                    intent.getStringExtra("address_province"),
                                    intent.getStringExtra("address_city"));
                        }

                        if (intent.hasExtra("address_postal_code")) setPresentPostalCode(intent.getStringExtra("address_postal_code"));

                        // address_editing is only written in refresher mode. When it is true, the
                        // picker gets the saved _temp values before editing is turned on;
                        // setEditing is applied either way, so a false value leaves the picker out
                        // of editing mode.
                        if (intent.hasExtra("address_editing")) {
                            boolean editing = intent.getBooleanExtra("address_editing", false);
                            if (editing) {
                                currentAddressPicker.selectCountryWithLocation(intent.getStringExtra("address_country_temp"),
                                        intent.getStringExtra("address_province_temp"),
                                        intent.getStringExtra("address_city_temp"));
                                currentAddressPicker.setStreetEditingValue(intent.getStringExtra("address_street_temp"));
                                currentAddressPicker.setZipCodeEditingValue(intent.getStringExtra("address_postal_code_temp"));
                            }
                            currentAddressPicker.setEditing(editing);
                        }

                        // The checkbox is restored before the permanent fields. Those fields are
                        // applied only when the saved value is false, since saveAddressState only
                        // wrote them in that case.
                        if (intent.hasExtra("checked")) {
                            boolean checked = intent.getBooleanExtra("checked", false);
                            sameAsCurrentCheckBox.setChecked(intent.getBooleanExtra("checked", checked));

                            if (!checked) {
                                if (intent.hasExtra("address_country_permanent") &&
                                        intent.hasExtra("address_province_permanent") &&
                                        intent.hasExtra("address_city_permanent")) {
                                    setPermanentLocation(intent.getStringExtra("address_country_permanent"),
                                            intent.getStringExtra("address_province_permanent"),
                                            intent.getStringExtra("address_city_permanent"));
                                }
                                if (intent.hasExtra("address_street_permanent")) setPermanentStreet(intent.getStringExtra("address_street_permanent"));
                                if (intent.hasExtra("address_postal_code_permanent")) setPermanentPostalCode(intent.getStringExtra("address_postal_code_permanent"));

                                // Same editing restore as for the present address, using the
                                // _permanent_temp keys.
                                if (intent.hasExtra("address_editing_permanent")) {
                                    boolean editing = intent.getBooleanExtra("address_editing_permanent", false);
                                    if (editing) {
                                        permanentAddressPicker.selectCountryWithLocation(intent.getStringExtra("address_country_permanent_temp"),
                                                intent.getStringExtra("address_province_permanent_temp"),
                                                intent.getStringExtra("address_city_permanent_temp"));
                                        permanentAddressPicker.setStreetEditingValue(intent.getStringExtra("address_street_permanent_temp"));
                                        permanentAddressPicker.setZipCodeEditingValue(intent.getStringExtra("address_postal_code_permanent_temp"));
                                    }
                                    permanentAddressPicker.setEditing(editing);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(Result.ErrorResult error) {
                }
            });
        }

    }

    /**
     * The navigator may return no back intent, in which case nothing is started; this activity
     * finishes either way.
     */
    @Override
    public void onBackPressed() {
        Intent intent = navigator.buildBackIntent("address", this, identityVerification);

        if (intent != null) startActivity(intent);

        finish();
    }

    /**
     * Only request code 1 with RESULT_OK and a non-null verification extra replaces the held
     * verification and refills the form; any other result leaves the form as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null && data.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION") != null) {
                identityVerification = (KycVerification) data.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
                presenter.populateForm(identityVerification);
            }
        }
    }

    /**
     * Only the language not currently in use is offered: under tagalog the English item is visible
     * and the Tagalog item hidden, and the reverse otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_id_verif, menu);

        englishMenuItem = menu.findItem(R.id.action_english);
        tagalogMenuItem = menu.findItem(R.id.action_tagalog);

        if (LocaleUtils.isLanguage(IdVerifAddressActivity.this, "tagalog")) {
            englishMenuItem.setVisible(true);
            tagalogMenuItem.setVisible(false);
        } else {
            englishMenuItem.setVisible(false);
            tagalogMenuItem.setVisible(true);
        }
        return true;
    }

    /**
     * Before switching language, the form and the current verification are put into the intent's
     * extras, so they are there when restartActivity runs and onCreate and onResume read the
     * intent again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_english:
                saveAddressState();
                getIntent().putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
                LocaleUtils.setLanguage(IdVerifAddressActivity.this, "english");
                restartActivity();
                return true;
            case R.id.action_tagalog:
                saveAddressState();
                getIntent().putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
                LocaleUtils.setLanguage(IdVerifAddressActivity.this, "tagalog");
                restartActivity();
                return true;
            // The toolbar home button goes through the same navigator back logic as the system
            // back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
