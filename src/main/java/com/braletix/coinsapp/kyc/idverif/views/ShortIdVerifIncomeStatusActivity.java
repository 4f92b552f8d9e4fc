/*
 * Asks for the user's employment status with a radio group and routes to the matching fund source
 * screen. onCreate reads the verification extra, creates a StatusPresenter, and preselects the
 * saved status through the presenter's view. Continue maps the checked radio button to a status
 * string, wraps it as employment_status, and passes it with the verification to presenter.submit.
 * openNextScreen then branches on the employmentStatus of the verification it receives. Back and
 * toolbar home return to the info screen.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.kyc.service.VerificationClient;
import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import app.ui.BaseActivity;
import com.braletix.coinsapp.kyc.idverif.IncomeContract;
import com.braletix.coinsapp.kyc.idverif.StatusPresenter;
import com.segment.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

public class ShortIdVerifIncomeStatusActivity extends BaseActivity implements IncomeContract.StatusView {
    private ShortIdentityVerification verification;

    private RadioGroup radioGroup;
    private Button continueButton;
    private ProgressBar progressBar;
    private StatusPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_id_verif_income);
        Analytics.with(this).track(ShortIdVerifIncomeStatusActivity.class.getSimpleName());
        setToolbarTitle("Source of Funds");

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        continueButton = (Button) findViewById(R.id.nextButton);
        progressBar = (ProgressBar) findViewById(R.id.pbar);

        if (getIntent() != null) {
            verification = (ShortIdentityVerification) getIntent().getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
        }

        presenter = new StatusPresenter(this, new VerificationClient(this));
        // Preselect the saved status, or "employed" when none is set yet
        String status = !TextUtils.isEmpty(verification.employmentStatus) ? verification.employmentStatus : "employed";
        presenter.view.selectStatus(status);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedId = radioGroup.getCheckedRadioButtonId();

                // Stays empty when no button is checked, because getCheckedRadioButtonId then
                // returns -1 and matches no case; the empty string is still submitted.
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

                // employment_status is the only entry in the map sent to the presenter.
                Map<String, String> map = new HashMap<String, String>();
                map.put("employment_status", status);

                presenter.submit(map, verification);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBackToInfo();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        goBackToInfo();
    }

    /**
     * CLEAR_TOP brings back an info screen already in the back stack and clears what sits above
     * it; this screen finishes regardless.
     */
    private void goBackToInfo() {
        Intent intent = new Intent(ShortIdVerifIncomeStatusActivity.this, ShortIdVerifInfoActivity.class);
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
    public void openNextScreen(ShortIdentityVerification verification) {
        Analytics.with(this).track("Revised ID_User Employment Status", null);

        // The tracking event above fires even when the status is null, and in that case no screen
        // opens. employed and self_employed each get their own screen; any other value, such as
        // unemployed, retired or student, goes to the unemployed/other screen.
        if (verification.employmentStatus != null) {
            Intent intent;

            if (verification.employmentStatus.equals("employed")) {
                intent = new Intent(ShortIdVerifIncomeStatusActivity.this, ShortIdVerifIncomeEmployedActivity.class);
            } else if (verification.employmentStatus.equals("self_employed")) {
                intent = new Intent(ShortIdVerifIncomeStatusActivity.this, ShortIdVerifIncomeSelfEmployedActivity.class);
            } else {
                intent = new Intent(ShortIdVerifIncomeStatusActivity.this, ShortIdVerifIncomeUnemployedOtherActivity.class);
            }

            // This screen stays on the stack, and the employed and self-employed screens come back
            // to it with CLEAR_TOP.
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("EXTRA_IDENTITY_VERIFICATION", verification);
            startActivity(intent);
        }
    }

    @Override
    public void selectStatus(String status) {
        // Starts as employed, so an unknown string such as contract falls through every case and
        // still checks radio_employed. A null status would throw, because a switch on a String
        // dereferences it.
        int radioId = R.id.radio_employed;

        switch (status) {
            case "employed":
                radioId = R.id.radio_employed;
                break;
            case "self_employed":
                radioId = R.id.radio_self_employed;
                break;
            case "unemployed":
                radioId = R.id.radio_unemployed;
                break;
            case "retired":
                radioId = R.id.radio_retired;
                break;
            case "student":
                radioId = R.id.radio_student;
                break;
        }

        radioGroup.check(radioId);
    }
}
