/*
 * Collects employer name, occupation and a fund source for the employed branch of the
 * source-of-funds KYC step, and hands them to CompanyFundsPresenter. onCreate reads the
 * verification and flow flags from the intent, configures an IdVerifFlowNavigator, builds the
 * presenter, then starts a profile fetch keyed by the verification's employmentStatus through
 * ProfileRepository and a CompanyFundsCallback. The presenter then drives the screen through the
 * CompanyFundsView methods: showFundSources fills the spinner, onLoadFinished restores saved
 * values, showProfile moves to the next step and the error methods mark fields. Form values are
 * copied into this activity's own intent on pause and before a language switch, so they can be
 * refilled later.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import asia.coins.mobile.R;

import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;

import com.braletix.coinsapp.views.viewtools.KycPageIndicator;

import app.ui.BaseActivity;
import app.auth.tasks.FundSourcesTask;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.flow.CompanyFundsCallback;
import app.kyc.flow.CompanyFundsPresenter;
import app.kyc.flow.CompanyFundsView;
import app.kyc.flow.CountryAdapter;
import app.kyc.flow.VerificationViewModel;
import app.kyc.flow.ProfileRepository;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.kyc.idverif.flow.navigation.IdVerifFlowNavigator;
import app.kyc.mapping.FundSourceMapper;
import app.kyc.userinfo.StringResolver;
import app.config.AppUtils;
import app.config.LocaleUtils;
import app.account.SelectItem;
import app.mobile.core.account.AppSession;
import app.verification.KycVerification;
import app.network.callback.RequestCallbacks;

import com.segment.analytics.Analytics;

import wallet.util.WalletUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.devspark.appmsg.AppMsg;

public class IdVerifIncomeEmployedActivity extends BaseActivity implements CompanyFundsView {

    public RequestCallbacks controller;
    public CompanyFundsPresenter fundSourcePresenter;

    public ProgressBar progressBar;
    public Button nextButton;
    public KycPageIndicator pageIndicator;

    public Spinner industrySpinner;
    /**
     * Stays null until showFundSources runs, which is why every read of a fund source code checks
     * it first.
     */
    public CountryAdapter fundSourceAdapter;
    public EditText employerName;
    public EditText employeeTitle;

    public MenuItem tagalogMenuItem;
    public MenuItem englishMenuItem;

    public KycVerification identityVerification;

    /**
     * Created in onCreate and released in onDestroy.
     */
    public FundSourcesTask fundsRepository;

    /**
     * Defaults to true when the launching intent omits the flag.
     */
    public boolean isShortFlow;
    public boolean isKycRefresher;

    public ProgressDialog progressDialog;

    public IdVerifFlowNavigator flowRouter;

    /**
     * Disabling Next while a request runs blocks repeat submissions; the inline progress bar shows
     * meanwhile.
     */
    @Override
    public void setLoading(boolean isLoading) {
        nextButton.setEnabled(!isLoading);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Wraps the base context with the stored locale so that resources load in the language chosen
     * from the menu.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.refreshLocale(newBase));
    }

    /**
     * Back goes explicitly to the income status screen instead of popping the stack.
     */
    @Override
    public void onBackPressed() {
        navigateToIncomeStatus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place when the base class's onCreate
        // runs.
        setPinRequired(true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_short_id_verif_income_employed);
        Analytics.with(this)
                .screen(null, IdVerifIncomeEmployedActivity.class.getSimpleName(), null, null);
        showTitle("Source of Funds");

        VerificationViewModel viewModel = obtainViewModel();
        controller = new VerificationRepositoryAdapter(viewModel);

        pageIndicator = findViewById(R.id.pageIndicator);
        industrySpinner = findViewById(R.id.industrySpinner);
        employerName = findViewById(R.id.employerName);
        employeeTitle = findViewById(R.id.employeeTitle);
        nextButton = findViewById(R.id.nextButton);
        progressBar = findViewById(R.id.pbar);

        isShortFlow = true;
        if (getIntent() != null) {
            Intent intent = getIntent();
            identityVerification = (KycVerification) intent.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");

            isShortFlow = intent.getBooleanExtra("EXTRA_IS_SHORT_FLOW", true);

            // Without this extra, isKycRefresher keeps its default of false.
            if (intent.hasExtra("EXTRA_IS_KYC_REFRESHER")) {
                isKycRefresher = intent.getBooleanExtra("EXTRA_IS_KYC_REFRESHER", false);
            }
        }

        fundsRepository = new FundSourcesTask(getAppInstance().getComponent().getProfileService(), new FundSourceMapper());
        // The refresher and address-verified flags are set on the navigator before isLastStep,
        // getStepCount and getStepNumber are called below, because those calls happen after this
        // point.
        flowRouter = IdVerifFlowNavigator.create(isShortFlow);
        boolean addressVerified = AppSession.getInstance().isAddressVerified(this);
        flowRouter.refresher = isKycRefresher;
        flowRouter.addressVerified = addressVerified;

        // isLastStep is evaluated once here, so the presenter keeps the value for the whole
        // lifetime of this screen.
        fundSourcePresenter = new CompanyFundsPresenter(this, new StringResolver(this), controller,
                new ProfileRepository(fundsRepository),
                flowRouter.isLastStep("source_of_funds_with_status", identityVerification));
        CompanyFundsPresenter presenter = fundSourcePresenter;
        KycVerification verification = identityVerification;
        // identityVerification must be non-null at this point; its employmentStatus is the key for
        // the fetch, and the results reach the presenter through the callback.
        String referenceId = verification.employmentStatus;
        CompanyFundsCallback callback = new CompanyFundsCallback(presenter, verification);
        ((ProfileRepository) presenter.loadCallbacks).fetchProfile(referenceId, callback);

        industrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Picking an item clears focus from both text fields and hides the keyboard, so the
            // keyboard does not stay over the spinner.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //hide keyboard
                employerName.clearFocus();
                employeeTitle.clearFocus();
                AppUtils.hideKeyboard(IdVerifIncomeEmployedActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //hide keyboard
                employerName.clearFocus();
                employeeTitle.clearFocus();
                AppUtils.hideKeyboard(IdVerifIncomeEmployedActivity.this);
            }
        });

        // Refresher runs hide the step indicator; otherwise the navigator supplies both the total
        // step count and this step's position.
        if (isKycRefresher) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setPageCount(flowRouter.getStepCount());
            pageIndicator.setPage(flowRouter.getStepNumber("source_of_funds_with_status"));
        }

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 0 is the placeholder inserted by showFundSources, so an untouched
                // spinner submits the placeholder's value.
                int position = industrySpinner.getSelectedItemPosition();

                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("company_name", employerName.getText().toString());
                // If the options have not loaded yet, fund_source is left out of the map entirely
                // rather than read from a missing adapter.
                if (fundSourceAdapter != null) {
                    infoMap.put("fund_source", ((SelectItem) fundSourceAdapter.getItem(position)).value);
                }
                infoMap.put("occupation", employeeTitle.getText().toString());

                // The keys company_name, fund_source and occupation match those used by
                // saveFormToIntent and onLoadFinished.
                fundSourcePresenter.submit(infoMap, identityVerification);
            }
        });
    }

    private VerificationViewModel obtainViewModel() {
        SelfieViewModelFactory factory = new SelfieViewModelFactory(getApplication());
        return new ViewModelProvider(getViewModelStore(), factory).get(VerificationViewModel.class);
    }

    /**
     * CLEAR_TOP reuses an existing income status screen in the task if there is one. The refresher
     * extra is added only when true, and the verification and short-flow flag travel along.
     */
    public final void navigateToIncomeStatus() {
        Intent intent = new Intent(this, IdVerifIncomeStatusActivity.class);
        if (isKycRefresher) {
            intent.putExtra("EXTRA_IS_KYC_REFRESHER", true);
        }

        intent.putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_IS_SHORT_FLOW", isShortFlow);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_id_verif, menu);
        englishMenuItem = menu.findItem(R.id.action_english);
        tagalogMenuItem = menu.findItem(R.id.action_tagalog);

        // Only the language not currently active is offered, so the menu always shows exactly one
        // switch option.
        boolean isTagalog = LocaleUtils.isLanguage(this, "tagalog");
        tagalogMenuItem.setVisible(!isTagalog);
        englishMenuItem.setVisible(isTagalog);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The form and verification are written into this activity's intent before the locale
            // changes and restartActivity is called, so they are kept in the intent across the
            // restart.
            case R.id.action_tagalog:
                saveFormToIntent();
                getIntent().putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
                LocaleUtils.setLanguage(this, "tagalog");
                restartActivity();
                return true;
            case R.id.action_english:
                saveFormToIntent();
                getIntent().putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
                LocaleUtils.setLanguage(this, "english");
                restartActivity();
                return true;
            case android.R.id.home:
                navigateToIncomeStatus();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saving on every pause keeps the intent extras current with what the user typed.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveFormToIntent();
    }

    /**
     * Despite its name, this shows a dialog whose only button cancels it, opens the upload screen
     * that the navigator builds for this verification, and closes this screen.
     */
    @Override
    public void showToast(String message) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this, R.style.CoinsAlertDialog);
        confirmDialog.setPositiveButton(R.string.kyc_change_id, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent intent = flowRouter.buildUploadIntent(IdVerifIncomeEmployedActivity.this, identityVerification);
                startActivity(intent);
                finish();
            }
        });
        confirmDialog.setMessage(message);
        confirmDialog.show();
    }

    /**
     * Analytics goes to the refresher event log or to the tracker, depending on the flow. The next
     * screen is built from the verification passed in by the presenter, not from the field.
     */
    @Override
    public void showProfile(KycVerification identityVerifier) {
        if (isKycRefresher) {
            WalletUtils.logEvent(this, "KYC Refresher",
                    new Pair<String, String>("type", "ID"),
                    new Pair<String, String>("action", "Source of Funds- Info- User Clicks Next"));
        } else {
            Analytics.with(this)
                    .track("Revised ID_User Enters Funds", null, null);
        }

        Intent intent = flowRouter.buildNextIntent("source_of_funds_with_status", this,
                identityVerifier);
        finish();
        startActivity(intent);
    }

    /**
     * Restores each saved value only if its extra exists. setFundSource uses the adapter without a
     * null check, so this must run after showFundSources.
     */
    @Override
    public void onLoadFinished() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("company_name")) {
                setCompanyName(intent.getStringExtra("company_name"));
            }
            if (intent.hasExtra("fund_source")) {
                setFundSource(intent.getStringExtra("fund_source"));
            }
            if (intent.hasExtra("occupation")) {
                setOccupation(intent.getStringExtra("occupation"));
            }
        }
    }

    /**
     * Uses the same three keys that onLoadFinished reads back, and skips fund_source while no
     * options are loaded.
     */
    public final void saveFormToIntent() {
        int position = industrySpinner.getSelectedItemPosition();

        getIntent().putExtra("company_name", employerName.getText().toString());
        if (fundSourceAdapter != null) {
            getIntent().putExtra("fund_source", ((SelectItem) fundSourceAdapter.getItem(position)).value);
        }
        getIntent().putExtra("occupation", employeeTitle.getText().toString());

    }

    @Override
    public void setCompanyName(String companyName) {
        employerName.setText(companyName);
    }

    /**
     * findPositionByCode turns a stored code back into a spinner index.
     */
    @Override
    public void setFundSource(String fundSource) {
        industrySpinner.setSelection(fundSourceAdapter.findPositionByCode(fundSource));
    }

    @Override
    public void setOccupation(String occupation) {
        employeeTitle.setText(occupation);
    }

    /**
     * The placeholder is inserted into the caller's list, shifting every real option down by one;
     * for example, three options end up at positions 1 to 3.
     */
    @Override
    public void showFundSources(List<SelectItem> options) {
        options.add(0, SelectItem.createPlaceholder());

        fundSourceAdapter = new CountryAdapter(this, options);
        industrySpinner.setAdapter(fundSourceAdapter);
    }

    @Override
    public void showCompanyNameError(String message) {
        employerName.setError(message);
    }

    @Override
    public void showOccupationError(String message) {
        employeeTitle.setError(message);
    }

    /**
     * The text shown is always the fixed required-fund-source string; the errorMessage argument is
     * not used.
     */
    @Override
    public void showFundSourceError(String errorMessage) {
        showError(getString(R.string.kyc_required_fund_source));
    }

    @Override
    public void showError(String message) {
        AppMsg.makeText(this, message, AppMsg.STYLE_ALERT).show();
    }

    /**
     * Each show call creates a new dialog. Dismissal happens only if that dialog is still showing
     * and the activity is not finishing.
     */
    @Override
    public void showProgress(boolean show) {
        if (show) {
            progressDialog = ProgressDialog.show(this, null, "Loading...");
        } else if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes the fund sources task when the activity is destroyed.
        if (fundsRepository != null) {
            fundsRepository.dispose();
        }
    }
}
