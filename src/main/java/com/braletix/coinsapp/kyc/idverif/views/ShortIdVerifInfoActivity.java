/*
 * Runs the general-information step of the short identity verification. It collects gender through
 * two buttons whose selected state acts as a pair of mutually exclusive toggles, and birth country
 * through a country code picker. The verification from the intent is bound to the presenter before
 * any listeners are attached. Next sends gender and birth_country to presenter.submit. On success,
 * the income-status screen is opened for a result. When it returns with RESULT_OK and a
 * verification, that updated verification replaces the field and is bound again.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.kyc.service.VerificationClient;
import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import app.ui.BaseActivity;
import com.braletix.coinsapp.kyc.idverif.InfoContract;
import com.braletix.coinsapp.kyc.idverif.InfoPresenter;
import com.hbb20.CountryCodePicker;
import com.segment.analytics.Analytics;
import com.messagebar.widget.MessageBar;

import java.util.HashMap;
import java.util.Map;

public class ShortIdVerifInfoActivity extends BaseActivity implements InfoContract.InfoView {
    private static final String TAG = ShortIdVerifInfoActivity.class.getSimpleName();

    private CountryCodePicker countryCodePicker;
    private Button maleButton;
    private Button femaleButton;
    private Button nextButton;
    private ProgressBar progressBar;

    private InfoPresenter presenter;
    /**
     * Replaced in onActivityResult when the next screen returns a newer verification, so later
     * submits use the updated one.
     */
    private ShortIdentityVerification verification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_id_verif_info);

        Analytics.with(this).track(ShortIdVerifInfoActivity.class.getSimpleName());

        showTitle("General Information");

        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp);
        maleButton = (Button) findViewById(R.id.male);
        femaleButton = (Button) findViewById(R.id.female);
        nextButton = (Button) findViewById(R.id.nextButton);
        progressBar = (ProgressBar) findViewById(R.id.pbar);

        if (getIntent() != null) {
            verification = (ShortIdentityVerification) getIntent().getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
        }

        presenter = new InfoPresenter(this, new VerificationClient(this));
        // The presenter gets the verification before the click listeners exist, so the form can be
        // filled through the InfoView setters before any user input.
        presenter.bindVerification(verification);

        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting one gender always clears the other, so at most one button is selected
                // at a time.
                setMaleSelected(true);
                setFemaleSelected(false);
            }
        });

        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMaleSelected(false);
                setFemaleSelected(true);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> data = new HashMap<>();
                // If neither button is selected, gender is sent as an empty string rather than
                // being left out of the map.
                String gender = "";
                if (maleButton.isSelected()) {
                    gender = "male";
                } else if (femaleButton.isSelected()) {
                    gender = "female";
                }
                data.put("gender", gender);
                // Birth country is sent as the picker's name code, the same form setBirthCountry
                // accepts.
                data.put("birth_country", countryCodePicker.getSelectedCountryNameCode());
                presenter.submit(data, verification);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up simply finishes, unlike the income screen, which reopens a previous step.
                finish();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    @Override
    public void setMaleSelected(boolean isMale) {
        maleButton.setSelected(isMale);
    }

    @Override
    public void setFemaleSelected(boolean isFemale) {
        femaleButton.setSelected(isFemale);
    }

    @Override
    public void setBirthCountry(String birthCountry) {
        countryCodePicker.setCountryForNameCode(birthCountry);
    }

    @Override
    public void setLoading(boolean loading) {
        // Next is disabled while loading and re-enabled afterwards; the bar is hidden with GONE
        // rather than INVISIBLE.
        nextButton.setEnabled(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String errorMessage) {
        MessageBar.makeText(this, errorMessage, MessageBar.ALERT).show();
    }

    @Override
    public void onSubmitSuccess(ShortIdentityVerification verification) {
        Analytics.with(this).track("Revised ID_User Enters General Info", null);
        Intent i = new Intent(this, ShortIdVerifIncomeStatusActivity.class);
        i.putExtra("pin", AppSession.getInstance().pin);
        i.putExtra("EXTRA_IDENTITY_VERIFICATION", verification);
        // Request code 1 is what onActivityResult checks to pick up the verification returned by
        // the income-status screen.
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless all three conditions hold; a cancelled or data-less return
        // keeps the current verification.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            if (data.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION") != null) {
                verification = (ShortIdentityVerification) data.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
                // Rebinding lets the presenter update the form from the returned verification.
                presenter.bindVerification(verification);
            }
        }
    }
}
