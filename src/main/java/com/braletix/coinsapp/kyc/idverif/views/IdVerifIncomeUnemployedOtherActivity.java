/*
 * A screen in the identity-verification flow where the user picks a source of funds from a
 * spinner, and for the "other" choice types a description. onCreate builds a FundSourceStep
 * presenter from a view model adapter, a FundSourcesTask-backed ProfileRepository and a navigator,
 * then starts a profile fetch. The presenter calls back through the FundSourceView methods to fill
 * the list, restore values, show errors and toggle loading. Form values are stored as extras on
 * the activity's own Intent on pause and before a language switch, and restoreFormState reads them
 * back. Next submits a field map; success arrives in showProfile, while Back and Home return to
 * the income-status step.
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
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.core.util.Pair;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.viewtools.KycPageIndicator;

import wallet.util.WalletUtils;

import app.ui.BaseActivity;
import app.config.LocaleUtils;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.flow.FundSourceView;
import app.kyc.flow.CountryAdapter;
import app.kyc.flow.FundSourceStep;
import app.kyc.flow.VerificationViewModel;
import app.kyc.flow.LoaderCallback;
import app.kyc.flow.ProfileRepository;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.kyc.idverif.flow.navigation.IdVerifFlowNavigator;
import app.kyc.mapping.FundSourceMapper;
import app.kyc.userinfo.StringResolver;
import app.auth.tasks.FundSourcesTask;
import app.account.SelectItem;
import app.mobile.core.account.AppSession;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.devspark.appmsg.AppMsg;

public class IdVerifIncomeUnemployedOtherActivity extends BaseActivity implements FundSourceView {

    public MenuItem englishMenuItem, tagalogMenuItem;
    public ProgressDialog progressDialog;

    public Spinner industrySpinner;
    public EditText fundSourceDescription;
    public TextView fundSourceDescriptionLabel, fundSourceDescriptionLabel2;
    /**
     * Null until showFundSources runs. The Next handler and saveFormState check for that, and
     * position 0 holds the placeholder item.
     */
    public CountryAdapter fundSourceAdapter;
    public KycPageIndicator pageIndicator;
    public Button nextButton;
    public ProgressBar progressBar;

    public FundSourceStep presenter;
    public boolean isShortFlow;
    public IdVerifFlowNavigator navigator;
    public RequestCallbacks viewModelBinder;
    public KycVerification identityVerification;
    /**
     * onDestroy disposes this task, which also backs the ProfileRepository the presenter fetches
     * through.
     */
    public FundSourcesTask disposables;
    /**
     * Set only from the EXTRA_IS_KYC_REFRESHER extra. When true, the page indicator is hidden, a
     * refresher event is logged on success, and the flag is passed to the navigator and the
     * income-status screen.
     */
    public boolean isKycRefresher;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context in the locale LocaleUtils holds, so a screen recreated by
        // restartActivity after a language choice resolves strings in that language.
        super.attachBaseContext(LocaleUtils.refreshLocale(newBase));
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Disabling Next while a request runs keeps a second submit from starting.
        nextButton.setEnabled(!isLoading);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDescription(String description) {
        fundSourceDescription.setText(description);
    }

    @Override
    public void selectFundSource(String fundSource) {
        // Maps a fund-source code to its adapter position, so the adapter must already be set by
        // showFundSources.
        industrySpinner.setSelection(fundSourceAdapter.findPositionByCode(fundSource));
    }

    @Override
    public void showDescriptionError(String error) {
        fundSourceDescription.setError(error);
    }

    @Override
    public void setDescriptionVisible(boolean isVisible) {
        fundSourceDescriptionLabel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        fundSourceDescriptionLabel2.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        fundSourceDescription.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String error) {
        AppMsg.makeText(this, error, AppMsg.STYLE_ALERT).show();
    }

    @Override
    public void showFundSources(List<SelectItem> fundSources) {
        // Inserts the placeholder into the caller's list itself, so each real item shifts up by
        // one and spinner positions index this same list. Each call replaces the adapter.
        fundSources.add(0, SelectItem.createPlaceholder());
        fundSourceAdapter = new CountryAdapter(this, fundSources);
        industrySpinner.setAdapter(fundSourceAdapter);
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            // Keeps the dialog reference so the hide branch can dismiss it; a second show replaces
            // the reference.
            progressDialog = ProgressDialog.show(this, null, "Loading...");
        } else {
            // Skips dismissing when no dialog is showing or when the activity is finishing and its
            // window is going away.
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showProfile(KycVerification identityVerification) {
        // Refresher runs log a named event with type and action pairs; the regular flow logs a
        // screen name instead.
        if(isKycRefresher) {
            WalletUtils.logEvent(this, "KYC Refresher",
                    new Pair<String, String>("type","ID"),
                    new Pair<String, String>("action","Source of Funds- Info- User Clicks Next"));
        }
        else {
            WalletUtils.logScreen(this, "Revised ID_User Enters Funds");
        }
        // The step key tells the navigator which screen this is, and it builds the next intent
        // from that and the verification. This screen is finished, so it leaves the back stack.
        Intent intent = this.navigator.buildNextIntent("source_of_funds_with_status", this, identityVerification);
        finish();
        startActivity(intent);
    }

    @Override
    public void showToast(String error) {
        // Shows an alert dialog, not a toast, whose single button opens the navigator's ID upload
        // screen and closes this one.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoinsAlertDialog);
        builder.setPositiveButton(R.string.kyc_change_id, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                // Uses the identityVerification field read in onCreate, not a value from the
                // presenter.
                Intent intent = navigator.buildUploadIntent(IdVerifIncomeUnemployedOtherActivity.this, identityVerification);
                startActivity(intent);
                finish();
            }
        });
        builder.setMessage(error);
        builder.show();
    }

    public final void goToIncomeStatus() {
        // Back goes to the income-status step through an explicit intent that carries the same
        // extras this screen received. CLEAR_TOP removes the screens above that activity if it is
        // already in the task.
        Intent intent = new Intent(this, IdVerifIncomeStatusActivity.class);
        if (isKycRefresher) {
            // The refresher extra is added only when true, and onCreate reads it only if present.
            intent.putExtra("EXTRA_IS_KYC_REFRESHER", true);
        }
        intent.putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
        intent.putExtra("EXTRA_IS_SHORT_FLOW",isShortFlow);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void restoreFormState() {
        // Reads the extras written by saveFormState. The fund source goes through
        // selectFundSource, so this needs the adapter to be in place when the presenter calls it.
        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("fund_source_description")) {
                setDescription(intent.getStringExtra("fund_source_description"));
            }
            if (intent.hasExtra("fund_source")) {
                selectFundSource(intent.getStringExtra("fund_source"));
            }
        }
    }

    public final void saveFormState() {
        // The selected position indexes the list that includes the placeholder: the third real
        // source sits at position 3, and its value is saved.
        int fundSourceIndex = industrySpinner.getSelectedItemPosition();
        getIntent().putExtra("fund_source_description", fundSourceDescription.getText().toString());
        // With no adapter the list has not loaded, so only the description is kept.
        if (fundSourceAdapter!=null) {
            getIntent().putExtra("fund_source", ((SelectItem) fundSourceAdapter.getItem(fundSourceIndex)).value);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the income-status step rather than popping the stack.
        goToIncomeStatus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPinRequired(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_id_verif_income_unemployed);

        WalletUtils.logScreen(this, IdVerifIncomeUnemployedOtherActivity.class.getSimpleName());

        showTitle("Source of Funds");
        // The view model comes from a provider scoped to this activity, so it survives
        // configuration changes. The adapter exposes it to the presenter as RequestCallbacks.
        VerificationViewModel model = new ViewModelProvider(this, new SelfieViewModelFactory(getApplication())).get(VerificationViewModel.class);
        viewModelBinder = new VerificationRepositoryAdapter(model);


        this.pageIndicator = findViewById(R.id.pageIndicator);
        this.industrySpinner = findViewById(R.id.industrySpinner);
        this.fundSourceDescriptionLabel = findViewById(R.id.fundSourceDescriptionLabel);
        this.fundSourceDescriptionLabel2 = findViewById(R.id.fundSourceDescriptionLabel2);
        this.fundSourceDescription = findViewById(R.id.fundSourceDescription);
        this.nextButton = findViewById(R.id.nextButton);
        this.progressBar = findViewById(R.id.pbar);

        // Defaults to the short flow when there is no Intent, and the extra lookup uses the same
        // default.
        this.isShortFlow = true;
        if (getIntent() != null) {
            Intent intent = getIntent();
            this.identityVerification = (KycVerification) intent.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
            this.isShortFlow = intent.getBooleanExtra("EXTRA_IS_SHORT_FLOW",true);
            if(intent.hasExtra("EXTRA_IS_KYC_REFRESHER")) {
                this.isKycRefresher = intent.getBooleanExtra("EXTRA_IS_KYC_REFRESHER",false);
            }
        }
        this.disposables = new FundSourcesTask(getAppInstance().getComponent().getProfileService(), new FundSourceMapper());
        this.navigator =  IdVerifFlowNavigator.create(isShortFlow);
        // The navigator needs the refresher and address-verified flags before the step count, step
        // number and isLastStep queries below.
        this.navigator.refresher = this.isKycRefresher;
        this.navigator.addressVerified = AppSession.getInstance().isAddressVerified(this);
        // The last argument tells the presenter whether this step is the final one in the flow.
        this.presenter = new FundSourceStep(this,  new StringResolver(this), viewModelBinder, new ProfileRepository(disposables),navigator.isLastStep("source_of_funds_with_status",identityVerification));
        ((ProfileRepository) this.presenter.fetcher).fetchProfile(identityVerification.employmentStatus, new LoaderCallback(presenter, identityVerification));

      // Refresher runs show no step numbering, so the indicator is hidden.
      if(isKycRefresher){
        this.pageIndicator.setVisibility(View.GONE);
      }
      else {
          this.pageIndicator.setPageCount(this.navigator.getStepCount());
          this.pageIndicator.setPage(this.navigator.getStepNumber("source_of_funds_with_status"));
      }

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next does nothing until the fund-source list has loaded.
                if (fundSourceAdapter != null) {
                    int fundSourceIndex = industrySpinner.getSelectedItemPosition();

                    Map<String, String> fields = new HashMap<>();
                    // Choosing the placeholder at position 0 sends its value unchanged; the
                    // presenter judges the map.
                    fields.put("fund_source", ((SelectItem) fundSourceAdapter.getItem(fundSourceIndex)).value);
                    fields.put("fund_source_description", fundSourceDescription.getText().toString());
                    presenter.submit(fields, identityVerification);
                }
            }
        });

        this.industrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the adapter's items by position, so it relies on fundSourceAdapter being
                // set. Only the code "other" shows the description fields.
                SelectItem item = fundSourceAdapter.items.get(position);
                setDescriptionVisible(item.value.equals("other"));
                clearDescriptionFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                clearDescriptionFocus();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_id_verif, menu);
        this.englishMenuItem = menu.findItem(R.id.action_english);
        this.tagalogMenuItem = menu.findItem(R.id.action_tagalog);

        // Only the item for the language not in use is shown, so the menu offers one switch.
        boolean isTagalog = LocaleUtils.isLanguage(this, "tagalog");
        tagalogMenuItem.setVisible(!isTagalog);
        englishMenuItem.setVisible(isTagalog);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            // Releases the FundSourcesTask created in onCreate.
            disposables.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                goToIncomeStatus();
                return true;

            case R.id.action_english:
                // The form values and the verification go onto the Intent before the restart, so
                // the recreated screen can restore them.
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
        // Saving on every pause keeps the Intent extras current for a language restart or a return
        // to this screen.
        saveFormState();
    }


    public void clearDescriptionFocus() {
        fundSourceDescription.clearFocus();
    }
}
