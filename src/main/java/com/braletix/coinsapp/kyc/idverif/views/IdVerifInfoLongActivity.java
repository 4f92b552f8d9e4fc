/*
 * Runs the general-information step of identity verification, collecting name, gender, birth date,
 * birth country, nationality and a national ID number. It implements PersonalInfoView, so a
 * PersonalInfoPresenter built in onCreate fills and updates the form through the setter methods
 * and reports loading, errors and success through setLoading, showError, showToast and
 * showProfile. The Next button packs the inputs into a string map for presenter.submit, and an
 * IdVerifFlowNavigator picks the next or previous screen. The form is written into this activity's
 * own intent on every pause and before a language switch, and onResume reads it back. With the
 * refresher extra set, most sections are hidden and only the name and nationality groups can be
 * edited.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.viewtools.KycPageIndicator;
import com.braletix.coinsapp.views.viewtools.editablefieldview.EditableFieldGroup;
import com.braletix.coinsapp.views.viewtools.editablefieldview.EditableFieldView;
import com.hbb20.CountryCodePicker;

import androidx.core.util.Pair;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.verification.KycVerification;
import app.network.callback.RequestCallbacks;
import app.ui.BaseActivity;
import address.picker.AddressItem;
import address.picker.dialog.AddressAdapter;
import address.picker.dialog.AddressPickerDialog;
import address.picker.dialog.PlainAddressAdapter;
import app.datepicker.dialog.SpinnerDatePickerDialog;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.flow.VerificationViewModel;
import app.kyc.flow.PersonalInfoPresenter;
import app.kyc.flow.PersonalInfoView;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.kyc.idverif.flow.navigation.IdVerifFlowNavigator;
import app.kyc.userinfo.StringResolver;
import app.config.AppUtils;
import app.config.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import com.devspark.appmsg.AppMsg;

public class IdVerifInfoLongActivity extends BaseActivity implements PersonalInfoView {

    /**
     * Shown only outside refresher mode, where onCreate sets its page count and the current step
     * number from the navigator.
     */
    public KycPageIndicator pageIndicator;
    /**
     * In refresher mode this group is made editable but starts out not editing; its editing state
     * is stored under "NAME_EDITING" and restored in onResume.
     */
    public EditableFieldGroup nameFieldGroup;
    /**
     * saveFormToIntent reads the committed value through this view's getFieldValue, while the Next
     * button reads firstNameText directly.
     */
    public EditableFieldView firstNameView;
    public EditText firstNameText;
    public EditableFieldView middleNameView;
    public EditText middleNameText;
    public EditableFieldView lastNameView;
    public EditText lastNameText;
    public TextView nameHeader;
    /**
     * Handled like nameFieldGroup, with its editing state stored under "NATIONALITY_EDITING".
     */
    public EditableFieldGroup nationalityFieldGroup;
    public EditableFieldView nationalityView;
    /**
     * Shows the chosen birth country's display name and opens the country picker when tapped.
     */
    public TextView countrySpinner;
    /**
     * Tapping it opens the nationality picker, but the chosen name is written to nationalityView;
     * in refresher mode its text is stored as "nationality_temp".
     */
    public TextView nationalitySpinner;
    public LinearLayout genderContainer;
    public LinearLayout birthdayContainer;
    public LinearLayout birthCountryContainer;
    public LinearLayout nationalIdContainer;
    public TextView nationalityHeader;
    public TextView nationalIdHeader;
    public RadioButton maleRadio;
    public RadioButton femaleRadio;
    public TextView birthdayView;
    public Button nextButton;
    public ProgressBar progressBar;
    public EditText nationalIdText;
    public CheckBox noNationalIdCheckbox;
    public MenuItem englishMenuItem;
    public MenuItem tagalogMenuItem;

    /**
     * Kept in a field so the dialog's own button listeners can dismiss it; a new dialog replaces
     * it each time Next finds pending name changes.
     */
    public AlertDialog confirmDialog;
    /**
     * Built once in onCreate and reused on every tap of birthdayView.
     */
    public DatePickerDialog birthDatePicker;

    /**
     * One list serves both the birth-country and nationality pickers; onCreate fills it before any
     * picker can be opened.
     */
    public ArrayList<AddressItem<String>> countryOptions = new ArrayList<>();
    /**
     * Null until the user picks a nationality or a lookup succeeds; its value (a country name
     * code) is what gets submitted and saved, and its text is only shown.
     */
    public AddressItem<String> nationalityItem;
    /**
     * Same rules as nationalityItem, for the birth country.
     */
    public AddressItem<String> birthCountryItem;

    /**
     * Comes from the EXTRA_IDENTITY_VERIFICATION intent extra and is replaced by the result of
     * request code 1. onResume changes its birthdate and the Next button changes its deleted flag.
     */
    public KycVerification identityVerification;

    public PersonalInfoPresenter presenter;

    public RequestCallbacks requestCallbacks;

    public IdVerifFlowNavigator flowNavigator;

    /**
     * Stays false unless the intent carries EXTRA_IS_KYC_REFRESHER; it decides the layout, which
     * extras are saved and whether Next asks for confirmation.
     */
    public boolean isKycRefresher;

    @Override
    public void setFirstName(String firstName) {
        firstNameView.setFieldValue(firstName);
    }

    @Override
    public void setMiddleName(String middleName) {
        middleNameView.setFieldValue(middleName);
    }

    @Override
    public void setLastName(String lastName) {
        lastNameView.setFieldValue(lastName);
    }

    @Override
    public void setDateOfBirth(final String formatted) {
        birthdayView.setText(formatted);
    }

    @Override
    public void setBirthCountry(String birthCountry) {
        // Looks up the code in the library's English master list; the code is upper-cased before
        // it is stored. When the lookup returns null, the earlier selection and its text are left
        // as they were.
        final com.hbb20.CCPCountry country = com.hbb20.CCPCountry.getCountryForNameCodeFromLibraryMasterList(this, CountryCodePicker.Language.ENGLISH, birthCountry);
        if (country != null) {
            birthCountryItem = new AddressItem<String>(country.getNameCode().toUpperCase(), country.getName());
            countrySpinner.setText(birthCountryItem.text);
        }
    }

    @Override
    public void setMale(boolean male) {
        // Sets both radios so that exactly one stays checked; setFemale mirrors this.
        maleRadio.setChecked(male);
        femaleRadio.setChecked(!male);
    }

    @Override
    public void setFemale(boolean female) {
        femaleRadio.setChecked(female);
        maleRadio.setChecked(!female);
    }

    @Override
    public void setNationality(String nationality) {
        // Same lookup as setBirthCountry, but the name goes into nationalityView.
        final com.hbb20.CCPCountry country = com.hbb20.CCPCountry.getCountryForNameCodeFromLibraryMasterList(this, CountryCodePicker.Language.ENGLISH, nationality);
        if (country != null) {
            nationalityItem = new AddressItem<String>(country.getNameCode().toUpperCase(), country.getName());
            nationalityView.setFieldValue(nationalityItem.text);
        }
    }

    @Override
    public void setNationalIdNumber(String nationalIdNumber) {
        nationalIdText.setText(nationalIdNumber);
        // Puts the cursor after the restored text.
        nationalIdText.setSelection(nationalIdNumber.length());
        // In refresher mode an ID number that is already filled in hides the whole ID section; an
        // empty one leaves it visible.
        if(!TextUtils.isEmpty(nationalIdNumber) && isKycRefresher){
            nationalIdHeader.setVisibility(View.GONE);
            nationalIdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // While a request runs, Next is disabled so the form cannot be submitted a second time.
        nextButton.setEnabled(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProfile(final KycVerification verification) {
        WalletUtils.logEvent(this, "Revised ID_User Enters General Info", new Pair[0]);
        // The navigator resolves what follows the "info_long" step for this verification; this
        // screen finishes so it is not left on the back stack.
        final Intent intent = flowNavigator.buildNextIntent("info_long", this, verification);
        finish();
        startActivity(intent);
    }

    @Override
    public void showError(final String message) {
        // Errors use an alert-style AppMsg banner, while showToast uses a short Toast.
        AppMsg.makeText(this, message, AppMsg.STYLE_ALERT).show();
    }

    @Override
    public void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored locale, so the language chosen from the menu
        // applies when the activity is recreated.
        super.attachBaseContext(LocaleUtils.refreshLocale(newBase));
    }

    /**
     * Stores the form in this activity's intent so onResume can restore it after a pause or after
     * restartActivity. In refresher mode it also stores each group's editing state and the raw
     * text typed into the edit boxes (the *_temp keys), next to the committed values from
     * getFieldValue.
     */
    public final void saveFormToIntent() {

        if(isKycRefresher){
            getIntent().putExtra("NAME_EDITING",nameFieldGroup.isEditing());
            getIntent().putExtra("middle_name_temp",middleNameText.getText().toString());
            getIntent().putExtra("last_name_temp",lastNameText.getText().toString());
            getIntent().putExtra("NATIONALITY_EDITING",nationalityFieldGroup.isEditing());
            getIntent().putExtra("nationality_temp",nationalitySpinner.getText().toString());

        }

        getIntent().putExtra("first_name", firstNameView.getFieldValue());
        getIntent().putExtra("middle_name", middleNameView.getFieldValue());
        getIntent().putExtra("last_name", lastNameView.getFieldValue());

        // When neither radio is checked, no gender is written and any gender stored earlier stays
        // in the intent.
        if(maleRadio.isChecked()){
            getIntent().putExtra("gender", "male");
        }

        if(femaleRadio.isChecked()){
            getIntent().putExtra("gender", "female");
        }

        // The date comes from the verification object, not from birthdayView's text, and uses
        // yyyy-MM-dd because onResume splits it on "-".
        if(identityVerification.birthdate != null){
            getIntent().putExtra("birth_date", formatDate(identityVerification.birthdate, "yyyy-MM-dd"));
        }
        if(birthCountryItem != null){
            getIntent().putExtra("birth_country", birthCountryItem.value);
        }
        if(nationalityItem != null){
            // The value stored is the selected item's name code. onResume passes that code to
            // setNationality's lookup.
            getIntent().putExtra("nationality", nationalityItem.value);
        }
        // Always written, even when empty, so onResume always calls setNationalIdNumber once this
        // has run.
        getIntent().putExtra("national_id_number", nationalIdText.getText().toString());
        getIntent().putExtra("no_national_id_number", noNationalIdCheckbox.isChecked());

    }

    /**
     * Returns "" for a null date and otherwise formats with the default locale; for example "MMM
     * d, yyyy" turns the seventh of March 1990 into "Mar 7, 1990" in English.
     */
    public final String formatDate(Date date, String format) {
        if (date != null) {
            return new SimpleDateFormat(format).format(date);
        }
        return "";
    }

    public final void showCountryPicker() {
        // On selection the item is stored, its name is shown, the dialog is dismissed, and hiding
        // the keyboard is posted with a 1 ms delay so it runs on a later pass of the message loop,
        // after the dismissal.
        final AddressPickerDialog dialog = new AddressPickerDialog<String>();
        dialog.setAdapter(new PlainAddressAdapter(new AddressAdapter.ItemClickListener<String>(){
            @Override
            public void onItemSelected(AddressItem<String> item) {
                birthCountryItem = item;
                countrySpinner.setText(item.text);
                dialog.dismiss();
                countrySpinner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.hideKeyboard(IdVerifInfoLongActivity.this);
                    }
                }, 1);
            }
        }));
        dialog.setItems(countryOptions);

        dialog.setHint(getString(R.string.country_hint));

        dialog.setFocusOnShow(true);
        // The tag names this dialog fragment in the fragment manager; the nationality picker uses
        // its own tag.
        dialog.show(getSupportFragmentManager(), "country-spinner");
    }

    public final void showNationalityPicker() {
        final AddressPickerDialog dialog = new AddressPickerDialog<String>();
        dialog.setAdapter(new PlainAddressAdapter(new AddressAdapter.ItemClickListener<String>(){
            @Override
            public void onItemSelected(AddressItem<String> item) {
                nationalityItem = item;
                // The selection is shown in nationalityView; nationalitySpinner serves only as the
                // view that posts the keyboard-hiding runnable.
                nationalityView.setFieldValue(item.text);
                dialog.dismiss();
                nationalitySpinner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.hideKeyboard(IdVerifInfoLongActivity.this);
                    }
                }, 1);
            }
        }));
        dialog.setItems(countryOptions);

        dialog.setHint("Search for nationality");

        dialog.setFocusOnShow(true);
        dialog.show(getSupportFragmentManager(), "nationality-spinner");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and a verification extra is handled: it replaces
        // identityVerification and refills the form through the presenter. Any other result is
        // ignored.
        if((requestCode == 1) && (resultCode == Activity.RESULT_OK)){
            if(data != null && data.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION") != null){
                identityVerification = (KycVerification)data.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
                presenter.populateForm(identityVerification);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back target comes from the "info" step, not "info_long"; when the navigator returns
        // null the screen just finishes.
        Intent intent = flowNavigator.buildBackIntent("info", this, identityVerification);
        if(intent != null) {
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPinRequired(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idverif_info_long);
        WalletUtils.logScreen(this, IdVerifInfoLongActivity.class.getSimpleName());

        showTitle(getString(R.string.general_information));

        ViewModelProvider.Factory modelFactory = new SelfieViewModelFactory(getApplication());

        // reuse the view model kept in the store under its default key, or create and store a new one
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModel viewModel = new ViewModelProvider(viewModelStore, modelFactory).get(VerificationViewModel.class);
        VerificationViewModel verificationViewModel = (VerificationViewModel) viewModel;

        // Wraps the view model as the request callbacks, which the presenter receives later in
        // onCreate, so this must come before the presenter is built.
        requestCallbacks = new VerificationRepositoryAdapter(verificationViewModel);

        pageIndicator = (KycPageIndicator) findViewById(R.id.pageIndicator);
        nameHeader = (TextView)findViewById(R.id.nameHeader);
        nameFieldGroup = (EditableFieldGroup)findViewById(R.id.editNameView);
        firstNameView = (EditableFieldView) findViewById(R.id.firstNameView);
        firstNameText = (EditText) findViewById(R.id.firstNameText);
        middleNameView = (EditableFieldView) findViewById(R.id.middleNameView);
        middleNameText = (EditText) findViewById(R.id.middleNameText);
        lastNameView = (EditableFieldView) findViewById(R.id.lastNameView);
        lastNameText = (EditText) findViewById(R.id.lastNameText);
        genderContainer = (LinearLayout) findViewById(R.id.genderContainer);
        birthdayContainer = (LinearLayout) findViewById(R.id.birthdayContainer);
        birthCountryContainer = (LinearLayout) findViewById(R.id.birthCountryContainer);
        nationalityHeader = findViewById(R.id.nationalityHeader);
        nationalIdHeader = findViewById(R.id.nationalIdHeader);
        nationalIdContainer = (LinearLayout) findViewById(R.id.nationalIdContainer);
        birthdayView = (TextView) findViewById(R.id.birthdaySpinner);
        maleRadio = (RadioButton) findViewById(R.id.maleRadio);
        femaleRadio = (RadioButton) findViewById(R.id.femaleRadio);
        nextButton = (Button) findViewById(R.id.nextButton);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        nationalIdText = (EditText) findViewById(R.id.nationalId);
        noNationalIdCheckbox = (CheckBox) findViewById(R.id.noNationalIdCheckbox);
        nationalityFieldGroup = (EditableFieldGroup)findViewById(R.id.editNationalityView);
        nationalityView = (EditableFieldView) findViewById(R.id.nationalityView);
        nationalitySpinner = (TextView) findViewById(R.id.nationalitySpinner);
        countrySpinner = (TextView) findViewById(R.id.countrySpinner);


        // Without an intent or the extra, the short flow is assumed; isKycRefresher keeps its
        // default of false.
        boolean isShortFlow;
        if (getIntent() != null) {
            identityVerification = (KycVerification) getIntent().getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
            isShortFlow = getIntent().getBooleanExtra("EXTRA_IS_SHORT_FLOW", true);
            if(getIntent().hasExtra("EXTRA_IS_KYC_REFRESHER")){
                isKycRefresher = getIntent().getBooleanExtra("EXTRA_IS_KYC_REFRESHER",false);
            }
        }
        else {
            isShortFlow = true;
        }

        // The refresher and address-verified flags are set here, before the first buildNextIntent
        // or buildBackIntent call can use them.
        flowNavigator = IdVerifFlowNavigator.create(isShortFlow);
        flowNavigator.refresher = isKycRefresher;
        flowNavigator.addressVerified = AppSession.getInstance().isAddressVerified(this);

        presenter = new PersonalInfoPresenter(this, new StringResolver(this), requestCallbacks);

        // Fills the form from the verification; onResume runs after onCreate and overwrites these
        // values with any that were saved in the intent.
        presenter.populateForm(identityVerification);

        // Refresher mode: name and nationality start read-only with edit allowed, each listener
        // logs its action and returns true, the first name cannot be edited, and the indicator,
        // gender, birthday, birth-country and nationality header are hidden.
        if(isKycRefresher){

            nameFieldGroup.setEditable(true);
            nameFieldGroup.setEditing(false);
            nameFieldGroup.setOnGroupUpdateListener(new EditableFieldGroup.OnGroupUpdateListener() {
                @Override
                public boolean onSave() {
                    WalletUtils.logEvent(IdVerifInfoLongActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"),
                            new Pair<String, String>("action", "General Info- User Clicks Save Name"));
                    return true;
                }

                @Override
                public boolean onCancel() {
                    return true;
                }

                @Override
                public boolean onEdit() {
                    WalletUtils.logEvent(IdVerifInfoLongActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"),
                            new Pair<String, String>("action", "General Info- User Clicks Edit Name"));
                    return true;
                }
            });

            nationalityFieldGroup.setEditable(true);
            nationalityFieldGroup.setEditing(false);
            nationalityFieldGroup.setOnGroupUpdateListener(new EditableFieldGroup.OnGroupUpdateListener() {
                @Override
                public boolean onSave() {
                    WalletUtils.logEvent(IdVerifInfoLongActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"),
                            new Pair<String, String>("action", "General Info- User Clicks Save Nationality"));
                    return true;
                }

                @Override
                public boolean onCancel() {
                    return true;
                }

                @Override
                public boolean onEdit() {
                    WalletUtils.logEvent(IdVerifInfoLongActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"),
                            new Pair<String, String>("action", "General Info- User Clicks Edit Nationality"));

                    return true;
                }
            });

            nameHeader.setText(getString(R.string.kyc_refresher_name_header));
            pageIndicator.setVisibility(View.GONE);
            firstNameView.setEditable(false);
            genderContainer.setVisibility(View.GONE);
            birthdayContainer.setVisibility(View.GONE);
            birthCountryContainer.setVisibility(View.GONE);
            nationalityHeader.setVisibility(View.GONE);
        }
        else {
            // Outside refresher mode the indicator shows, for example, step 2 of 4 when the
            // navigator puts "info_long" second among four steps.
            pageIndicator.setPageCount(flowNavigator.getStepCount());
            pageIndicator.setPage(flowNavigator.getStepNumber("info_long"));
        }

        // Each radio clears focus from the text fields first, then sets both radios through the
        // view setters.
        maleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdVerifInfoLongActivity.clearAllFocus(IdVerifInfoLongActivity.this);
                setMale(true);
                setFemale(false);
            }
        });

        femaleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdVerifInfoLongActivity.clearAllFocus(IdVerifInfoLongActivity.this);
                setMale(false);
                setFemale(true);
            }
        });

        // Checking clears and disables the ID field; unchecking only enables it again and does not
        // bring the cleared text back.
        noNationalIdCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked){
                    IdVerifInfoLongActivity.clearAllFocus(IdVerifInfoLongActivity.this);
                    nationalIdText.setText("");
                    nationalIdText.setEnabled(false);
                }
                else {
                    nationalIdText.setEnabled(true);
                }
            }
        });

        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdVerifInfoLongActivity.clearAllFocus(IdVerifInfoLongActivity.this);
                birthDatePicker.setTitle(getString(R.string.birth_date));
                birthDatePicker.show();
            }
        });

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picked date goes to the presenter together with the current verification.
                presenter.onDateSet(year, month, day, identityVerification);
            }
        };

        Calendar cal = Calendar.getInstance();


        // The picker opens on today's month and day with the year moved back 25; for a current
        // year Y it starts in Y-25.
        birthDatePicker = new SpinnerDatePickerDialog(this, dateSetListener, cal.get(Calendar.YEAR)-25, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        birthDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 441500000000L); // latest selectable birth date is about 14 years ago

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Gender is "" when neither radio is checked, birth_date is the displayed text,
                // birth_country and nationality are left out while their items are null, and the
                // no-ID flag becomes "y" or "n".
                Map<String, String> form = new HashMap<>();
                form.put("first_name", firstNameText.getText().toString());
                form.put("last_name", lastNameText.getText().toString());
                form.put("middle_name", middleNameText.getText().toString());
                form.put("gender", maleRadio.isChecked() ? "male" : femaleRadio.isChecked() ? "female" : "");
                form.put("birth_date", birthdayView.getText().toString());
                if (birthCountryItem != null) {
                    form.put("birth_country", birthCountryItem.value);
                }
                if(nationalityItem != null) {
                    form.put("nationality", nationalityItem.value);
                }
                form.put("national_id_number", nationalIdText.getText().toString());
                form.put("no_national_id_number", noNationalIdCheckbox.isChecked() ? "y" : "n");

                // flag the verification once any of the name fields differs from the stored value
                if(!identityVerification.deleted) {

                    String firstName = firstNameText.getText().toString();
                    String middleName = middleNameText.getText().toString();
                    String lastName = lastNameText.getText().toString();

                    // Because the check is skipped once deleted is true, the flag is never reset
                    // here. For example, a stored last name that differs from the typed one sets
                    // it, and later taps keep it set.
                    identityVerification.deleted = identityVerification.valuesDiffer(identityVerification.firstName, firstName) ||
                            identityVerification.valuesDiffer(identityVerification.middleName, middleName) ||
                            identityVerification.valuesDiffer(identityVerification.lastName, lastName);
                }

                if(isKycRefresher){

                    WalletUtils.logEvent(IdVerifInfoLongActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"),
                            new Pair<String, String>("action", "General Info- User Clicks Next"));

                    // With unsaved name edits, the user must confirm: Proceed submits the map
                    // built on this tap, and Cancel only closes the dialog. Without pending
                    // changes the form is submitted at once.
                    if(nameFieldGroup.hasPendingChanges()){

                        final AlertDialog.Builder builder = new AlertDialog.Builder(IdVerifInfoLongActivity.this, R.style.CoinsAlertDialog);
                        builder.setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                IdVerifInfoLongActivity.this.confirmDialog.dismiss();
                                presenter.submit(form, identityVerification);
                            }
                        });

                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                IdVerifInfoLongActivity.this.confirmDialog.dismiss();
                            }
                        });

                        builder.setMessage(getString(R.string.proceed_and_save));

                        confirmDialog = builder.create();
                        confirmDialog.show();
                    }
                    else {
                        presenter.submit(form, identityVerification);
                    }

                }
                else {
                    presenter.submit(form, identityVerification);
                }
            }
        });

        // Replaces the empty list from the field initializer; both pickers read this field when
        // they are opened.
        countryOptions = AppUtils.getCountryOptions(this);

        countrySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdVerifInfoLongActivity.clearAllFocus(IdVerifInfoLongActivity.this);
                showCountryPicker();
            }
        });

        nationalitySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdVerifInfoLongActivity.clearAllFocus(IdVerifInfoLongActivity.this);
                showNationalityPicker();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_id_verif, menu);

        englishMenuItem = menu.findItem(R.id.action_english);
        tagalogMenuItem = menu.findItem(R.id.action_tagalog);
        // Only the language that is not active is offered: a Tagalog locale shows the English
        // item, and any other shows the Tagalog item.
        boolean isTagalog = LocaleUtils.isLanguage(this, "tagalog");

        tagalogMenuItem.setVisible(!isTagalog);
        englishMenuItem.setVisible(isTagalog);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_english) {
            // The form and the verification go into the intent before the restart, so the new
            // instance reads them in onCreate and onResume.
            saveFormToIntent();
            getIntent().putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
            LocaleUtils.setLanguage(this, "english");
            restartActivity();
            return true;
        }

        if (id == R.id.action_tagalog) {
            saveFormToIntent();
            getIntent().putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
            LocaleUtils.setLanguage(this, "tagalog");
            restartActivity();
            return true;
        }

        // The toolbar's home arrow takes the same path as the back button.
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){

        super.onPause();

        // Runs on every pause, so the intent always holds the latest input when onResume restores
        // it.
        saveFormToIntent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Values are applied after populateForm, so saved ones take priority; committed names go
        // in before the *_temp edited texts, and the ID text comes before the checkbox so a
        // checked box clears it again.
        if (getIntent() != null) {

            if (getIntent().hasExtra("first_name")) {
                setFirstName(getIntent().getStringExtra("first_name"));
            }

            if (getIntent().hasExtra("middle_name")) {
                setMiddleName(getIntent().getStringExtra("middle_name"));
            }

            if (getIntent().hasExtra("last_name")) {
                setLastName(getIntent().getStringExtra("last_name"));
            }

            if(getIntent().hasExtra("middle_name_temp")){
                middleNameView.setEditedFieldValue(getIntent().getStringExtra("middle_name_temp"));
            }

            if(getIntent().hasExtra("last_name_temp")){
                lastNameView.setEditedFieldValue(getIntent().getStringExtra("last_name_temp"));
            }

            if(getIntent().hasExtra("NAME_EDITING")){
                nameFieldGroup.setEditing(getIntent().getBooleanExtra("NAME_EDITING",false));
            }

            if(getIntent().hasExtra("NATIONALITY_EDITING")){
                nationalityFieldGroup.setEditing(getIntent().getBooleanExtra("NATIONALITY_EDITING",false));
            }

            if (getIntent().hasExtra("gender")) {
                if (getIntent().getStringExtra("gender").equals("male")) {
                    setMale(true);
                }
                else if (getIntent().getStringExtra("gender").equals("female")) {
                    setFemale(true);
                }
            }

            if (getIntent().hasExtra("birth_date")) {
                String birthDate = getIntent().getStringExtra("birth_date");
                String[] parts = birthDate.split("-");
                Calendar cal = Calendar.getInstance();
                // Calendar months start at zero, so "1990-03-07" becomes year 1990, month index 2
                // and day 7; the time of day stays the current time.
                cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])-1, Integer.parseInt(parts[2]));
                Date date = cal.getTime();
                identityVerification.birthdate = date;
                setDateOfBirth(formatDate(date, "MMM d, yyyy"));
            }

            if (getIntent().hasExtra("birth_country")) {
                setBirthCountry(getIntent().getStringExtra("birth_country"));
            }

            if (getIntent().hasExtra("nationality")) {
                setNationality(getIntent().getStringExtra("nationality"));
            }

            if (getIntent().hasExtra("nationality_temp")) {
                nationalityView.setEditedFieldValue(getIntent().getStringExtra("nationality_temp"));
            }

            if (getIntent().hasExtra("national_id_number")) {
                setNationalIdNumber(getIntent().getStringExtra("national_id_number"));
            }

            if (getIntent().hasExtra("no_national_id_number")) {
                noNationalIdCheckbox.setChecked(getIntent().getBooleanExtra("no_national_id_number", false));
            }

        }

    }

    /**
     * Clears focus from the four text inputs; it is called before the pickers, the radios and the
     * no-ID checkbox take over.
     */
    public static void clearAllFocus(IdVerifInfoLongActivity activity) {
        activity.firstNameText.clearFocus();
        activity.middleNameText.clearFocus();
        activity.lastNameText.clearFocus();
        activity.nationalIdText.clearFocus();
    }
}
