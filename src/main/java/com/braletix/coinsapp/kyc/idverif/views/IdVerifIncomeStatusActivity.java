/*
 * Asks for the applicant's employment status as the first source-of-funds step of ID verification.
 * onCreate reads the verification and flow flags from the intent, then sets up the navigator and
 * an EmploymentStatusStep presenter over a VerificationViewModel bridge. The Next button turns the
 * checked radio button into a status string for the presenter to submit. The presenter reports
 * back through the EmploymentStatusView methods, and showProfile forwards to the navigator's next
 * screen. The chosen status is parked in the activity's own intent on pause or language switch and
 * re-checked on each resume.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.viewtools.KycPageIndicator;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.verification.KycVerification;
import app.network.callback.RequestCallbacks;
import app.ui.BaseActivity;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.flow.EmploymentStatusView;
import app.kyc.flow.EmploymentStatusStep;
import app.kyc.flow.VerificationViewModel;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.kyc.idverif.flow.navigation.IdVerifFlowNavigator;
import app.config.LocaleUtils;
import com.messagebar.widget.MessageBar;
import com.segment.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

public class IdVerifIncomeStatusActivity extends BaseActivity implements EmploymentStatusView {

    public EmploymentStatusStep presenter;
    public KycVerification identityVerification;

    public KycPageIndicator pageIndicator;
    public Button nextButton;
    public RadioGroup radioGroup;
    public ProgressBar progressBar;

    public IdVerifFlowNavigator navigator;

    public MenuItem englishMenuItem;
    public MenuItem tagalogMenuItem;
    /**
     * Declared as RequestCallbacks but built as a VerificationRepositoryAdapter and handed to the
     * presenter.
     */
    public RequestCallbacks viewModelBridge;
    /**
     * False unless EXTRA_IS_KYC_REFRESHER is present; refresher runs hide the page indicator, log
     * through WalletUtils and write the status onto the verification before submitting.
     */
    public boolean kycRefresher;

    /**
     * Maps the checked radio button to its status string and stores it under employment_status in
     * this activity's intent. With nothing checked, getCheckedRadioButtonId returns -1, no case
     * matches and an empty string is stored; onResume then passes that to selectEmploymentStatus,
     * which checks Employed.
     */
    public final void saveEmploymentStatus() {
        int selectedId = radioGroup.getCheckedRadioButtonId();
        String status = "";
        switch (selectedId) {
            case R.id.radio_employed:
                status = "employed";
                break;
            case R.id.radio_self_employed:
                status = "self_employed";
                break;
            case R.id.radio_unemployed:
                status = "unemployed";
                break;
            case R.id.radio_retired:
                status = "retired";
                break;
            case R.id.radio_student:
                status = "student";
                break;
        }
        getIntent().putExtra("employment_status", status);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPinRequired(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_id_verif_income);

        Analytics
                .with(this)
                .screen(null, IdVerifIncomeStatusActivity.class.getSimpleName(), null, null);

        showTitle("Source of Funds");

        ViewModelProvider.Factory factory = new SelfieViewModelFactory(getApplication());

        // Looks up the view model in the store under its default key, creating it when absent
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModel viewModel = new ViewModelProvider(viewModelStore, factory).get(VerificationViewModel.class);
        viewModelBridge = new VerificationRepositoryAdapter((VerificationViewModel) viewModel);


        pageIndicator = findViewById(R.id.pageIndicator);
        radioGroup = findViewById(R.id.radio_group);
        nextButton = findViewById(R.id.nextButton);
        progressBar = findViewById(R.id.pbar);

        // Local here, unlike the fund-source screen: it only configures the navigator and is not
        // passed on by this screen.
        boolean shortFlow = true;
        if (getIntent() != null) {
            Intent intent = getIntent();
            // Null when the extra is missing; it goes to the presenter and navigator as is.
            identityVerification = (KycVerification) intent.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
            shortFlow = intent.getBooleanExtra("EXTRA_IS_SHORT_FLOW", true);
            if(intent.hasExtra("EXTRA_IS_KYC_REFRESHER")) {
                kycRefresher = intent.getBooleanExtra("EXTRA_IS_KYC_REFRESHER", false);
            }
        }

        this.navigator = IdVerifFlowNavigator.create(shortFlow);
        navigator.refresher = kycRefresher;
        navigator.addressVerified = AppSession.getInstance().isAddressVerified(this);
        this.presenter = new EmploymentStatusStep(this, viewModelBridge);
        presenter.proceedWithEmploymentStatus(identityVerification);

        if(kycRefresher) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setPageCount(navigator.getStepCount());
            // This screen's step name is source_of_funds; the fund-source screen places itself
            // with source_of_funds_with_status.
            pageIndicator.setPage(navigator.getStepNumber("source_of_funds"));
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                String employmentStatus = "";
                // Same mapping as saveEmploymentStatus; with nothing checked an empty string is
                // still sent.
                switch (selectedId) {
                    case R.id.radio_employed:
                        employmentStatus = "employed";
                        break;
                    case R.id.radio_self_employed:
                        employmentStatus = "self_employed";
                        break;
                    case R.id.radio_unemployed:
                        employmentStatus = "unemployed";
                        break;
                    case R.id.radio_retired:
                        employmentStatus = "retired";
                        break;
                    case R.id.radio_student:
                        employmentStatus = "student";
                        break;
                }

                Map<String, String> map = new HashMap<>();
                map.put("employment_status", employmentStatus);
                // Only refresher runs copy the choice onto the verification object itself;
                // otherwise it travels only in the map. Both branches submit the same way.
                if(kycRefresher) {
                    identityVerification.employmentStatus = employmentStatus;
                    presenter.submit(map, identityVerification);
                } else {
                    presenter.submit(map, identityVerification);
                }
            }
        });
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_id_verif, menu);
        englishMenuItem = menu.findItem(R.id.action_english);
        tagalogMenuItem = menu.findItem(R.id.action_tagalog);

        // Only the item for the language not in use is shown.
        boolean isTagalog = LocaleUtils.isLanguage(this, "tagalog");

        tagalogMenuItem.setVisible(!isTagalog);
        englishMenuItem.setVisible(isTagalog);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Stores the status and the verification in the intent before the locale change and
            // restart; onCreate and onResume read these extras.
            case R.id.action_tagalog:
                saveEmploymentStatus();
                getIntent().putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
                LocaleUtils.setLanguage(this, "tagalog");
                restartActivity();
                return true;
            case R.id.action_english:
                saveEmploymentStatus();
                getIntent().putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
                LocaleUtils.setLanguage(this, "english");
                restartActivity();
                return true;
            case android.R.id.home:
                // The navigator may return no previous screen; this activity finishes either way,
                // so a null intent just leaves whatever sits below it in the task.
                Intent backIntent = navigator.buildBackIntent(
                        "source_of_funds", IdVerifIncomeStatusActivity.this, identityVerification);
                if(backIntent != null) {
                    startActivity(backIntent);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Same handling as the home button.
        Intent backIntent = navigator.buildBackIntent(
                "source_of_funds", IdVerifIncomeStatusActivity.this, identityVerification);
        if(backIntent != null) {
            startActivity(backIntent);
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a status saved on pause or before a language restart is checked
        // again.
        if(getIntent() != null) {
            Intent intent = getIntent();
            if(intent.hasExtra("employment_status")) {
                String status = intent.getStringExtra("employment_status");
                selectEmploymentStatus(status);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        saveEmploymentStatus();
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
                    new Pair<String, String>("action", "Source of Funds- Status- User Clicks Next"));
            // In refresher runs the fund source is asked again; the employer and job title on file stay in the form.
            identityVerification.sourceOfFunds = null;
            identityVerification.sourceOfFundsDescription = null;
        } else {
            Analytics.with(this)
                    .track("Revised ID_User Employment Status", null, null);
        }
        Intent nextIntent = navigator.buildNextIntent("source_of_funds", this, identityVerification);

        finish();
        startActivity(nextIntent);
    }

    @Override
    public void setLoading(boolean isLoading) {
        nextButton.setEnabled(!isLoading);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String error) {
        MessageBar.make(this, error, MessageBar.ERROR).show();
    }

    @Override
    public void showToast(String message) {
        // A plain short toast, unlike the fund-source screen, which shows a dialog.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void selectEmploymentStatus(String employmentStatus) {
        int checkedId = R.id.radio_employed;
        if(employmentStatus.equals("employed")) {
            checkedId = R.id.radio_employed;
        } else if(employmentStatus.equals("self_employed")) {
            checkedId = R.id.radio_self_employed;
        } else if(employmentStatus.equals("unemployed")) {
            checkedId = R.id.radio_unemployed;
        } else if(employmentStatus.equals("retired")) {
            checkedId = R.id.radio_retired;
        } else if(employmentStatus.equals("student")) {
            checkedId = R.id.radio_student;
        }
        radioGroup.check(checkedId);
    }
}
