/*
 * Income step of identity verification: checks that occupation and source of income are filled in,
 * writes both, trimmed, into the verifier read from the "idVerifier" extra, and opens the address
 * step with it and the session PIN. When the address step returns RESULT_OK, this screen also
 * returns RESULT_OK and closes, so the whole chain unwinds back to whatever started it. Any other
 * result leaves the form open for edits.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.LongIdentityVerification;
import app.ui.BaseActivity;
import com.messagebar.widget.MessageBar;
import com.segment.analytics.Analytics;

/**
 * Income step of the ID verification flow, between the personal information and the address. It
 * fills the LongIdentityVerification passed in as "idVerifier" with the occupation and the source
 * of income, then hands the same object to the address step.
 */
public class IdVerificationIncomeActivity extends BaseActivity {
    private EditText occupationText;
    private EditText incomeSourceText;
    private LongIdentityVerification identityVerification;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_verification_income);

        Analytics.with(this).track("IdVerificationIncomeActivity");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The light Roboto face is applied to the whole title, from 0 to its length, through a
        // span rather than a style.
        SpannableString s = new SpannableString("Income Information");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        // The extra must be present, because the Next handler and the prefill below both read or
        // write its fields directly.
        identityVerification = (LongIdentityVerification) getIntent().getSerializableExtra("idVerifier");

        occupationText = (EditText) findViewById(R.id.occupationText);
        incomeSourceText = (EditText) findViewById(R.id.incomeSourceText);
        Button nextButton = (Button) findViewById(R.id.nextButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Fields are checked in order and trimmed, so whitespace alone counts as empty and
                // only the first missing field is flagged, both in the message bar and as the
                // field's own error.
                if (occupationText.getText().toString().trim().isEmpty()) {
                    MessageBar.make(IdVerificationIncomeActivity.this, "Occupation is required", MessageBar.ERROR_STYLE).show();
                    occupationText.setError("This field is required");
                } else if (incomeSourceText.getText().toString().trim().isEmpty()) {
                    MessageBar.make(IdVerificationIncomeActivity.this, "Source of income is required", MessageBar.ERROR_STYLE).show();
                    incomeSourceText.setError("This field is required");
                } else {
                    // Values are stored trimmed, so "  Engineer " is saved as "Engineer".
                    identityVerification.occupation = occupationText.getText().toString().trim();
                    identityVerification.sourceOfIncome = incomeSourceText.getText().toString().trim();

                    // Request code 1 must match the case in onActivityResult.
                    Intent i = new Intent(IdVerificationIncomeActivity.this, IdVerificationAddressActivity.class);
                    // The PIN is taken from the session at the moment of the tap, not from this
                    // screen's intent.
                    i.putExtra("pin", AppSession.getInstance().pin);
                    i.putExtra("idVerifier", identityVerification);
                    startActivityForResult(i, 1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            }
        });

        // Prefills the form when the step is reopened with a partly filled verifier.
        if (identityVerification.occupation != null) {
            occupationText.setText(identityVerification.occupation);
        }
        if (identityVerification.sourceOfIncome != null) {
            incomeSourceText.setText(identityVerification.sourceOfIncome);
        }
    }

    /**
     * Only request code 1, the address step, is handled; a cancelled address step leaves this
     * screen as it was.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished address step closes this screen too and passes RESULT_OK back.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // No data intent is returned, so callers only see the result code.
            setResult(RESULT_OK, null);
            finish();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the step without setting a result, so the caller gets RESULT_CANCELED; the
        // screen slides out to the right, the reverse of the forward transition.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
