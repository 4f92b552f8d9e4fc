/*
 * Runs a multi-step address verification flow. An activity-scoped view model holds the current
 * step, the address maps, the chosen document category, the uploaded file pairs and the answers as
 * LiveData, and observers registered in initListeners push each change into the
 * AddressVerificationView. User actions arrive through the ViewCallbacks methods, which write
 * values into the view model and then validate or advance. onContinue and proceedToNextStep ask a
 * DocumentRuleBase, picked in onCreate by refresher mode, for the next step or whether to save.
 * clearPending copies view-model and view state into the activity's own intent extras under fixed
 * keys, and refresh reads the same keys back, so those key strings must stay paired.
 */
package com.braletix.coinsapp.kyc.addressverif;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import app.account.AddressVerification;
import app.verification.KycVerification;
import app.ui.base.LanguageActivity;
import app.ui.card.CardFactory;
import app.auth.viewmodel.AuthState;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.addressverif.ui.AddressVerificationView;
import app.kyc.addressverif.ui.AddressVerificationViewModel;
import app.kyc.addressverif.ui.CitySelectListener;
import app.kyc.addressverif.ui.AddressVerifConfirmListener;
import app.kyc.addressverif.ui.AddressVerifRetryListener;
import app.document.rules.AddressDocumentRules;
import app.document.rules.DocumentRuleBase;
import app.main.presentation.kyc.address.rules.InheritanceDocumentRules;
import app.cities.model.City;

import com.braletix.coinsapp.kyc.refresher.KycRefresherHomeActivity;

import wallet.util.WalletUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Implements the view's callbacks so the view implementation can report taps, uploads, answers and
 * dialog results back here, where they become view-model updates.
 */
public class AddressVerificationActivity extends LanguageActivity implements AddressVerificationView.ViewCallbacks {
    /**
     * Intent extra key for the refresher flag. It is read in initViews, initListeners, onCreate
     * and refresh, and clearPending writes it back so a rebuilt intent keeps the mode.
     */
    private static final String EXTRA_IS_KYC_REFRESHER = "extra_is_kyc_refresher";
    /**
     * Set in onCreate from isKycRefresher and passed as the event name to every analytics call in
     * this activity.
     */
    public String analyticsScreenName;
    public AddressVerificationView ui;
    public AddressVerificationViewModel viewModel;

    /**
     * Stays false unless the launching intent carries the refresher extra. It picks the document
     * rules, the analytics name, whether changed addresses need a confirmation dialog, and where a
     * successful save goes.
     */
    public boolean isKycRefresher;
    /**
     * Step-order rules: InheritanceDocumentRules in refresher mode, AddressDocumentRules
     * otherwise. Its next and previous lookups return the literal string "none" when there is no
     * further step, and every caller here compares against that literal.
     */
    public DocumentRuleBase addressHelper;

    @Override
    public void initViews() {
        // The flag is read before the view is built because the view implementation takes it as a
        // constructor argument.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey(EXTRA_IS_KYC_REFRESHER)) {
                isKycRefresher = extras.getBoolean(EXTRA_IS_KYC_REFRESHER);
            }
        }
        CardFactory cardFactory = getPresenter().getCardFactory();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The owner and inflater come from the presenter's card factory; the third argument is
        // passed as null.
        ui = new AddressVerificationViewUiImpl(cardFactory.owner, cardFactory.inflater, null, fragmentManager, isKycRefresher);

        setContentView(ui.getRootView());
    }

    @Override
    public void initListeners() {
        SelfieViewModelFactory viewModelFactory = new SelfieViewModelFactory(getApplication());
        // The provider is scoped to this activity, so the same view model instance, with its
        // LiveData values, is returned across configuration changes.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(AddressVerificationViewModel.class);
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            // A KycVerification passed by the caller seeds the saved address, which onCreate later
            // hands to the rules as their profile.
            if (extras != null && extras.containsKey("extra_identity_verification")) {
                KycVerification identityVerification = (KycVerification) extras.getSerializable("extra_identity_verification");
                viewModel.setSavedAddress(identityVerification);
            }
        }

        // Each step name sets loading, progress and dialog views. Every branch except
        // upload_document hides the document container, so a warning card can only be visible on
        // that step. A step name not listed here changes nothing.
        viewModel.getStep().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String step) {

                // Steps are compared as literal strings, so these names must match the ones the
                // rules return from getNextDocument, getPreviousDocument and getDocumentOrder.
                if (step.equals("current_address")){

                    ui.setLoadingVisible(true);
                    ui.clearErrors();
                    hideView(ui.getDocumentContainer());

                }else if (step.equals("permanent_address")) {

                    ui.setLoadingVisible(true);
                    ui.hideProgress();
                    hideView(ui.getDocumentContainer());

                }else if(step.equals("select_document")){

                    ui.setLoadingVisible(false);
                    ui.showProgress();
                    hideView(ui.getDocumentContainer());

                }else if(step.equals("upload_document")){

                    ui.setLoadingVisible(true);
                    ui.dismissDialog();
                    // The notice depends on the category stored by onDocumentSelected. For example
                    // "bank" shows the bank statement notice, and any other non-null value not
                    // listed shows the default notice. With no category, no card is added and the
                    // container keeps its previous visibility.
                    String addressDocument = viewModel.getAddressCategory().getValue();
                    if (addressDocument != null) {
                        switch (addressDocument) {
                            case "itr":
                                showWarningCard(Html.fromHtml(getString(R.string.address_verif_itr_notice)), ui.getDocumentContainer());
                                break;
                            case "barangay":
                                showWarningCard(Html.fromHtml(getString(R.string.address_verif_mail_notice)), ui.getDocumentContainer());
                                break;
                            case "bank":
                                showWarningCard(Html.fromHtml(getString(R.string.address_verif_bank_statement_notice)), ui.getDocumentContainer());
                                break;
                            default:
                                showWarningCard(Html.fromHtml(getString(R.string.address_verif_default_notice)), ui.getDocumentContainer());
                        }
                    }

                }else if(step.equals("upload_cedula")){

                    ui.setLoadingVisible(true);
                    ui.showDatePicker();
                    hideView(ui.getDocumentContainer());

                }else if(step.equals("name_document")){
                    String nameOnDocument = viewModel.getNameOnDocument().getValue();
                    // Loading is shown only when the answer is exactly "yes"; a null or "no"
                    // answer hides it. The nameOnDocument observer repeats this check so a later
                    // answer updates the same view.
                    ui.setLoadingVisible(nameOnDocument != null && nameOnDocument.equals("yes"));
                    ui.showNameDocument();
                    hideView(ui.getDocumentContainer());

                }else if(step.equals("upload_supporting_document")){
                    ui.setLoadingVisible(true);
                    ui.showCityPicker();
                    hideView(ui.getDocumentContainer());
                }
            }
        });

        // Request events are turned into UI. Every *_LOADING event passes true to
        // setCheckboxChecked and every success or failure passes false, so that flag tracks
        // whether a request is in flight.
        viewModel.getState().observe(this, new Observer<AuthState>() {
            @Override
            public void onChanged(AuthState authState) {
                Enum state = authState.status;
                // A successful save closes the screen. In refresher mode it opens the refresher
                // home with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing
                // home instance in the task. Otherwise it returns RESULT_OK to the caller.
                if (state == AddressVerificationViewModel.ViewEvent.SAVE_ADDRESS_VERIF_SUCCESS) {
                    ui.setCheckboxChecked(false);
                    if (isKycRefresher) {
                        Intent intent = KycRefresherHomeActivity.createIntent(AddressVerificationActivity.this, true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                } else if (state == AddressVerificationViewModel.ViewEvent.SAVE_ADDRESS_VERIF_LOADING) {
                    ui.setCheckboxChecked(true);
                } else if (state == AddressVerificationViewModel.ViewEvent.SAVE_ADDRESS_VERIF_FAILED_EXPIRING_DOC) {
                    ui.setCheckboxChecked(false);
                    ui.showDialog(authState.message, new CitySelectListener(AddressVerificationActivity.this));
                } else if (state == AddressVerificationViewModel.ViewEvent.SAVE_ADDRESS_VERIF_FAILED) {
                    ui.setCheckboxChecked(false);
                    ui.showError(authState.message);
                } else if (state == AddressVerificationViewModel.ViewEvent.GET_ADDRESS_VERIF_LOADING) {
                    ui.setCheckboxChecked(true);
                } else if (state == AddressVerificationViewModel.ViewEvent.GET_ADDRESS_VERIF_FAILED) {
                    ui.setCheckboxChecked(false);
                    ui.showError(authState.message);
                } else if (state == AddressVerificationViewModel.ViewEvent.GET_CITIES_SUCCESS) {
                    ui.setCheckboxChecked(false);
                } else if (state == AddressVerificationViewModel.ViewEvent.GET_CITIES_LOADING) {
                    ui.setCheckboxChecked(true);
                } else if (state == AddressVerificationViewModel.ViewEvent.GET_CITIES_FAILED) {
                    ui.setCheckboxChecked(false);
                    ui.showError(authState.message);
                }
            }
        });
        // The map is set by onCurrentAddressSubmit after validation or restored in refresh; a
        // missing key gives a null field.
        viewModel.getCurrentAddress().observe(this, new Observer<Map<String, String>>() {
            @Override
            public void onChanged(Map<String, String> stringStringMap) {
                // Current-address keys use the address_ prefix and permanent ones the
                // permanent_address_ prefix, so the two maps are not interchangeable.
                ui.fillCurrentAddress(stringStringMap.get("address_country"), stringStringMap.get("address_province"),
                        stringStringMap.get("address_city"), stringStringMap.get("address_street"), stringStringMap.get("address_postal_code"));
            }
        });

        viewModel.getPermanentAddress().observe(this, new Observer<Map<String, String>>() {
            @Override
            public void onChanged(Map<String, String> stringStringMap) {
                ui.fillPermanentAddress(stringStringMap.get("permanent_address_country"), stringStringMap.get("permanent_address_province"),
                        stringStringMap.get("permanent_address_city"), stringStringMap.get("permanent_address_street"), stringStringMap.get("permanent_address_postal_code"));
            }
        });

        // Cities may also arrive from the "cities" extra that refresh restores.
        viewModel.getCities().observe(this, new Observer<ArrayList<City>>() {
            @Override
            public void onChanged(ArrayList<City> currentCities) {
                ui.showCities(currentCities);
            }
        });
        // Each REQUIRED state passes true, and its matching OK state passes false, to the same
        // view setter. DOCUMENT_URL_OK has no REQUIRED branch here. Unlisted states leave the view
        // unchanged. clearPending saves the last value, and refresh sets it again so this observer
        // reapplies it.
        viewModel.getValidationState().observe(this, new Observer<AddressVerificationViewModel.ValidationState>() {
            @Override
            public void onChanged(AddressVerificationViewModel.ValidationState state) {
                if (state == AddressVerificationViewModel.ValidationState.CURRENT_COUNTRY_REQUIRED) {
                    ui.setRefreshEnabled(true);
                } else if (state == AddressVerificationViewModel.ValidationState.CURRENT_COUNTRY_OK) {
                    ui.setRefreshEnabled(false);
                } else if (state == AddressVerificationViewModel.ValidationState.CURRENT_PROVINCE_REQUIRED) {
                    ui.setSaveEnabled(true);
                } else if (state == AddressVerificationViewModel.ValidationState.CURRENT_PROVINCE_OK) {
                    ui.setSaveEnabled(false);
                } else if (state == AddressVerificationViewModel.ValidationState.CURRENT_CITY_REQUIRED) {
                    ui.setNameVisible(true);
                } else if (state == AddressVerificationViewModel.ValidationState.CURRENT_CITY_OK) {
                    ui.setNameVisible(false);
                } else if (state == AddressVerificationViewModel.ValidationState.CURRENT_STREET_REQUIRED) {
                    ui.setCityEnabled(true);
                } else if (state == AddressVerificationViewModel.ValidationState.CURRENT_STREET_OK) {
                    ui.setCityEnabled(false);
                } else if (state == AddressVerificationViewModel.ValidationState.CURRENT_ZIP_CODE_REQUIRED) {
                    ui.setStreetEnabled(true);
                } else if (state == AddressVerificationViewModel.ValidationState.CURRENT_ZIP_CODE_OK) {
                    ui.setStreetEnabled(false);
                } else if (state == AddressVerificationViewModel.ValidationState.PERMANENT_COUNTRY_REQUIRED) {
                    ui.setButtonEnabled(true);
                } else if (state == AddressVerificationViewModel.ValidationState.PERMANENT_COUNTRY_OK) {
                    ui.setButtonEnabled(false);
                } else if (state == AddressVerificationViewModel.ValidationState.PERMANENT_PROVINCE_REQUIRED) {
                    ui.setProvinceEnabled(true);
                } else if (state == AddressVerificationViewModel.ValidationState.PERMANENT_PROVINCE_OK) {
                    ui.setProvinceEnabled(false);
                } else if (state == AddressVerificationViewModel.ValidationState.PERMANENT_CITY_REQUIRED) {
                    ui.setCheckboxVisible(true);
                } else if (state == AddressVerificationViewModel.ValidationState.PERMANENT_CITY_OK) {
                    ui.setCheckboxVisible(false);
                } else if (state == AddressVerificationViewModel.ValidationState.PERMANENT_STREET_REQUIRED) {
                    ui.setSupportingVisible(true);
                } else if (state == AddressVerificationViewModel.ValidationState.PERMANENT_STREET_OK) {
                    ui.setSupportingVisible(false);
                } else if (state == AddressVerificationViewModel.ValidationState.PERMANENT_ZIP_CODE_REQUIRED) {
                    ui.setErrorVisible(true);
                } else if (state == AddressVerificationViewModel.ValidationState.PERMANENT_ZIP_CODE_OK) {
                    ui.setErrorVisible(false);
                } else if (state == AddressVerificationViewModel.ValidationState.DOCUMENT_URL_OK) {
                    ui.setCedulaVisible(false);
                } else if (state == AddressVerificationViewModel.ValidationState.CEDULA_HAS_DRY_SEAL_REQUIRED) {
                    ui.setDocumentEnabled(true);
                } else if (state == AddressVerificationViewModel.ValidationState.CEDULA_HAS_DRY_SEAL_OK) {
                    ui.setDocumentEnabled(false);
                } else if (state == AddressVerificationViewModel.ValidationState.CEDULA_URL_REQUIRED) {
                    ui.setZipEnabled(true);
                } else if (state == AddressVerificationViewModel.ValidationState.CEDULA_URL_OK) {
                    ui.setZipEnabled(false);
                } else if (state == AddressVerificationViewModel.ValidationState.EXPIRATION_DATE_REQUIRED) {
                    ui.setProgressVisible(true);
                } else if (state == AddressVerificationViewModel.ValidationState.EXPIRATION_DATE_OK) {
                    ui.setProgressVisible(false);
                } else if (state == AddressVerificationViewModel.ValidationState.SUPPORTING_DOCUMENT_URL_REQUIRED) {
                    ui.setDrySealChecked(true);
                } else if (state == AddressVerificationViewModel.ValidationState.SUPPORTING_DOCUMENT_URL_OK) {
                    ui.setDrySealChecked(false);
                }
            }
        });
        // File pairs hold (local path, remote path), as built in the upload callbacks; only the
        // local path is shown.
        viewModel.getFrontDocument().observe(this, new Observer<Pair<String, String>>() {
            @Override
            public void onChanged(Pair<String, String> stringStringPair) {
                ui.setNameOnDocument(stringStringPair.first);
            }
        });
        // The value is the string "yes" or "no" from onDrySealChecked, or whatever refresh
        // restored from the cedula_dry_seal extra.
        viewModel.getHasDrySeal().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ui.setCountryText(s);
            }
        });
        viewModel.getCedulaPhoto().observe(this, new Observer<Pair<String, String>>() {
            @Override
            public void onChanged(Pair<String, String> stringStringPair) {
                ui.showCityName(stringStringPair.first);
            }
        });
        // The step is read so the loading view is only touched while on name_document. refresh
        // restores the answer after setStep, so a step value exists when this fires from there.
        viewModel.getNameOnDocument().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ui.setDocumentName(s);
                String step = viewModel.getStep().getValue();
                if (step.equals("name_document"))
                    ui.setLoadingVisible(s != null && s.equals("yes"));
            }
        });
        viewModel.getExpirationDate().observe(this, new Observer<Date>() {
            @Override
            public void onChanged(Date date) {
                ui.setExpirationDate(date);

            }
        });
        viewModel.getSupportingDocumentPhoto().observe(this, new Observer<Pair<String, String>>() {
            @Override
            public void onChanged(Pair<String, String> stringStringPair) {
                ui.setSupportingDocumentTypeText(stringStringPair.first);
            }
        });

        // The flag is read again and handed to the view model. setPendingFlag is skipped entirely
        // when there is no intent.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey(EXTRA_IS_KYC_REFRESHER)) {
                isKycRefresher = extras.getBoolean(EXTRA_IS_KYC_REFRESHER);
            }
            viewModel.setPendingFlag(isKycRefresher);
        }
    }

    @Override
    public void onLanguageChanged() {
        // Logs under the screen name chosen in onCreate, together with the language name supplied
        // by the base activity.
        WalletUtils.logEvent(this, analyticsScreenName,
                new Pair<>("type", "Address"),
                new Pair<>("action", "User Changes Language"),
                new Pair<>("language", getLanguageName()));
    }

    /**
     * Serialises the flow into the activity's own intent under fixed keys so refresh can rebuild
     * it. Most values are written only when non-null, so a key missing in refresh means the value
     * was unset. File pairs are split into separate local and remote keys. The view adds its own
     * entries through buildArguments and buildState, which receive the current extras; their
     * results are merged back.
     */
    @Override
    public void clearPending() {
        getIntent().putExtra(EXTRA_IS_KYC_REFRESHER, isKycRefresher);
        if (viewModel.getSavedAddress() != null) {
            getIntent().putExtra("extra_identity_verification", viewModel.getSavedAddress());
        }
        // The step is written even when null. Whenever the key exists, refresh uses it instead of
        // the first step of the rules.
        getIntent().putExtra("screen", viewModel.getStep().getValue());
        AddressVerificationViewModel.ValidationState validationState = viewModel.getValidationState().getValue();
        if (validationState != null) {
            getIntent().putExtra("validation_state", validationState);
        }
        getIntent().putExtras(ui.buildArguments(getIntent().getExtras()));
        Map<String, String> currentAddress = viewModel.getCurrentAddress().getValue();
        if (currentAddress != null) {
            // The cast compiles for any map, but storing it as an extra needs the runtime map
            // object to be Serializable.
            getIntent().putExtra("current_address", (Serializable) currentAddress);
        }
        getIntent().putExtras(ui.buildState(getIntent().getExtras()));
        Map<String, String> permanentAddress = viewModel.getPermanentAddress().getValue();
        if (permanentAddress != null) {
            getIntent().putExtra("permanent_address", (Serializable) permanentAddress);
        }
        String addressDocType = viewModel.getAddressCategory().getValue();
        if (addressDocType != null) {
            getIntent().putExtra("doc_type", addressDocType);
        }
        AddressVerification addressVerification = viewModel.getKycAddress();
        if (addressVerification != null) {
            getIntent().putExtra("address_verification", addressVerification);
        }
        ArrayList<City> currentCities = viewModel.getCities().getValue();
        if (currentCities != null) {
            getIntent().putExtra("cities", currentCities);
        }
        Pair<String, String> frontDocument = viewModel.getFrontDocument().getValue();
        if (frontDocument != null) {
            getIntent().putExtra("doc_local_path", frontDocument.first);
            getIntent().putExtra("doc_remote_path", frontDocument.second);
        }
        String drySeal = viewModel.getHasDrySeal().getValue();
        if (drySeal != null) {
            getIntent().putExtra("cedula_dry_seal", drySeal);
        }
        Date date = viewModel.getExpirationDate().getValue();
        if (date != null) {
            getIntent().putExtra("expiration_date", date);
        }
        Pair<String, String> cedulaDocument = viewModel.getCedulaPhoto().getValue();
        if (cedulaDocument != null) {
            getIntent().putExtra("cedula_local_path", cedulaDocument.first);
            getIntent().putExtra("cedula_remote_path", cedulaDocument.second);
        }
        String showName = viewModel.getNameOnDocument().getValue();
        if (showName != null) {
            getIntent().putExtra("doc_show_name", showName);
        }
        String supportingDoc = viewModel.getSupportingDocumentType().getValue();
        if (supportingDoc != null) {
            getIntent().putExtra("supporting_doc_type", supportingDoc);
        }
        Pair<String, String> supportingDocument = viewModel.getSupportingDocumentPhoto().getValue();
        if (supportingDocument != null) {
            getIntent().putExtra("supporting_doc_local_path", supportingDocument.first);
            // refresh reads this exact key string, so the two spellings must stay identical.
            getIntent().putExtra("suppporting_doc_remote_path", supportingDocument.second);
        }
    }

    /**
     * Rebuilds the state saved by clearPending. The saved step is read first but set only after
     * the address maps and category are restored, so the step observer's upload_document branch
     * can find the category. The name answer and file pairs are restored after the step.
     */
    @Override
    public void refresh() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_identity_verification")) {
                KycVerification identityVerification = (KycVerification) intent.getSerializableExtra("extra_identity_verification");
                viewModel.setSavedAddress(identityVerification);
            }
            if (intent.hasExtra(EXTRA_IS_KYC_REFRESHER)) {
                // The default of true is never used because hasExtra is checked first.
                isKycRefresher = intent.getBooleanExtra(EXTRA_IS_KYC_REFRESHER, true);
            }
            // With no saved screen, the flow starts at the first step of the rules, so
            // addressHelper must already be set by onCreate. For example, an intent without
            // "screen" starts at getDocumentOrder()[0].
            String step = intent.hasExtra("screen") ? intent.getStringExtra("screen") : addressHelper.getDocumentOrder()[0];
            if (intent.hasExtra("validation_state")) {
                AddressVerificationViewModel.ValidationState validationState = (AddressVerificationViewModel.ValidationState)
                        getIntent().getSerializableExtra("validation_state");
                // Setting the restored validation state makes its observer reapply the matching
                // view toggle.
                viewModel.getValidationState().setValue(validationState);
            }
            if (intent.hasExtra("address_verification")) {
                AddressVerification addressVerification = (AddressVerification)
                        intent.getSerializableExtra("address_verification");
                // Restoring the address here keeps onResume from calling loadAddress, since it
                // loads only while getKycAddress is null.
                viewModel.setKycAddress(addressVerification);
            }
            if (intent.hasExtra("cities")) {
                ArrayList<City> cities = (ArrayList<City>)
                        intent.getSerializableExtra("cities");
                viewModel.getCities().setValue(cities);
            }
            // The view restores its own entries from the extras before the current address is set,
            // and saves them again right after it.
            ui.restoreState(intent.getExtras());
            if (intent.hasExtra("current_address")) {
                Map<String, String> currentAddress = (Map<String, String>)
                        intent.getSerializableExtra("current_address");
                viewModel.getCurrentAddress().setValue(currentAddress);
            }
            ui.saveState(intent.getExtras());
            if (intent.hasExtra("permanent_address")) {
                Map<String, String> permanentAddress = (Map<String, String>)
                        intent.getSerializableExtra("permanent_address");
                viewModel.getPermanentAddress().setValue(permanentAddress);
            }
            if (intent.hasExtra("doc_type")) {
                viewModel.getAddressCategory().setValue(intent.getStringExtra("doc_type"));
            }
            viewModel.setStep(step);
            // A file pair is restored only when both its local and remote keys exist; one key
            // alone is ignored.
            if (intent.hasExtra("doc_local_path") &&
                    intent.hasExtra("doc_remote_path")) {
                Pair<String, String> file = new Pair<>(intent.getStringExtra("doc_local_path"),
                        intent.getStringExtra("doc_remote_path"));
                viewModel.getFrontDocument().setValue(file);
            }
            if (intent.hasExtra("cedula_dry_seal")) {
                viewModel.getHasDrySeal().setValue(intent.getStringExtra("cedula_dry_seal"));
            }
            if (intent.hasExtra("expiration_date")) {
                Date date = (Date) intent.getSerializableExtra("expiration_date");
                viewModel.getExpirationDate().setValue(date);
            }
            if (intent.hasExtra("cedula_local_path") &&
                    intent.hasExtra("cedula_remote_path")) {
                Pair<String, String> file = new Pair<>(intent.getStringExtra("cedula_local_path"),
                        intent.getStringExtra("cedula_remote_path"));
                viewModel.getCedulaPhoto().setValue(file);
            }
            if (intent.hasExtra("doc_show_name")) {
                String showName = intent.getStringExtra("doc_show_name");
                viewModel.getNameOnDocument().setValue(showName);
            }
            if (intent.hasExtra("supporting_doc_type")) {
                String supportingDoc = intent.getStringExtra("supporting_doc_type");
                viewModel.getSupportingDocumentType().setValue(supportingDoc);
            }
            if (intent.hasExtra("supporting_doc_local_path") &&
                    intent.hasExtra("suppporting_doc_remote_path")) {
                Pair<String, String> file = new Pair<>(intent.getStringExtra("supporting_doc_local_path"),
                        intent.getStringExtra("suppporting_doc_remote_path"));
                viewModel.getSupportingDocumentPhoto().setValue(file);
            }
        }
    }

    /**
     * Back first steps backwards through the rules using the current step and category. The
     * superclass back handling runs only when the rules report "none".
     */
    @Override
    public void onBackPressed() {
        String documentStep = viewModel.getStep().getValue();
        String documentOption = viewModel.getAddressCategory().getValue();
        boolean handled;
        String previous = addressHelper.getPreviousDocument(documentStep,documentOption);
        if(previous.equals("none")){
            handled = false;
        }else{
            viewModel.setStep(previous);
            handled = true;
        }
        if(!handled){
            super.onBackPressed();
        }
    }

    /**
     * The rules and the analytics name are chosen here, after super.onCreate. The view model's
     * saved KycVerification becomes the rules' profile, so viewModel must already exist at this
     * point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showTitleRes(R.string.address_verification);

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            //Check if we are in Refresher Mode
            if (extras != null && extras.containsKey(EXTRA_IS_KYC_REFRESHER)) {
                isKycRefresher = extras.getBoolean(EXTRA_IS_KYC_REFRESHER);
            }
        }

        analyticsScreenName = isKycRefresher ? "KYC Refresher" : "Address Verification";

        addressHelper = isKycRefresher ? new InheritanceDocumentRules() : new AddressDocumentRules();

        KycVerification kycVerification = viewModel.getSavedAddress();
        addressHelper.profile = kycVerification;

        // The permanent form is shown only on a fresh start; on recreation this call is skipped.
        if (savedInstanceState == null) {
            ui.showPermanentForm();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        //Load the address verification if it is not loaded yet
        if (viewModel.getKycAddress() == null) {
            viewModel.loadAddress();
        }
    }

    /**
     * The category is stored before onContinue runs, so the rules see it when they pick the next
     * step.
     */
    @Override
    public void onDocumentSelected(String option) {
        viewModel.getAddressCategory().setValue(option);
        onContinue();
    }

    /**
     * Same pattern as onDocumentSelected, for the supporting document type.
     */
    @Override
    public void onSupportingDocSelected(String title) {
        viewModel.getSupportingDocumentType().setValue(title);
        onContinue();
    }

    @Override
    public void onDocumentUploaded(String localPath, String remotePath) {
        // Uploads store the pair and validate, but they do not advance the step.
        viewModel.getSupportingDocumentPhoto().setValue(new Pair<>(localPath, remotePath));
        viewModel.validateStep();
    }

    @Override
    public boolean onPermanentAddressSubmit(Map<String, String> addressMap) {
        // Returns false for a null or empty map without touching the view model. A valid map is
        // stored, which fires fillPermanentAddress through its observer. An invalid map leaves the
        // previous value in place.
        if (addressMap != null && !addressMap.isEmpty()) {
            boolean isValid = viewModel.validatePermanentAddress(addressMap);
            if (isValid) {
                viewModel.getPermanentAddress().setValue(addressMap);
            }
            return isValid;
        }
        return false;
    }

    @Override
    public boolean onCurrentAddressSubmit(Map<String, String> addressMap) {
        // Same contract as onPermanentAddressSubmit, applied to the current address map.
        if (addressMap != null && !addressMap.isEmpty()) {
            boolean isValid = viewModel.validateCurrentAddress(addressMap);
            if (isValid) {
                viewModel.getCurrentAddress().setValue(addressMap);
            }
            return isValid;
        }
        return false;
    }

    @Override
    public void onFrontDocumentUploaded(String localPath, String remotePath) {
        viewModel.getFrontDocument().setValue(new Pair<>(localPath, remotePath));
        viewModel.validateStep();
    }

    @Override
    public void onCedulaPhotoUploaded(String localPath, String remotePath) {
        viewModel.getCedulaPhoto().setValue(new Pair<>(localPath, remotePath));
        viewModel.validateStep();
    }

    @Override
    public void onExpirationDateSet(Date date) {
        viewModel.getExpirationDate().setValue(date);
        // Storing the date also disables the document control directly, the same call the
        // CEDULA_HAS_DRY_SEAL_OK state makes through the validation observer.
        ui.setDocumentEnabled(false);
    }

    @Override
    public void onContinue() {
        // Address steps submit their form first. In refresher mode, when the user has changed the
        // address, a dialog is shown instead and the method returns, leaving its listener to
        // continue. After validation, one analytics event is logged per known step, and the rules
        // decide whether to save or move on.
        String documentStep = viewModel.getStep().getValue();
        if (documentStep.equals("current_address")) {
            // In refresher mode a changed address has to be confirmed first
            if (isKycRefresher && ui.hasCurrentAddressChanged()) {
                ui.showPositiveDialog(new AddressVerifConfirmListener(this));
                return;
            }
            ui.submitCurrentAddress();
        } else if (documentStep.equals("permanent_address")) {
            // The permanent address uses a retry listener instead of the confirm listener. Other
            // steps skip both address blocks and go straight to validation.
            if (isKycRefresher && ui.hasPermanentAddressChanged()) {
                ui.showPositiveDialog(new AddressVerifRetryListener(this));
                return;
            }
            ui.submitPermanentAddress();
        }
        // If validation fails, the method stops here with no analytics event and no step change.
        if (viewModel.validateStep()) {

            String screenName = null;
            // Switches on the step captured before the form was submitted.
            switch (documentStep) {
                case "current_address":
                    screenName = "Current Address- User Clicks Next";
                    break;
                case "permanent_address":
                    screenName = "Permanent Address- User Clicks Next";
                    break;
                case "select_document":
                    screenName = "User Selects Document";
                    break;
                case "upload_document":
                    screenName = "User Uploads Image";
                    break;
                case "upload_cedula":
                    screenName = "Barangay Certificate Seal- User Clicks Next";
                    break;
                // The event name depends on the rules: "Name- User Clicks Next" when saving is
                // allowed from this step, "Name- User Selects Document" otherwise.
                case "name_document":
                    //We have to handle two events for ADDRESS_NAME_DOCUMENT
                    screenName = isNameDocumentValid() ? "Name- User Clicks Next" : "Name- User Selects Document";
                    break;
                case "upload_supporting_document":
                    screenName = "User Uploads Supporting Doc";
                    break;
                default:
                    break;
            }
            if (screenName != null) {
                WalletUtils.logEvent(this, analyticsScreenName,
                        new Pair<>("type", "Address"),
                        new Pair<>("action", screenName));
            }
            // When the rules allow saving, the address is saved and the state observer closes the
            // screen on success. Otherwise the next step is requested with the current step,
            // category and name answer, and "none" leaves the step unchanged.
            if (isNameDocumentValid()) {
                viewModel.saveAddress();
            } else {
                //Go to the next Screen
                String currentStep = viewModel.getStep().getValue();
                String documentOption = viewModel.getAddressCategory().getValue();
                String showLabel = viewModel.getNameOnDocument().getValue();
                String nextDocument = addressHelper.getNextDocument(currentStep,documentOption,showLabel);
                if(!nextDocument.equals("none")){
                    viewModel.setStep(nextDocument);
                }
            }
        }
    }

    /**
     * True means onContinue and proceedToNextStep save instead of advancing; a null name answer is
     * passed to the rules unchanged.
     */
    public final boolean isNameDocumentValid(){
        //Asks the document rules whether the flow can be saved from the current step.
        String documentStep = viewModel.getStep().getValue();
        String showLabel = viewModel.getNameOnDocument().getValue();
        return addressHelper.isSkipped(documentStep,showLabel);
    }

    /**
     * Used by the address dialogs once the user accepts the address: the step is validated and
     * then saved or advanced by the rules, as onContinue does after its checks.
     */
    public void proceedToNextStep() {
        // Unlike onContinue, this logs no analytics event and does not resubmit the address form.
        if (viewModel.validateStep()) {
            if (isNameDocumentValid()) {
                viewModel.saveAddress();
            } else {
                String nextDocument = addressHelper.getNextDocument(viewModel.getStep().getValue(),
                        viewModel.getAddressCategory().getValue(), viewModel.getNameOnDocument().getValue());
                if (!nextDocument.equals("none")) {
                    viewModel.setStep(nextDocument);
                }
            }
        }
    }

    @Override
    public void onRetry() {
        viewModel.retryFailedLoad();
    }

    @Override
    public void onAnswerChanged(String answer) {
        // Storing the answer fires the nameOnDocument observer, which updates the label and, on
        // name_document, the loading view. Validation then runs without advancing the step.
        viewModel.getNameOnDocument().setValue(answer);
        viewModel.validateStep();
    }

    @Override
    public void showWarningCard(CharSequence body, ViewGroup container) {
        container.setVisibility(View.VISIBLE);
        //Clear Last Warning Card
        View popupContainer = findViewById(R.id.popupContainer);
        if (popupContainer != null) {
            container.removeView(popupContainer);
        }
        // With a non-null root, inflate attaches the layout and returns the container itself, so
        // the message lookup searches the whole container. Removing the earlier card, found by the
        // popupContainer id, keeps that lookup from hitting the old message.
        View card = LayoutInflater.from(this).inflate(R.layout.card_warning_anywhere, container);
        TextView bodyText = card.findViewById(R.id.message);
        bodyText.setText(body);
    }

    @Override
    public void onDrySealChecked(boolean checked) {
        // The boolean is stored as "yes" or "no", the strings the hasDrySeal observer displays and
        // clearPending saves under cedula_dry_seal.
        viewModel.getHasDrySeal().setValue(checked ? "yes" : "no");
        ui.setDocumentEnabled(false);
    }
}
