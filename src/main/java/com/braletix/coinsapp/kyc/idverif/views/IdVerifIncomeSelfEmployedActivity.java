/*
 * Collects the applicant's source of funds on the ID-verification step after the employment-status
 * screen. onCreate wires a VerificationViewModel-backed bridge, a FundSourcesTask and the flow
 * navigator into an OtherFundsPresenter. It then asks the ProfileRepository for the fund-source
 * options that match the verification's employment status. The presenter calls back through the
 * OtherFundsView methods to fill the spinner, restore saved input, toggle loading, report errors
 * and move on. Form input is parked in the activity's own intent on pause and before a language
 * switch, and read back in onLoadFinished once options exist. Back and home both return to
 * IdVerifIncomeStatusActivity instead of simply popping the back stack.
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

import androidx.core.util.Pair;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.viewtools.KycPageIndicator;

import wallet.util.WalletUtils;

import app.account.SelectItem;
import app.mobile.core.account.AppSession;
import app.verification.KycVerification;
import app.network.callback.LoadCallbacks;
import app.ui.BaseActivity;
import app.auth.tasks.FundSourcesTask;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.flow.CountryAdapter;
import app.kyc.flow.FundSourceCallback;
import app.kyc.flow.VerificationViewModel;
import app.kyc.flow.OtherFundsPresenter;
import app.kyc.flow.OtherFundsStep;
import app.kyc.flow.OtherFundsView;
import app.kyc.flow.ProfileRepository;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.kyc.idverif.flow.navigation.IdVerifFlowNavigator;
import app.kyc.mapping.FundSourceMapper;
import app.kyc.userinfo.StringResolver;
import app.config.LocaleUtils;
import com.messagebar.widget.MessageBar;
import com.segment.analytics.Analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdVerifIncomeSelfEmployedActivity extends BaseActivity implements OtherFundsView {

    /**
     * Built in onCreate as an OtherFundsPresenter; the cast in onCreate relies on that concrete
     * type.
     */
    public OtherFundsStep presenter;
    public KycVerification identityVerification;

    public KycPageIndicator pageIndicator;
    public Button nextButton;
    public Spinner fundSourceSpinner;
    public EditText otherValueField;
    public View otherLabel;
    public View otherValueLabel;
    public ProgressBar progressBar;
    /**
     * Created in onCreate and disposed in onDestroy; the same instance backs the ProfileRepository
     * handed to the presenter.
     */
    public FundSourcesTask subscription;

    public IdVerifFlowNavigator navigator;
    public ProgressDialog progressDialog;
    /**
     * Null until setFundSourceOptions runs; saveFormInput and the Next handler check for that,
     * while the selection listener can only fire once the spinner has this adapter.
     */
    public CountryAdapter fundSourceAdapter;
    public MenuItem englishMenuItem;
    public MenuItem tagalogMenuItem;
    public VerificationRepositoryAdapter viewModelBridge;
    /**
     * Defaults to true when the launching intent lacks EXTRA_IS_SHORT_FLOW; it configures the
     * navigator and is passed back to the status screen.
     */
    public boolean shortFlow;
    /**
     * Refresher mode hides the page indicator and logs through WalletUtils instead of Analytics.
     */
    public boolean kycRefresher;

    /**
     * Goes to the employment-status screen instead of popping the stack: FLAG_ACTIVITY_CLEAR_TOP
     * removes activities above an existing status instance, and finish closes this one. The
     * refresher extra is added only when true, which matches the status screen reading it only
     * when present.
     */
    public final void navigateToStatus() {
        Intent intent = new Intent(this, IdVerifIncomeStatusActivity.class);
        if(kycRefresher) {
            intent.putExtra("EXTRA_IS_KYC_REFRESHER", true);
        }
        intent.putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
        intent.putExtra("EXTRA_IS_SHORT_FLOW", shortFlow);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    /**
     * Parks the current description and the selected option value in this activity's own intent,
     * where onLoadFinished looks for them; called from onPause and before a language restart. The
     * fund source is skipped while no options have loaded, and position 0 holds the placeholder
     * added in setFundSourceOptions.
     */
    public final void saveFormInput() {
        int position = fundSourceSpinner.getSelectedItemPosition();
        getIntent().putExtra("fund_source_description", otherValueField.getText().toString());
        if(fundSourceAdapter != null) {
            getIntent().putExtra("fund_source", ((SelectItem) fundSourceAdapter.getItem(position)).value);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPinRequired(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_id_verif_income_self_employed);

        Analytics
            .with(this)
            .screen(null, IdVerifIncomeSelfEmployedActivity.class.getSimpleName(), null, null);

        showTitle("Source of Funds");

        ViewModelProvider.Factory factory = new SelfieViewModelFactory(getApplication());

        // Looks up the view model in the store under its default key, creating it when absent
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModel viewModel = new ViewModelProvider(viewModelStore, factory).get(VerificationViewModel.class);
        viewModelBridge = new VerificationRepositoryAdapter((VerificationViewModel) viewModel);


        pageIndicator = findViewById(R.id.pageIndicator);
        fundSourceSpinner = findViewById(R.id.fund_source_spinner);
        otherValueField = findViewById(R.id.other_value);
        otherLabel = findViewById(R.id.other_label);
        otherValueLabel = findViewById(R.id.other_value_label);
        nextButton = findViewById(R.id.nextButton);
        progressBar = findViewById(R.id.pbar);

        shortFlow = true;
        if(getIntent() != null)  {
            Intent intent = getIntent();
            // Null when the extra is missing; the fetchProfile call below reads its employment
            // status, so the launching intent must carry it.
            identityVerification = (KycVerification) intent.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
            shortFlow = intent.getBooleanExtra("EXTRA_IS_SHORT_FLOW", true);
            // The refresher flag stays false unless the extra is present.
            if(intent.hasExtra("EXTRA_IS_KYC_REFRESHER")) {
                kycRefresher = intent.getBooleanExtra("EXTRA_IS_KYC_REFRESHER", false);
            }
        }

        subscription = new FundSourcesTask(getAppInstance().getAppComponent().getProfileService(), new FundSourceMapper());
        this.navigator = IdVerifFlowNavigator.create(shortFlow);
        navigator.refresher = kycRefresher;
        navigator.addressVerified = AppSession.getInstance().isAddressVerified(this);
        // The last argument tells the presenter whether this screen ends the flow for this
        // verification, as the navigator decides from the step name.
        this.presenter = new OtherFundsPresenter(
                this,
                new StringResolver(this),
                viewModelBridge,
                new ProfileRepository(subscription),
                navigator.isLastStep("source_of_funds_with_status", identityVerification)
        );
        // Loads the fund source options for the current employment status
        OtherFundsPresenter otherFundsPresenter = (OtherFundsPresenter) presenter;
        // Reaches the ProfileRepository through the presenter's loadCallbacks field, so the
        // presenter and its repository argument must be the concrete types built just above.
        LoadCallbacks profileRepository = otherFundsPresenter.loadCallbacks;
        ((ProfileRepository) profileRepository).fetchProfile(identityVerification.employmentStatus,
                new FundSourceCallback(otherFundsPresenter, identityVerification));

        // Refresher runs show no step progress; otherwise the indicator shows this screen's place
        // among the navigator's steps.
        if(kycRefresher) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setPageCount(navigator.getStepCount());
            pageIndicator.setPage(navigator.getStepNumber("source_of_funds_with_status"));
        }

        // Sends the description on every tap but the fund source only once options have loaded, so
        // an early tap submits a map with just the description key; the activity leaves checking
        // the values to the presenter.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = fundSourceSpinner.getSelectedItemPosition();
                Map<String, String> map = new HashMap<>();
                map.put("fund_source_description", otherValueField.getText().toString());
                if(fundSourceAdapter != null) {
                    map.put("fund_source", ((SelectItem) fundSourceAdapter.getItem(position)).value);
                }
                presenter.submit(map, identityVerification);
            }
        });

        fundSourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows the description field only for the option whose value is "other"; every
                // other choice hides it.
                SelectItem fundSourceItem = fundSourceAdapter.items.get(position);
                setDescriptionVisible(fundSourceItem.value.equals("other"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                otherValueField.clearFocus();
                otherValueField.clearFocus();
            }
        });
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_id_verif, menu);
        englishMenuItem = menu.findItem(R.id.action_english);
        tagalogMenuItem = menu.findItem(R.id.action_tagalog);

        // Only the item for the language not in use is shown, so the menu always offers a switch
        // to the other one.
        boolean isTagalog = LocaleUtils.isLanguage(this, "tagalog");

        tagalogMenuItem.setVisible(!isTagalog);
        englishMenuItem.setVisible(isTagalog);
        return true;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Stops the fund-source task once the activity is destroyed.
        if(subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Writes the form input and the current verification into the intent before the locale
            // change and restart; these are the extras onCreate and onLoadFinished read.
            case R.id.action_tagalog:
                saveFormInput();
                getIntent().putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
                LocaleUtils.setLanguage(this, "tagalog");
                restartActivity();
                return true;
            case R.id.action_english:
                saveFormInput();
                getIntent().putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
                LocaleUtils.setLanguage(this, "english");
                restartActivity();
                return true;
            // Home behaves like back: both go to the status screen.
            case android.R.id.home:
                navigateToStatus();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        navigateToStatus();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving on each pause keeps the intent extras current for onLoadFinished.
        saveFormInput();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleUtils.refreshLocale, so this screen's resources
        // follow the language picked in the menu.
        super.attachBaseContext(LocaleUtils.refreshLocale(newBase));
    }

    @Override
    public void showProfile(KycVerification identityVerification) {
        if(kycRefresher) {
            WalletUtils.logEvent(this,"KYC Refresher", new Pair<String, String>("type", "ID"),
                    new Pair<String, String>("action", "Source of Funds- Info- User Clicks Next"));
        } else {
            Analytics.with(this)
                    .track("Revised ID_User Enters Funds", null, null);
        }
        Intent nextIntent = navigator.buildNextIntent("source_of_funds_with_status", this, identityVerification);
        finish();
        startActivity(nextIntent);
    }

    @Override
    public void setFundSourceOptions(List<SelectItem> items) {
        // Changes the caller's list: the placeholder goes in at index 0, so real options start at
        // position 1 and a fresh spinner shows the placeholder first.
        items.add(0, SelectItem.createPlaceholder());
        fundSourceAdapter = new CountryAdapter(this, items);
        fundSourceSpinner.setAdapter(fundSourceAdapter);
    }

    @Override
    public void setDescriptionVisible(boolean show) {
        otherLabel.setVisibility(show ? View.VISIBLE : View.GONE);
        otherValueLabel.setVisibility(show ? View.VISIBLE : View.GONE);
        otherValueField.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadFinished() {
        if(getIntent() != null)  {
            Intent intent = getIntent();
            if(intent.hasExtra("fund_source_description")) {
                setFundSourceDescription(intent.getStringExtra("fund_source_description"));
            }
            if(intent.hasExtra("fund_source")) {
                setFundSource(intent.getStringExtra("fund_source"));
            }
        }
    }

    @Override
    public void setFundSource(String value) {
        // The position comes from the adapter's lookup by option value, so this needs the adapter
        // and works only after setFundSourceOptions.
        int position = fundSourceAdapter.findPositionByCode(value);
        fundSourceSpinner.setSelection(position);
    }

    @Override
    public void setFundSourceDescription(String text) {
        otherValueField.setText(text);
    }

    @Override
    public void showFundSourceDescriptionError(String error) {
        otherValueField.setError(error);
    }

    @Override
    public void showError(String error) {
        MessageBar.make(this, error, MessageBar.ERROR).show();
    }

    @Override
    public void showToast(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoinsAlertDialog);
        builder.setPositiveButton(R.string.kyc_change_id, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent uploadIntent = navigator.buildUploadIntent(IdVerifIncomeSelfEmployedActivity.this, identityVerification);
                startActivity(uploadIntent);
                finish();
            }});
        builder.setMessage(message);
        builder.show();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Next stays disabled while a load runs, so it can't be tapped mid-request.
        nextButton.setEnabled(!isLoading);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgress(boolean show) {
        // Each show stores a new dialog reference; dismissal skips a dialog that is missing or not
        // showing, or an activity that is finishing.
        if(show) {
            progressDialog = ProgressDialog.show(this, null, "Loading...");
        } else {
            if(progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }
}
