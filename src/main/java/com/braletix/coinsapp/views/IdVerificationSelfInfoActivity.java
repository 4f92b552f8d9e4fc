/*
 * Collects a person's names, gender, birthday, birthplace, nationality and an ID number into the
 * LongIdentityVerification passed in under "idVerifier", then hands it on to
 * IdVerificationIncomeActivity. The form is first filled from whatever values that object already
 * holds. The object is shared state: the gender radios write to it as soon as they are checked,
 * while the other fields are copied into it only when Next passes validation. When the next screen
 * returns RESULT_OK, this screen also finishes with RESULT_OK, so a chain of these screens closes
 * back to its caller.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.LongIdentityVerification;
import app.auth.CountryCodes;
import app.ui.BaseActivity;
import com.segment.analytics.Analytics;

import java.util.Calendar;

public class IdVerificationSelfInfoActivity extends BaseActivity {
    /**
     * Taken from the launching intent in onCreate; every listener below reads or writes this same
     * instance.
     */
    LongIdentityVerification identityVerifier;
    private Spinner nationalitySpinner;
    private Spinner birthplaceSpinner;
    private EditText firstNameField;
    private EditText middleNameField;
    private EditText lastNameField;
    private EditText phIdField;
    private TextView birthdayView;
    private DatePickerDialog birthdayPicker;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_id_verification_self_info);
        Analytics.with(this).track("IdVerificationSelfInfoActivity");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString spannableString = new SpannableString("ID Verification");
        spannableString.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(spannableString);

        // Precondition: the caller must supply a LongIdentityVerification under "idVerifier",
        // because the code below dereferences it without a null check.
        identityVerifier = (LongIdentityVerification) getIntent().getSerializableExtra("idVerifier");

        // One adapter feeds both spinners, with the country-code map's keys as items in the map's
        // iteration order; a selection is saved as the item's toString.
        final ArrayAdapter<Object> spinnerAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, CountryCodes.getCountryCodes().keySet().toArray());

        birthplaceSpinner = ((Spinner) findViewById(R.id.birthplaceSpinner));
        nationalitySpinner = ((Spinner) findViewById(R.id.nationalitySpinner));

        birthplaceSpinner.setAdapter(spinnerAdapter);
        // Default selection only; a saved birthplace or nationality found further down replaces
        // it.
        birthplaceSpinner.setSelection(CountryCodes.lastIndex);

        nationalitySpinner.setAdapter(spinnerAdapter);
        nationalitySpinner.setSelection(CountryCodes.lastIndex);

        firstNameField = ((EditText) findViewById(R.id.firstNameText));
        middleNameField = (EditText) findViewById(R.id.middleNameText);
        lastNameField = ((EditText) findViewById(R.id.lastNameText));
        Button birthdayButton = ((Button) findViewById(R.id.birthdayButton));
        birthdayView = (TextView) findViewById(R.id.birthdayText);
        phIdField = ((EditText) findViewById(R.id.phIdText));

        Button nextButton = ((Button) findViewById(R.id.nextButton));

        RadioButton maleRadio = (RadioButton) findViewById(R.id.maleRadio);
        // Only the checked state writes; unchecking is ignored, because the radio that becomes
        // checked records its own value.
        maleRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    identityVerifier.gender = "male";
                }
            }
        });
        RadioButton femaleRadio = (RadioButton) findViewById(R.id.femaleRadio);
        femaleRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    identityVerifier.gender = "female";
                }
            }
        });

        // Gender defaults to male here when unset, so the field is never null when the form is
        // submitted, even if no radio is touched.
        if (identityVerifier.gender == null) {
            identityVerifier.gender = "male";
        }

        // Today's date, used only to pick the date the dialog first shows.
        Calendar birthdayDate = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // DatePicker months are zero-based, so one is added; for example, year 1990, month
                // 0 and day 5 gives "1990-01-05", and this text is what gets stored as birthDate.
                birthdayView.setText(selectedYear + "-" + String.format("%02d", selectedMonth + 1) + "-" + String.format("%02d", selectedDay));
            }
        };

        // The dialog opens on today's month and day, fourteen years back.
        birthdayPicker = new DatePickerDialog(this, datePickerListener, birthdayDate.get(Calendar.YEAR) - 14, birthdayDate.get(Calendar.MONTH), birthdayDate.get(Calendar.DAY_OF_MONTH));
        // The latest pickable date is the current time minus a fixed offset in milliseconds, so
        // more recent dates cannot be chosen.
        birthdayPicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 441500000000L);


        birthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayPicker.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order first name, last name, birthday, and only the first
                // failure is shown; text made only of spaces counts as empty, and middle name and
                // ID number are optional.
                if (firstNameField.getText().toString().trim().equals("")) {
                    MessageBar.make(IdVerificationSelfInfoActivity.this, getString(R.string.required_first_name), MessageBar.STYLE_DEFAULT).show();
                } else if (lastNameField.getText().toString().trim().equals("")) {
                    MessageBar.make(IdVerificationSelfInfoActivity.this, "Last name is required", MessageBar.STYLE_DEFAULT).show();
                } else if (birthdayView.getText().toString().trim().equals("")) {
                    MessageBar.make(IdVerificationSelfInfoActivity.this, "Birthday is required", MessageBar.STYLE_DEFAULT).show();
                } else {
                    //Storing data between activities

                    identityVerifier.birthDate = birthdayView.getText().toString();
                    // Names are stored as typed, untrimmed, while the ID number is trimmed; the
                    // birthday is either the picker-formatted text or the restored value.
                    identityVerifier.birthPlace = birthplaceSpinner.getSelectedItem().toString();
                    identityVerifier.firstName = firstNameField.getText().toString();
                    identityVerifier.lastName = lastNameField.getText().toString();
                    identityVerifier.middleName = middleNameField.getText().toString();
                    identityVerifier.nationality = nationalitySpinner.getSelectedItem().toString();
                    identityVerifier.phIdNumber = phIdField.getText().toString().trim();

                    Intent i = new Intent(IdVerificationSelfInfoActivity.this, IdVerificationIncomeActivity.class);
                    // The request code 1 given below is the one onActivityResult waits for.
                    i.putExtra("pin", AppSession.getInstance().pin);
                    i.putExtra("idVerifier", identityVerifier);
                    startActivityForResult(i, 1);

                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            }
        });


        //Initialize component's value
        if (identityVerifier.firstName != null) {
            firstNameField.setText(identityVerifier.firstName);
        }
        if (identityVerifier.middleName != null) {
            middleNameField.setText(identityVerifier.middleName);
        }
        if (identityVerifier.lastName != null) {
            lastNameField.setText(identityVerifier.lastName);
        }
        // Gender was defaulted above, so it is set by now; checking a radio here fires its
        // listener, which writes the same value back.
        if (identityVerifier.gender != null) {
            if(identityVerifier.gender.equals("male")) {
                maleRadio.setChecked(true);
            } else if (identityVerifier.gender.equals("female")) {
                femaleRadio.setChecked(true);
            }
        }
        // A birthDate whose trimmed text is "null", in any letter case, is treated as unset, so it
        // is not shown and the birthday check stays in force.
        if (identityVerifier.birthDate != null && !identityVerifier.birthDate.trim().equalsIgnoreCase("null")) {
            birthdayView.setText(identityVerifier.birthDate);
        }
        if (identityVerifier.phIdNumber != null) {
            phIdField.setText(identityVerifier.phIdNumber);
        }
        if (identityVerifier.birthPlace != null) {
            // Compares against each adapter item's text; if nothing matches, the
            // CountryCodes.lastIndex default stays selected.
            for (int i = 0; i < spinnerAdapter.getCount(); i++) {
                if (identityVerifier.birthPlace.equals(spinnerAdapter.getItem(i).toString())) {
                    birthplaceSpinner.setSelection(i);
                }
            }
        }
        if (identityVerifier.nationality != null) {
            for (int i = 0; i < spinnerAdapter.getCount(); i++) {
                if (identityVerifier.nationality.equals(spinnerAdapter.getItem(i).toString())) {
                    nationalitySpinner.setSelection(i);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1 is handled; on RESULT_OK this screen passes RESULT_OK up with no data and
        // closes, while any other result leaves it open with the entered values still in place.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, null);
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // No result is set here, so the caller receives Android's default canceled result;
                // the reverse slide animation mirrors the forward one used by Next.
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                handled = true;
                break;
        }

        // Items other than Up fall through to the base class.
        if (!handled) {
            handled = super.onOptionsItemSelected(menuItem);
        }

        return handled;

    }


}
