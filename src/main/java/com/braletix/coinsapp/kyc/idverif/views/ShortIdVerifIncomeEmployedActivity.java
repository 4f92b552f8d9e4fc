/*
 * Collects employer name, occupation and fund source for users whose status is employed, and hands
 * them to EmployedPresenter. onCreate reads the verification extra, builds the presenter with
 * verification and options clients, and requests fund sources for the saved employment status. The
 * presenter calls back into this view to fill the spinner, preselect values, toggle loading and
 * report field errors. Continue packs the three fields into a map keyed by request field names and
 * passes it with the verification to presenter.submit, and openUpload moves on to the upload
 * screen. Both the toolbar home button and the back key return to the status screen.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.FundSource;
import com.braletix.asia.coinslibrary.kyc.service.OptionsClient;
import com.braletix.asia.coinslibrary.kyc.service.VerificationClient;
import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import app.ui.BaseActivity;
import com.braletix.coinsapp.kyc.idverif.EmployedPresenter;
import com.braletix.coinsapp.kyc.idverif.FundSourceAdapter;
import com.braletix.coinsapp.kyc.idverif.IncomeContract;
import com.segment.analytics.Analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortIdVerifIncomeEmployedActivity extends BaseActivity implements IncomeContract.EmployedView {
    private ShortIdentityVerification verification;

    private Spinner industrySpinner;
    private EditText employerNameField;
    private EditText employeeTitleField;
    private Button continueButton;
    private ProgressBar progressBar;

    /**
     * Null until showFundSources runs; the continue handler treats null as meaning fund sources
     * have not loaded yet.
     */
    private FundSourceAdapter fundSourceAdapter;
    private EmployedPresenter presenter;
    /**
     * Kept so that showLoadingDialog(false) can dismiss the dialog opened by the matching true
     * call.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_id_verif_income_employed);
        Analytics.with(this).track(ShortIdVerifIncomeEmployedActivity.class.getSimpleName());
        setToolbarTitle("Source of Funds");

        industrySpinner = (Spinner) findViewById(R.id.industrySpinner);
        employerNameField = (EditText) findViewById(R.id.employerName);
        employeeTitleField = (EditText) findViewById(R.id.employeeTitle);
        continueButton = (Button) findViewById(R.id.nextButton);
        progressBar = (ProgressBar) findViewById(R.id.pbar);

        if (getIntent() != null) {
            verification = (ShortIdentityVerification) getIntent().getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
        }

        presenter = new EmployedPresenter(this, new VerificationClient(this), new OptionsClient(this));
        // Load the fund sources that apply to the chosen employment status
        presenter.fundSourceService.loadFundSources(verification.employmentStatus,
                new EmployedPresenter.FundSourcesCallback(presenter, verification));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an adapter no fund source can be read, so the required-field message is
                // shown and nothing is submitted.
                if (fundSourceAdapter == null) {
                    showFundSourceRequired();
                    return;
                }
                // Position 0 is the placeholder that showFundSources inserts, so a real source
                // chosen by the user sits at position 1 or later.
                int fundSourceIndex = industrySpinner.getSelectedItemPosition();

                // Keys are the request field names company_name, fund_source and occupation, read
                // as raw text.
                Map<String, String> map = new HashMap<>();
                map.put("company_name", employerNameField.getText().toString());

                FundSource selectedSource = fundSourceAdapter.getItem(fundSourceIndex);
                map.put("fund_source", selectedSource.code);
                map.put("occupation", employeeTitleField.getText().toString());

                presenter.submit(map, verification);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBackToIncomeStatus();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        goBackToIncomeStatus();
    }

    /**
     * CLEAR_TOP returns to a status screen already in the back stack and clears the activities
     * above it; this screen is finished either way.
     */
    private void goBackToIncomeStatus() {
        Intent intent = new Intent(ShortIdVerifIncomeEmployedActivity.this, ShortIdVerifIncomeStatusActivity.class);
        intent.putExtra("EXTRA_IDENTITY_VERIFICATION", verification);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    @Override
    public void setLoading(boolean loading) {
        continueButton.setEnabled(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMessage(String message) {
        MessageBar.make(this, message, MessageBar.ALERT).show();
    }

    @Override
    public void openUpload(ShortIdentityVerification verification) {
        // Uses the verification passed in by the presenter rather than this screen's field, adds
        // the session pin, and leaves this screen on the stack.
        Analytics.with(this).track("Revised ID_User Enters Funds", null);

        Intent intent = new Intent(ShortIdVerifIncomeEmployedActivity.this, ShortIdVerifUploadActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("EXTRA_IDENTITY_VERIFICATION", verification);
        startActivity(intent);
    }

    @Override
    public void showFundSources(List<FundSource> fundSources) {
        // Inserts the placeholder into the caller's own list, which must therefore be modifiable;
        // for example, three loaded sources become four spinner rows.
        fundSources.add(0, FundSource.createPlaceholder());

        fundSourceAdapter = new FundSourceAdapter(this, fundSources);
        industrySpinner.setAdapter(fundSourceAdapter);
    }

    @Override
    public void selectFundSource(String fundSource) {
        // Reads fundSourceAdapter, so showFundSources must have run first; positionOf maps the
        // code to its row, placeholder included.
        industrySpinner.setSelection(fundSourceAdapter.positionOf(fundSource));
    }

    @Override
    public void setEmployerName(String employerName) {
        employerNameField.setText(employerName);
    }

    @Override
    public void setOccupation(String occupation) {
        employeeTitleField.setText(occupation);
    }

    @Override
    public void showFundSourceRequired() {
        showMessage("Fund Source is required");
    }

    @Override
    public void showOccupationError(String errorMessage) {
        employeeTitleField.setError(errorMessage);
    }

    @Override
    public void showEmployerError(String errorMessage) {
        employerNameField.setError(errorMessage);
    }

    @Override
    public void showLoadingDialog(boolean loading) {
        if (loading) {
            // Shows an untitled dialog with a fixed message, and stores the reference for the
            // matching false call.
            progressDialog = ProgressDialog.show(this, null, "Loading...");
        } else {
            // Dismisses only a dialog that is still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
