/*
 * Collects a fund source for self-employed users, plus a free-text description when the source is
 * other, and hands them to a presenter typed as IncomeContract.SelfEmployedActions. onCreate reads
 * the verification extra and asks the presenter to load fund sources for it. The presenter fills
 * in the form through showFundSources, selectFundSource, setDescription and setOtherFieldVisible.
 * Picking a spinner row toggles the description field, and continue sends fund_source and
 * fund_source_description to presenter.submit, with openUpload moving on to the upload screen.
 * Back and toolbar home return to the status screen, and onDestroy dismisses any loading dialog
 * that is still showing.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.braletix.coinsapp.kyc.idverif.FundSourceAdapter;
import com.braletix.coinsapp.kyc.idverif.IncomeContract;
import com.braletix.coinsapp.kyc.idverif.SelfEmployedPresenter;
import com.segment.analytics.Analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortIdVerifIncomeSelfEmployedActivity extends BaseActivity implements IncomeContract.SelfEmployedView {
    private ShortIdentityVerification verification;

    private Spinner fundSourceSpinner;
    private EditText otherValueField;
    private Button continueButton;
    private ProgressBar progressBar;
    /**
     * This label is shown and hidden together with otherValueField by setOtherFieldVisible.
     */
    private View otherLabelView;

    private FundSourceAdapter fundSourceAdapter;
    /**
     * Held as the contract interface, so this screen only calls loadFundSources and submit on it.
     */
    private IncomeContract.SelfEmployedActions presenter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_id_verif_income_self_employed);
        Analytics.with(this).track(ShortIdVerifIncomeSelfEmployedActivity.class.getSimpleName());
        setToolbarTitle("Source of Funds");

        fundSourceSpinner = (Spinner) findViewById(R.id.fund_source_spinner);
        otherValueField = (EditText) findViewById(R.id.other_value);
        otherLabelView = findViewById(R.id.other_label);
        continueButton = (Button) findViewById(R.id.nextButton);
        progressBar = (ProgressBar) findViewById(R.id.pbar);

        if (getIntent() != null) {
            verification = (ShortIdentityVerification) getIntent().getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
        }

        presenter = new SelfEmployedPresenter(this, new VerificationClient(this), new OptionsClient(this));
        presenter.loadFundSources(verification);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until fund sources have loaded and the adapter exists; unlike
                // the employed screen, no message is shown.
                if (fundSourceAdapter == null) {
                    return;
                }
                int fundSource = fundSourceSpinner.getSelectedItemPosition();

                Map<String, String> map = new HashMap<>();
                // The description is sent even when its field is hidden, carrying whatever text
                // the field currently holds.
                map.put("fund_source_description", otherValueField.getText().toString());

                FundSource selectedSource = fundSourceAdapter.getItem(fundSource);
                map.put("fund_source", selectedSource.code);

                presenter.submit(map, verification);
            }
        });

        fundSourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                FundSource selectedSource = fundSourceAdapter.getItem(i);
                // Only a source whose code is exactly other shows the description field; every
                // other row hides it.
                setOtherFieldVisible(selectedSource.code.equals("other"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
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
     * CLEAR_TOP returns to a status screen already in the back stack and clears what sits above
     * it; this screen finishes regardless.
     */
    private void goBackToIncomeStatus() {
        Intent intent = new Intent(ShortIdVerifIncomeSelfEmployedActivity.this, ShortIdVerifIncomeStatusActivity.class);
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
        // Forwards the verification received from the presenter together with the session pin, and
        // keeps this screen on the stack.
        Analytics.with(this).track("Revised ID_User Enters Funds", null);

        Intent intent = new Intent(this, ShortIdVerifUploadActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("EXTRA_IDENTITY_VERIFICATION", verification);
        startActivity(intent);
    }

    @Override
    public void showFundSources(List<FundSource> fundSources) {
        // The placeholder goes into the given list itself, so each spinner position is one more
        // than in the loaded list; for example, loaded index 2 shows at position 3.
        fundSources.add(0, FundSource.createPlaceholder());
        fundSourceAdapter = new FundSourceAdapter(this, fundSources);
        fundSourceSpinner.setAdapter(fundSourceAdapter);
    }

    @Override
    public void selectFundSource(String fundSource) {
        // Relies on showFundSources having created the adapter; positionOf looks up the code in
        // the list that includes the placeholder.
        fundSourceSpinner.setSelection(fundSourceAdapter.positionOf(fundSource));
    }

    @Override
    public void setDescription(String description) {
        otherValueField.setText(description);
    }

    @Override
    public void setOtherFieldVisible(boolean visible) {
        otherLabelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        otherValueField.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showOtherError(String errorMessage) {
        otherValueField.setError(errorMessage);
    }

    @Override
    public void showLoadingDialog(boolean loading) {
        if (loading) {
            progressDialog = ProgressDialog.show(this, null, "Loading...");
        } else {
            // Dismissal is skipped while the activity is finishing; onDestroy then dismisses any
            // dialog still showing.
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving its activity's window when the screen is
        // destroyed mid-load.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
