/*
 * Collects a current address and, when the checkbox is ticked, a separate permanent address for an
 * identity-verification step, storing both on the LongIdentityVerification passed in under the
 * "idVerifier" extra. onCreate binds the views and wires two parallel country/state pairs; picking
 * "United States" swaps the free-text state field for a state spinner whose choice is written back
 * into that text field. It then refills the form from any values already on the verifier. The next
 * button checks the required fields in a fixed order, writes them onto the verifier and hands it
 * to IdVerificationUploadActivity. When that screen returns RESULT_OK, this one passes RESULT_OK
 * up and closes.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.LongIdentityVerification;
import app.auth.CountryCodes;
import app.ui.BaseActivity;
import com.messagebar.widget.MessageBar;
import com.segment.analytics.Analytics;

public class IdVerificationAddressActivity extends BaseActivity {
    private Spinner stateSpinner;
    private Spinner countrySpinner;
    private EditText cityText;
    private EditText streetAddressText;
    private EditText postalText;
    private Button nextButton;
    /**
     * The state value that is checked and saved always comes from this field, even while it is
     * hidden. In the United States case the state spinner listener fills it with the value mapped
     * from the chosen spinner entry.
     */
    private EditText stateText;
    /**
     * Read from the starting intent in onCreate, changed by the next button, and sent on to the
     * upload screen. onCreate reads its fields with no null check, so the intent that starts this
     * screen must carry "idVerifier".
     */
    private LongIdentityVerification identityVerification;
    private Spinner permanentCountrySpinner;
    private EditText permanentStateText;
    private Spinner permanentStateSpinner;
    private CheckBox differentPermanentCheck;
    private TextView permanentAddressLabel;
    /**
     * Container for the permanent address inputs. Only the checkbox listener shows or hides it.
     */
    private View permanentAddressView;
    private EditText permanentAddressText;
    private EditText permanentCityText;
    private EditText permanentPostalText;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_verification_address);

        Analytics.with(this).track("IdVerificationAddressActivity");

        ActionBar actionBar = getSupportActionBar();
        // Enables the up arrow, whose press is handled by the android.R.id.home case in
        // onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The FontSpan covers the whole title string, from index 0 to its length.
        SpannableString s = new SpannableString("Address Information");
        s.setSpan(
                new FontSpan(this, "Roboto-Light.ttf"),
                0,
                s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        identityVerification = (LongIdentityVerification) getIntent().getSerializableExtra("idVerifier");

        // Spinner items are the map keys. The state text gets the matching map value, so state
        // lookups go through getStates().get(key). Each adapter is shared by the current and the
        // permanent spinner.
        ArrayAdapter<Object> countriesAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_list_item_1, CountryCodes.getCountryCodes().keySet().toArray());
        ArrayAdapter<Object> stateAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_list_item_1, LongIdentityVerification.getStates().keySet().toArray());

        streetAddressText = (EditText) findViewById(R.id.addressText);
        permanentAddressText = (EditText) findViewById(R.id.permanentAddressText);

        cityText = (EditText) findViewById(R.id.cityText);
        permanentCityText = (EditText) findViewById(R.id.permanentCityText);

        postalText = (EditText) findViewById(R.id.postalText);
        permanentPostalText = (EditText) findViewById(R.id.permanentPostalText);

        countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
        countrySpinner.setAdapter(countriesAdapter);
        // Starts at CountryCodes.lastIndex. The restore block below can override this with a
        // country saved on the verifier.
        countrySpinner.setSelection(CountryCodes.lastIndex);
        stateText = (EditText) findViewById(R.id.stateText);
        stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
        stateSpinner.setAdapter(stateAdapter);

        permanentCountrySpinner = (Spinner) findViewById(R.id.permanentCountrySpinner);
        permanentCountrySpinner.setAdapter(countriesAdapter);
        permanentCountrySpinner.setSelection(CountryCodes.lastIndex);
        permanentStateText = (EditText) findViewById(R.id.permanentStateText);
        permanentStateSpinner = (Spinner) findViewById(R.id.permanentStateSpinner);
        permanentStateSpinner.setAdapter(stateAdapter);

        // Keeps the state input in line with the chosen country. For the United States it shows
        // the spinner and tries to select the entry whose mapped value equals the current state
        // text, so a restored state survives. Any other country hides the spinner and shows the
        // editable text field.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (countrySpinner.getSelectedItem().toString().equalsIgnoreCase("United States")) {
                    stateSpinner.setVisibility(View.VISIBLE);
                    stateText.setVisibility(View.GONE);
                    // The match is against mapped values, not spinner keys, because stateText
                    // holds values. An entry whose mapped value equals the trimmed text gives that
                    // entry's index; no match gives -1.
                    int stateIndex = indexOfState(stateSpinner, stateText.getText().toString().trim());
                    if (stateIndex < 0) {
                        stateSpinner.setSelection(0);
                        // Filled here, since a spinner already at index 0 fires no selection
                        // callback for the reset.
                        stateText.setText(LongIdentityVerification.getStates().get(stateSpinner.getSelectedItem()));
                    } else {
                        stateSpinner.setSelection(stateIndex);
                    }
                } else {
                    // Resetting the hidden spinner to 0 means a later switch back to the United
                    // States starts from the first entry. The typed state text stays untouched.
                    stateSpinner.setVisibility(View.GONE);
                    stateSpinner.setSelection(0);
                    stateText.setVisibility(View.VISIBLE);
                }
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Copies the mapped value of the selected key into stateText, so validation and saving
        // read one field whether the spinner or the text box is showing.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                stateText.setText(LongIdentityVerification.getStates().get(stateSpinner.getSelectedItem()));
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same logic as the current-address country listener, applied to the permanent spinner and
        // permanentStateText.
        permanentCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (permanentCountrySpinner.getSelectedItem().toString().equalsIgnoreCase("United States")) {
                    permanentStateSpinner.setVisibility(View.VISIBLE);
                    permanentStateText.setVisibility(View.GONE);
                    int stateIndex = indexOfState(permanentStateSpinner, permanentStateText.getText().toString().trim());
                    if (stateIndex < 0) {
                        permanentStateSpinner.setSelection(0);
                        permanentStateText.setText(LongIdentityVerification.getStates().get(permanentStateSpinner.getSelectedItem()));
                    } else {
                        permanentStateSpinner.setSelection(stateIndex);
                    }
                } else {
                    permanentStateSpinner.setVisibility(View.GONE);
                    permanentStateSpinner.setSelection(0);
                    permanentStateText.setVisibility(View.VISIBLE);
                }
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Fills permanentStateText from the selected permanent state key, just as the
        // current-address state listener fills stateText.
        permanentStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                permanentStateText.setText(LongIdentityVerification.getStates().get(permanentStateSpinner.getSelectedItem()));
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        differentPermanentCheck = (CheckBox) findViewById(R.id.diffPermanentCheck);
        permanentAddressLabel = (TextView) findViewById(R.id.permanentAddressLabel);
        permanentAddressView = findViewById(R.id.permanentAddressView);

        // Only controls visibility. Whether the permanent inputs are used is decided from
        // isChecked() when next is pressed.
        differentPermanentCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    permanentAddressLabel.setVisibility(View.VISIBLE);
                    permanentAddressView.setVisibility(View.VISIBLE);
                } else {
                    permanentAddressLabel.setVisibility(View.GONE);
                    permanentAddressView.setVisibility(View.GONE);
                }
            }
        });


        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Fields are checked in order: street, city, state, postal code. The first empty
                // one (after trimming) shows a message bar and an inline error, and no later field
                // is checked. Example: if both city and postal code are blank, only city is
                // flagged.
                if (streetAddressText.getText().toString().trim().isEmpty()) {
                    MessageBar.make(IdVerificationAddressActivity.this, "Street Address is required", MessageBar.ERROR_STYLE).show();
                    streetAddressText.setError("This field is required");
                } else if (cityText.getText().toString().trim().isEmpty()) {
                    MessageBar.make(IdVerificationAddressActivity.this, "City is required", MessageBar.ERROR_STYLE).show();
                    cityText.setError("This field is required");
                } else if (stateText.getText().toString().trim().isEmpty()) {
                    MessageBar.make(IdVerificationAddressActivity.this, "State is required", MessageBar.ERROR_STYLE).show();
                    stateText.setError("This field is required");
                } else if (postalText.getText().toString().trim().isEmpty()) {
                    MessageBar.make(IdVerificationAddressActivity.this, "Postal Code is required", MessageBar.ERROR_STYLE).show();
                    postalText.setError("This field is required");
                } else {
                    // save non-permanent address details
                    identityVerification.fullAddress = streetAddressText.getText().toString().trim();
                    identityVerification.city = cityText.getText().toString().trim();
                    identityVerification.state = stateText.getText().toString().trim();
                    identityVerification.postalCode = postalText.getText().toString().trim();
                    // The country is the spinner's key string, not a code.
                    identityVerification.country = countrySpinner.getSelectedItem().toString();

                    // The current address is already written onto the verifier at this point. A
                    // failed permanent check returns early with those fields set but without
                    // moving to the next screen.
                    if (differentPermanentCheck.isChecked()) {
                        // check valid and save permanent address
                        if (permanentAddressText.getText().toString().trim().isEmpty()) {
                            MessageBar.make(IdVerificationAddressActivity.this, "Street Address is required", MessageBar.ERROR_STYLE).show();
                            permanentAddressText.setError("This field is required");
                            return;
                        } else if (permanentCityText.getText().toString().trim().isEmpty()) {
                            MessageBar.make(IdVerificationAddressActivity.this, "City is required", MessageBar.ERROR_STYLE).show();
                            permanentCityText.setError("This field is required");
                            return;
                        } else if (permanentStateText.getText().toString().trim().isEmpty()) {
                            MessageBar.make(IdVerificationAddressActivity.this, "State is required", MessageBar.ERROR_STYLE).show();
                            permanentStateText.setError("This field is required");
                            return;
                        } else if (permanentPostalText.getText().toString().trim().isEmpty()) {
                            MessageBar.make(IdVerificationAddressActivity.this, "Postal Code is required", MessageBar.ERROR_STYLE).show();
                            permanentPostalText.setError("This field is required");
                            return;
                        }
                        // Permanent state is stored as permanentProvince, taken from the same text
                        // field that the permanent state spinner writes into.
                        identityVerification.permanentAddress = permanentAddressText.getText().toString().trim();
                        identityVerification.permanentCity = permanentCityText.getText().toString().trim();
                        identityVerification.permanentProvince = permanentStateText.getText().toString().trim();
                        identityVerification.permanentPostalCode = permanentPostalText.getText().toString().trim();
                        identityVerification.permanentCountry = permanentCountrySpinner.getSelectedItem().toString();
                    } else {
                        // With the box unchecked, the permanent address is a copy of the current
                        // one, so every permanent field is filled after any successful submit.
                        identityVerification.permanentAddress = streetAddressText.getText().toString().trim();
                        identityVerification.permanentCity = cityText.getText().toString().trim();
                        identityVerification.permanentProvince = stateText.getText().toString().trim();
                        identityVerification.permanentPostalCode = postalText.getText().toString().trim();
                        identityVerification.permanentCountry = countrySpinner.getSelectedItem().toString();
                    }

                    // Request code 1 is the one onActivityResult watches. The session pin and the
                    // updated verifier travel with the intent.
                    Intent i = new Intent(IdVerificationAddressActivity.this, IdVerificationUploadActivity.class);
                    i.putExtra("pin", AppSession.getInstance().pin);
                    i.putExtra("idVerifier", identityVerification);
                    startActivityForResult(i, 1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            }
        });

        // The restore runs after all listeners are attached, so the spinner selections made here
        // go through the same country and state handling as user choices.
        if (identityVerification.fullAddress != null) {
            streetAddressText.setText(identityVerification.fullAddress);
        }

        if (identityVerification.country != null) {
            // Country keys come from a keySet and are unique, so at most one index matches. A
            // saved country missing from the list leaves the earlier selection in place.
            for (int i = 0; i < countriesAdapter.getCount(); i++) {
                if (identityVerification.country.equals(countriesAdapter.getItem(i).toString())) {
                    countrySpinner.setSelection(i);
                }
            }
        }
        if (identityVerification.city != null) {
            cityText.setText(identityVerification.city);
        }
        if (identityVerification.postalCode != null) {
            postalText.setText(identityVerification.postalCode);
        }
        // Since any earlier submit fills permanentAddress (by copy or by entry), returning to this
        // screen with such a verifier always ticks the box and shows the permanent section.
        if (identityVerification.permanentAddress != null) {
            differentPermanentCheck.setChecked(true);
            permanentAddressText.setText(identityVerification.permanentAddress);
        }
        if (identityVerification.permanentCountry != null) {
            for (int i = 0; i < countriesAdapter.getCount(); i++) {
                if (identityVerification.permanentCountry.equals(countriesAdapter.getItem(i).toString())) {
                    permanentCountrySpinner.setSelection(i);
                }
            }
        }
        if (identityVerification.permanentCity != null) {
            permanentCityText.setText(identityVerification.permanentCity);
        }
        if (identityVerification.permanentPostalCode != null) {
            permanentPostalText.setText(identityVerification.permanentPostalCode);
        }
        if (identityVerification.permanentProvince != null) {
            permanentStateText.setText(identityVerification.permanentProvince);
        }
        // The state text is restored last. The country listeners read stateText to pick the
        // matching state spinner entry, and fall back to the first entry when nothing matches.
        if (identityVerification.state != null) {
            String state = identityVerification.state;
            stateText.setText(identityVerification.state);
        }
    }

    /**
     * Scans the spinner items in order, maps each key through getStates, and returns the first
     * position whose mapped value equals state, or -1. Example: if the item at position 3 maps to
     * the given text, the result is 3. state must not be null; callers pass trimmed text.
     */
    private static int indexOfState(Spinner spinner, String state) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (state.equals(LongIdentityVerification.getStates().get(spinner.getItemAtPosition(i)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only a RESULT_OK reply to request 1 closes this screen, and it passes success back to
     * whatever started it. A cancelled or other result leaves the form open for edits.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case 1:
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, null);
                finish();
            }
        }
    }

    /**
     * The up arrow closes this screen with a left-to-right slide, the reverse of the forward
     * transition used when moving to the upload screen. Other items go to the base class.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            b = true;
            break;
        default:
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }


}
