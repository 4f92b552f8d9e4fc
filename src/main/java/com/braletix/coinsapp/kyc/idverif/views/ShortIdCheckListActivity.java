/*
 * Shows the final submission checklist for the short ID verification flow and sends the request
 * once all four boxes are ticked. The verification object arrives as a serializable intent extra.
 * Its nationality string is split on dashes to compute an age, which both sets isUnderage and can
 * swap the first checkbox's text. Pressing submit with every box checked runs
 * VerificationClient.submit, whose callback wraps the request in setLoading and, on success, opens
 * MainActivity with the session pin and the underage flag. Failures show in a MessageBar, and the
 * back key returns to the upload screen carrying the same verification.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.kyc.service.VerificationClient;
import com.braletix.asia.coinslibrary.kyc.service.VerificationService;
import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import com.braletix.asia.coinslibrary.utils.ApiError;
import com.braletix.asia.coinslibrary.utils.DateParser;
import com.braletix.asia.coinslibrary.utils.ErrorFormatter;
import app.ui.BaseActivity;
import com.braletix.coinsapp.views.MainActivity;
import com.segment.analytics.Analytics;

public class ShortIdCheckListActivity extends BaseActivity {
    /**
     * Read from the EXTRA_IDENTITY_VERIFICATION extra in onCreate and handed back unchanged when
     * the back key reopens the upload screen.
     */
    private ShortIdentityVerification verification;
    private Button submitButton;
    private ProgressBar progressBar;

    private CheckBox firstCheckBox;
    private CheckBox secondCheckBox;
    private CheckBox thirdCheckBox;
    private CheckBox fourthCheckBox;

    /**
     * Forwarded to MainActivity on a successful submit; it is true only when the computed age is
     * under 18, so an age of exactly 18 counts as adult.
     */
    boolean isUnderage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_id_verif_check_list);
        Analytics.with(this).track(ShortIdCheckListActivity.class.getSimpleName());
        setToolbarTitle("Submission Checklist");

        verification = (ShortIdentityVerification) getIntent().getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");

        firstCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        secondCheckBox = (CheckBox) findViewById(R.id.checkBox2);
        thirdCheckBox = (CheckBox) findViewById(R.id.checkBox3);
        fourthCheckBox = (CheckBox) findViewById(R.id.checkBox4);

        progressBar = (ProgressBar) findViewById(R.id.pbar);
        submitButton = (Button) findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four boxes must be checked; if even one is unchecked, an alert is shown and
                // no request is made.
                if (firstCheckBox.isChecked() && secondCheckBox.isChecked() && thirdCheckBox.isChecked() && fourthCheckBox.isChecked()) {
                    Analytics.with(ShortIdCheckListActivity.this).track("Revised ID_User Submits Checklist", null);

                    VerificationClient kycAuthenticator = new VerificationClient(ShortIdCheckListActivity.this);
                    // onStart disables the submit button through setLoading, and both result
                    // handlers re-enable it, so the button cannot be pressed again while the
                    // request is in flight.
                    kycAuthenticator.submit(new VerificationService.SubmitCallback() {
                        @Override
                        public void onStart() {
                            setLoading(true);
                        }

                        @Override
                        public void onSuccess() {
                            setLoading(false);

                            // The checklist is finished before MainActivity starts, and the launch
                            // intent adds FLAG_ACTIVITY_NEW_TASK; the extras tell MainActivity the
                            // user came from this flow and whether they are underage.
                            finish();

                            Intent intent = new Intent(ShortIdCheckListActivity.this, MainActivity.class);
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            intent.putExtra("from-short-idverif", true);
                            intent.putExtra("from-short-idverif-underage", isUnderage);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(ApiError error) {
                            setLoading(false);
                            // A non-empty API message is run through ErrorFormatter with the
                            // model's field labels, so field errors read with their labels; an
                            // empty message falls back to a generic alert.
                            if (!TextUtils.isEmpty(error.getMessage())) {
                                String parsedErrorMessage = ErrorFormatter.format(error, ShortIdentityVerification.getFieldLabels());

                                MessageBar.make(ShortIdCheckListActivity.this, parsedErrorMessage, MessageBar.ALERT)
                                        .show();
                            } else {
                                MessageBar.make(ShortIdCheckListActivity.this, "Failed to Submit ID Verification Request", MessageBar.ALERT)
                                        .show();
                            }
                        }
                    });
                } else {
                    MessageBar.make(ShortIdCheckListActivity.this, "Please check all the boxes before submitting", MessageBar.ALERT).show();
                }
            }
        });

        // Reset before the age check so only an age below 18 flips it to true.
        isUnderage = false;

        // Date is stored as year-month-day; month is zero-based for the age calculation
        String[] nationalityParts = verification.nationality.split("-");
        // For parts 2005, 03 and 10, calculateAge receives (2005, 2, 10). A non-numeric part makes
        // Integer.parseInt throw, and fewer than three parts causes an index error.
        int age = DateParser.calculateAge(Integer.parseInt(nationalityParts[0]), Integer.parseInt(nationalityParts[1]) - 1, Integer.parseInt(nationalityParts[2]));
        if (age < 18) {
            isUnderage = true;
            // An underage user sees the check_id_govt2 HTML string in place of the first
            // checkbox's default text.
            firstCheckBox.setText(Html.fromHtml(getString(R.string.check_id_govt2)));
        }
    }

    /**
     * Disables submit and shows the progress bar while loading, and reverses both when done.
     */
    public void setLoading(boolean loading) {
        submitButton.setEnabled(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button only closes this screen with a slide-right animation,
            // whereas the back key reopens the upload screen.
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back reopens the upload screen with the same verification instead of simply popping the
        // stack, then finishes this activity.
        Intent intent = new Intent(ShortIdCheckListActivity.this, ShortIdVerifUploadActivity.class);
        intent.putExtra("EXTRA_IDENTITY_VERIFICATION", verification);
        startActivity(intent);

        finish();
    }
}
