/*
 * Shows the final checklist of the ID verification flow, and only submits when all four checkboxes
 * are ticked. Submitting hands an IdVerifCheckCallback to a VerificationRepositoryAdapter built
 * over an activity-scoped VerificationViewModel. The KycVerification read from
 * "EXTRA_IDENTITY_VERIFICATION" in onCreate must be present: its birth date sets the minor
 * wording, and back navigation passes it on to the upload screen.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import asia.coins.mobile.R;

import androidx.lifecycle.ViewModelProvider;

import app.ui.BaseActivity;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.flow.VerificationViewModel;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.kyc.idverif.listeners.IdVerifCheckCallback;
import app.verification.KycVerification;
import app.network.callback.RequestCallbacks;

import com.segment.analytics.Analytics;

import wallet.util.WalletUtils;
import com.devspark.appmsg.AppMsg;

public class IdVerifCheckListActivity extends BaseActivity {

    public KycVerification idVerification;
    public RequestCallbacks presenter;

    public CheckBox govtIdCheckBox;
    public CheckBox secondCheckBox;
    public CheckBox thirdCheckBox;
    public CheckBox fourthCheckBox;

    public Button submitButton;
    public ProgressBar progressBar;

    public boolean isMinor;


    /**
     * Disabling submit while a request runs stops repeat taps from starting another load; the
     * spinner shows in the meantime.
     */
    public void setLoading(boolean isLoading) {
        submitButton.setEnabled(!isLoading);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back does not pop the stack but opens the upload screen with the same verification
        // object, and finish removes this checklist so it is not returned to.
        Intent intent = new Intent(this, IdVerifUploadActivity.class);
        intent.putExtra("EXTRA_IDENTITY_VERIFICATION", idVerification);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_short_id_verif_check_list);
        Analytics.with(this)
                .screen(null, IdVerifCheckListActivity.class.getSimpleName(), null, null);
        showTitle("Submission Checklist");

        // Precondition: the launching intent must carry this extra, because birthDate is read from
        // it unconditionally further down.
        idVerification = (KycVerification) getIntent().getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");

        VerificationViewModel viewModel = obtainViewModel();
        presenter = new VerificationRepositoryAdapter(viewModel);

        govtIdCheckBox = findViewById(R.id.checkBox1);
        secondCheckBox = findViewById(R.id.checkBox2);
        thirdCheckBox = findViewById(R.id.checkBox3);
        fourthCheckBox = findViewById(R.id.checkBox4);

        progressBar = findViewById(R.id.pbar);
        submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every one of the four boxes must be checked; if any is unchecked an alert is
                // shown and nothing is sent.
                if (govtIdCheckBox.isChecked() && secondCheckBox.isChecked() && thirdCheckBox.isChecked()
                        && fourthCheckBox.isChecked()) {
                    // presenter is declared as RequestCallbacks, but onCreate always assigns a
                    // VerificationRepositoryAdapter, so the cast below holds.
                    Analytics.with(IdVerifCheckListActivity.this)
                            .track("Revised ID_User Submits Checklist", null, null);

                    ((VerificationRepositoryAdapter) presenter)
                            .load(new IdVerifCheckCallback(IdVerifCheckListActivity.this));
                } else {
                    AppMsg
                            .makeText(IdVerifCheckListActivity.this, "Please check all the boxes before submitting",
                                    AppMsg.STYLE_ALERT).show();
                }
            }
        });

        isMinor = false;
        // birth date is stored as year-month-day
        String birthDate = idVerification.birthDate;
        // Expects exactly three dash-separated integers. For example "2008-07-14" gives year 2008,
        // month 7 minus 1 = 6, and day 14 for calculateAge; any other shape throws while parsing.
        String[] arrBday = birthDate.split("-");
        int age = WalletUtils
                .calculateAge(Integer.parseInt(arrBday[0]), Integer.parseInt(arrBday[1]) - 1,
                        Integer.parseInt(arrBday[2]));
        // Only an age below 18 swaps the first checkbox to the minor-specific text; exactly 18
        // keeps the default wording.
        if (age < 18) {
            isMinor = true;
            govtIdCheckBox.setText(Html.fromHtml(getString(R.string.check_id_govt2)));
        }
    }

    /**
     * The provider is tied to this activity's ViewModelStore, so the same VerificationViewModel
     * instance comes back after a configuration change; the factory only builds it the first time.
     */
    private VerificationViewModel obtainViewModel() {
        SelfieViewModelFactory factory = new SelfieViewModelFactory(getApplication());
        return new ViewModelProvider(getViewModelStore(), factory).get(VerificationViewModel.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button just finishes with a slide animation, unlike the back
            // button, which reopens the upload screen.
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
