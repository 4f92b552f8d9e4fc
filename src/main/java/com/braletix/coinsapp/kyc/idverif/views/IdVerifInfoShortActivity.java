/*
 * A short-flow general-information screen that collects gender, birth country and a national ID
 * number or an opt-out, and submits them through a GenderPresenter. onCreate reads the
 * verification and flow flags from the launching Intent, builds the navigator and presenter, and
 * lets the presenter fill the form through the GenderView setters. Next builds a field map for
 * presenter.submit. On success, showProfile opens the next step with request code 1, and an OK
 * result carrying an updated verification refills the form. Values are copied to the activity's
 * own Intent on pause and before a language switch, and onResume applies them over what the
 * presenter set.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.viewtools.KycPageIndicator;
import com.hbb20.CountryCodePicker;


import app.ui.BaseActivity;
import app.config.AppUtils;
import app.config.LocaleUtils;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.flow.GenderPresenter;
import app.kyc.flow.GenderView;
import app.kyc.flow.VerificationViewModel;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.kyc.idverif.flow.navigation.IdVerifFlowNavigator;
import address.picker.AddressItem;
import address.picker.dialog.AddressAdapter;
import address.picker.dialog.AddressPickerDialog;
import address.picker.dialog.PlainAddressAdapter;
import app.mobile.core.account.AppSession;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.devspark.appmsg.AppMsg;

public class IdVerifInfoShortActivity extends BaseActivity implements GenderView {

    public KycPageIndicator pageIndicator;
    public RadioButton maleRadio, femaleRadio;
    public EditText nationalIdField;
    public CheckBox noNationalIdCheckbox;
    public Button nextButton;
    public ProgressBar progressBar;
    public TextView countrySpinner;
    public GenderPresenter presenter;
    public IdVerifFlowNavigator navigator;
    /**
     * Replaced in onCreate with the app's country list, which the picker shows.
     */
    public ArrayList<AddressItem<String>> countryList = new ArrayList<>();
    /**
     * Null until the presenter, the picker or restored state sets a country. While null,
     * birth_country is left out of submits and saved state.
     */
    public AddressItem<String> selectedCountry;
    public MenuItem englishMenuItem, tagalogMenuItem;

    public RequestCallbacks viewModelBinder;
    public KycVerification identityVerification;
    public boolean isKycRefresher;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.refreshLocale(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches startActivityForResult in showProfile. Only an OK result with a
        // verification extra replaces the field and refills the form.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION")!=null ) {
                    this.identityVerification = (KycVerification) data.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
                    this.presenter.populateForm(identityVerification);
                }
            }
        }
    }

    @Override
    public void setMale(boolean isMale) {
        // The two radios are kept mutually exclusive: setMale(false) checks female.
        maleRadio.setChecked(isMale);
        femaleRadio.setChecked(!isMale);
    }

    @Override
    public void setFemale(boolean isFemale) {
        femaleRadio.setChecked(isFemale);
        maleRadio.setChecked(!isFemale);
    }

    @Override
    public void setBirthCountry(String code) {
        // Looks the code up in the CountryCodePicker master list with English names. The stored
        // value is the upper-cased name code; an unknown code leaves the selection and text
        // unchanged.
        com.hbb20.CCPCountry countryInfo = com.hbb20.CCPCountry.getCountryForNameCodeFromLibraryMasterList(this, CountryCodePicker.Language.ENGLISH, code);
        if (countryInfo != null) {
            this.selectedCountry = new AddressItem<>(countryInfo.getNameCode().toUpperCase(), countryInfo.getName());
            this.countrySpinner.setText(selectedCountry.text);
        }
    }

    @Override
    public void setNationalIdNumber(String nationalIdNumber) {
        nationalIdField.setText(nationalIdNumber);
        // Moves the cursor to the end of the restored text.
        nationalIdField.setSelection(nationalIdNumber.length());
    }

    @Override
    public void setLoading(boolean isLoading) {
        nextButton.setEnabled(!isLoading);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String error) {
        AppMsg.makeText(this, error, AppMsg.STYLE_ALERT).show();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProfile(KycVerification identityVerification) {
        com.segment.analytics.Analytics.with(this).track("Revised ID_User Enters General Info", null, null);
        Intent intent = this.navigator.buildNextIntent("info", this, identityVerification);
        // Unlike the fund-source screen, this one stays on the stack and waits for a result with
        // request code 1.
        startActivityForResult(intent,1);
    }

    @Override
    public void onBackPressed() {
        // The navigator may return null; this screen finishes either way.
        Intent intent = this.navigator.buildBackIntent("info", this, identityVerification);
        if(intent!=null) {
            startActivity(intent);
        }

        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPinRequired(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_id_verif_info);

        com.segment.analytics.Analytics.with(this).screen(null, IdVerifInfoShortActivity.class.getSimpleName(), null, null);
        showTitle(getString(R.string.general_information));
        VerificationViewModel model = new ViewModelProvider(this, new SelfieViewModelFactory(getApplication())).get(VerificationViewModel.class);
        viewModelBinder = new VerificationRepositoryAdapter(model);

        this.pageIndicator = findViewById(R.id.pageIndicator);
        this.nextButton = findViewById(R.id.nextButton);
        this.progressBar = findViewById(R.id.pbar);
        this.nationalIdField = findViewById(R.id.nationalId);
        this.noNationalIdCheckbox = findViewById(R.id.noNationalIdCheckbox);
        this.maleRadio = findViewById(R.id.maleRadio);
        this.femaleRadio = findViewById(R.id.femaleRadio);
        this.countrySpinner = findViewById(R.id.countrySpinner);
        // The layout is shared with ShortIdVerifInfoActivity, whose country-code picker and gender buttons this screen does not read.
        findViewById(R.id.ccp).setVisibility(View.GONE);
        findViewById(R.id.male).setVisibility(View.GONE);
        findViewById(R.id.female).setVisibility(View.GONE);


        Intent intent;
        boolean isShortFlow;
        if (getIntent() != null) {
            intent = getIntent();
            identityVerification = (KycVerification) intent.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
            // A missing extra defaults to the short flow, as does a missing Intent.
            isShortFlow = getIntent().getBooleanExtra("EXTRA_IS_SHORT_FLOW",true);
            if(intent.hasExtra("EXTRA_IS_KYC_REFRESHER")) {
                isKycRefresher = intent.getBooleanExtra("EXTRA_IS_KYC_REFRESHER",false);
            }
        }
        else {
            isShortFlow = true;
        }

        navigator = IdVerifFlowNavigator.create(isShortFlow);
        navigator.refresher = this.isKycRefresher;
        navigator.addressVerified = AppSession.getInstance().isAddressVerified(this);
        presenter = new GenderPresenter(this, viewModelBinder);
        // Fills the form from the Intent's verification. onResume, which runs after onCreate, then
        // overrides fields with any saved extras.
        presenter.populateForm(identityVerification);


        // Refresher runs show no step numbering, so the indicator is hidden.
        if(isKycRefresher) {
            this.pageIndicator.setVisibility(View.GONE);
        }else {
            this.pageIndicator.setPageCount(this.navigator.getStepCount());
            this.pageIndicator.setPage(this.navigator.getStepNumber("info"));
        }


        // Both setters run on each click: setMale(true) then setFemale(false) ends with only male
        // checked.
        this.maleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nationalIdField.clearFocus();
                setMale(true);
                setFemale(false);
            }
        });
        this.femaleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nationalIdField.clearFocus();
                setMale(false);
                setFemale(true);
            }
        });
        // Checking the box clears and locks the ID field. Unchecking only unlocks it, so the
        // cleared text is not brought back.
        this.noNationalIdCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nationalIdField.setText("");
                    nationalIdField.setEnabled(false);
                } else {
                    nationalIdField.setEnabled(true);
                }
            }
        });


        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> fields = new HashMap<>();

                // With neither radio checked, gender is sent as an empty string for the presenter
                // to judge.
                String gender = "";
                if (maleRadio.isChecked()) {
                    gender = "male";
                } else if (femaleRadio.isChecked()) {
                    gender = "female";
                }
                fields.put("gender", gender);
                if (selectedCountry != null) {
                    fields.put("birth_country", selectedCountry.value);
                }
                fields.put("national_id_number", nationalIdField.getText().toString());
                // The opt-out is sent as "y" or "n".
                fields.put("no_national_id_number", noNationalIdCheckbox.isChecked() ? "y" : "n");
                presenter.submit(fields, identityVerification);
            }
        });

        // The list is loaded before the click listener that opens the picker is attached.
        this.countryList = AppUtils.getCountryList(this);
        this.countrySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nationalIdField.clearFocus();
                showCountryPicker();
            }
        });
    }


    /**
     * Opens an AddressPickerDialog over countryList. Choosing an item stores it as
     * selectedCountry, shows its text in countrySpinner and dismisses the picker.
     */
    public final void showCountryPicker() {
        AddressPickerDialog<String> picker = new AddressPickerDialog<>();
        picker.setAdapter(new PlainAddressAdapter(new AddressAdapter.ItemClickListener<String>() {
            @Override
            public void onItemSelected(AddressItem<String> item) {
                IdVerifInfoShortActivity.this.selectedCountry = item;
                countrySpinner.setText(item.text);
                picker.dismiss();


                // The keyboard hide is posted with a 1 ms delay, so it runs after the current
                // click handling and the dismissal have been processed.
                countrySpinner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.hideKeyboard(IdVerifInfoShortActivity.this);
                    }
                }, 1);
            }
        }));
        picker.setItems(countryList);
        picker.setHint(getString(R.string.country_hint));
        picker.setFocusOnShow(true);
        picker.show(getSupportFragmentManager(), "country-spinner");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_id_verif, menu);
        this.englishMenuItem = menu.findItem(R.id.action_english);
        this.tagalogMenuItem = menu.findItem(R.id.action_tagalog);

        boolean isTagalog = LocaleUtils.isLanguage(this, "tagalog");
        tagalogMenuItem.setVisible(!isTagalog);
        englishMenuItem.setVisible(isTagalog);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home behaves like Back and uses the navigator's back intent.
                onBackPressed();
                return true;

            case R.id.action_english:
                // The form values and the verification go onto the Intent before the restart, so
                // onCreate and onResume can restore them.
                saveFormState();
                getIntent().putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
                LocaleUtils.setLanguage(this, "english");
                restartActivity();
                return true;

            case R.id.action_tagalog:
                saveFormState();
                getIntent().putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
                LocaleUtils.setLanguage(this, "tagalog");
                restartActivity();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps the Intent extras current for a restart or a return from the
        // next step.
        saveFormState();
    }

    public final void saveFormState() {
        // Gender is written only when a radio is checked, so with neither checked any earlier
        // saved gender stays on the Intent.
        if (maleRadio.isChecked()) {
            getIntent().putExtra("gender", "male");
        }
        if (femaleRadio.isChecked()) {
            getIntent().putExtra("gender", "female");
        }
        if (selectedCountry != null) {
            getIntent().putExtra("birth_country", selectedCountry.value);
        }
        getIntent().putExtra("national_id_number", nationalIdField.getText().toString());
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("gender")) {
                // An unrecognized gender string is ignored, and the radios keep their current
                // state.
                if (getIntent().getStringExtra("gender").equals("male")) {
                    setMale(true);
                } else if (getIntent().getStringExtra("gender").equals("female")) {
                    setFemale(true);
                }
            }
            if (intent.hasExtra("birth_country")) {
                setBirthCountry(intent.getStringExtra("birth_country"));
            }
            // The restored number goes through setNationalIdNumber, which also puts the cursor at
            // its end.
            if (intent.hasExtra("national_id_number")) {
                setNationalIdNumber(intent.getStringExtra("national_id_number"));
            }
        }
    }
}
