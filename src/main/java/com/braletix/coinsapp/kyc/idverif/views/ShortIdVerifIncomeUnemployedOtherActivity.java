/*
 * Runs the source-of-funds step of the short identity verification for users who reached it from
 * the income-status screen. onCreate reads the verification from the intent and builds the
 * presenter. It then asks the repository for the fund sources that match the verification's
 * employmentStatus. Until setFundSources installs the adapter, both listeners have no items to
 * read. Next sends the selected source's code and the description text to presenter.submit.
 * onSubmitSuccess opens the upload screen, while back and Up return to the income-status screen
 * with the current verification.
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
import android.widget.TextView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.FundSource;
import com.braletix.asia.coinslibrary.kyc.data.FundSourceRepository;
import com.braletix.asia.coinslibrary.kyc.service.VerificationClient;
import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import app.ui.BaseActivity;
import com.braletix.coinsapp.kyc.idverif.FundSourceAdapter;
import com.braletix.coinsapp.kyc.idverif.IncomeContract;
import com.braletix.coinsapp.kyc.idverif.IncomeSourcePresenter;
import com.braletix.coinsapp.kyc.idverif.IncomeSourcePresenter.FundSourcesCallback;
import com.segment.analytics.Analytics;
import com.messagebar.widget.MessageBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortIdVerifIncomeUnemployedOtherActivity extends BaseActivity implements IncomeContract.IncomeSourceView {

    private Spinner industrySpinner;
    private TextView fundSourceDescriptionLabel;
    private EditText fundSourceDescription;
    private ProgressBar progressBar;
    private Button nextButton;
    private ProgressDialog progressDialog;
    private IncomeSourcePresenter presenter;
    /**
     * Created only in setFundSources; the Next and selection listeners look items up in it by
     * spinner position, where index 0 holds the placeholder.
     */
    private FundSourceAdapter adapter;
    /**
     * Comes from the intent extra and is passed unchanged to the presenter, the load callback and
     * the income-status screen.
     */
    private ShortIdentityVerification verification;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_short_id_verif_income_unemployed);

        Analytics.with(this).track(ShortIdVerifIncomeUnemployedOtherActivity.class.getSimpleName());

        showTitle("Source of Funds");

        industrySpinner = (Spinner) findViewById(R.id.industrySpinner);
        fundSourceDescriptionLabel = (TextView) findViewById(R.id.fundSourceDescriptionLabel);
        fundSourceDescription = (EditText) findViewById(R.id.fundSourceDescription);
        nextButton = (Button) findViewById(R.id.nextButton);
        progressBar = (ProgressBar) findViewById(R.id.pbar);

        if (getIntent() != null) {
            verification = (ShortIdentityVerification) getIntent().getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
        }

        // Only the presenter's repository is used directly here; submission and errors go through
        // the presenter's own methods.
        presenter = new IncomeSourcePresenter(this, new VerificationClient(this), new FundSourceRepository(this));
        // Fetch the fund sources that fit the verification's income status
        presenter.fundSourceRepository.loadFundSources(verification.employmentStatus, new FundSourcesCallback(presenter, verification));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is used as is, so the first real fund source is position 1 because
                // the placeholder sits at 0.
                int position = industrySpinner.getSelectedItemPosition();
                Map<String, String> params = new HashMap<>();
                params.put("fund_source", adapter.getItem(position).code);
                // The description is sent even while its field is hidden, so it may be empty or
                // keep text typed before leaving "other".
                params.put("fund_source_description", fundSourceDescription.getText().toString());
                presenter.submit(params, verification);
            }
        });

        industrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                FundSource source = adapter.getItem(i);
                // The description label and field are shown only when the code is exactly "other"
                // and are hidden for any other code.
                setDescriptionVisible(source.code.equals("other"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            // Up is handled like the back button, so both reopen the income-status screen instead
            // of just finishing.
            case android.R.id.home:
                openIncomeStatus();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    @Override
    public void setLoading(boolean loading) {
        // Next stays disabled while loading, so it cannot be pressed again during a request.
        nextButton.setEnabled(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String errorMessage) {
        MessageBar.makeText(this, errorMessage, MessageBar.ALERT).show();
    }

    @Override
    public void onSubmitSuccess(ShortIdentityVerification verification) {
        // Forwards the verification given by the presenter, not the field, along with the session
        // pin, and leaves this screen in the back stack.
        Analytics.with(this).track("Revised ID_User Enters Funds", null);
        Intent i = new Intent(this, ShortIdVerifUploadActivity.class);
        i.putExtra("pin", AppSession.getInstance().pin);
        i.putExtra("EXTRA_IDENTITY_VERIFICATION", verification);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        openIncomeStatus();
    }

    private void openIncomeStatus() {
        Intent i = new Intent(this, ShortIdVerifIncomeStatusActivity.class);
        i.putExtra("EXTRA_IDENTITY_VERIFICATION", verification);
        // CLEAR_TOP removes any activities above an existing income-status screen in the task, and
        // finish() drops this one as well.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void setFundSources(List<FundSource> fundSources) {
        // This mutates the caller's list by prepending the placeholder, which shifts every real
        // source one position down, so a list of three becomes four with the sources at 1 to 3.
        fundSources.add(0, FundSource.createPlaceholder());
        adapter = new FundSourceAdapter(this, fundSources);
        industrySpinner.setAdapter(adapter);
    }

    @Override
    public void selectFundSource(String value) {
        // The value is mapped to a spinner position by the adapter, so this only works after
        // setFundSources has created it.
        industrySpinner.setSelection(adapter.positionOf(value));
    }

    @Override
    public void setFundSourceDescription(String description) {
        fundSourceDescription.setText(description);
    }

    @Override
    public void showFundSourceDescriptionError(String error) {
        fundSourceDescription.setError(error);
    }

    @Override
    public void setDescriptionVisible(boolean visibility) {
        fundSourceDescriptionLabel.setVisibility(visibility ? View.VISIBLE : View.GONE);
        fundSourceDescription.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressDialog(boolean show) {
        if (show) {
            // Each call with true stores a new dialog in the single field.
            progressDialog = ProgressDialog.show(this, null, "Loading...");
        } else {
            // Dismissing is skipped when no dialog exists, when it is already hidden, or when the
            // activity is finishing.
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }
}
