/*
 * Collects a user's current address, an optional separate permanent address, a proof-of-address
 * document with its type and expiry, and up to two extra images, then sends them through an
 * AddressVerifier on a background thread. onCreate wires the views so that spinners, checkboxes
 * and radio groups show or hide sections, and three upload buttons each start a camera or gallery
 * flow with their own request codes. Camera and gallery results come back through
 * onActivityResult, which starts an upload task on the matching ImageUploader. The uploaders' url
 * fields are the shared state that the submit handler later checks and copies. Submit validates in
 * a fixed order, fills the verifier, then runs SubmitVerificationTask, which finishes the activity
 * with RESULT_OK on success.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import asia.coins.mobile.R;

import com.braletix.asia.coinslibrary.AddressVerifier;
import com.braletix.asia.coinslibrary.LongIdentityVerification;
import com.braletix.asia.coinslibrary.utils.ImageUploader;
import app.auth.CountryCodes;
import app.ui.BaseActivity;
import wallet.util.WalletUtils;
import com.messagebar.widget.MessageBar;
import com.segment.analytics.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Request codes come in groups of three per image slot. The address photo uses 1 for gallery, 2
 * for camera and 3 for the camera permission; the supporting document uses 4, 5 and 6; the receipt
 * uses 7, 8 and 9. onActivityResult and onRequestPermissionsResult dispatch purely on these
 * numbers, so another slot would need its own unused triple in the button handler, the permission
 * callback and the result callback.
 */
public class AddressVerificationActivity extends BaseActivity {
    /**
     * Filled from the form only after the submit handler's checks pass, and reused across submit
     * taps, so each tap overwrites every field the handler assigns.
     */
    private AddressVerifier addressVerifier;

    /**
     * One uploader per image slot, so each keeps its own url; the submit handler treats an empty
     * url as "nothing uploaded yet" for that slot.
     */
    private ImageUploader addressPhotoUploader;
    private ImageUploader supportingDocUploader;
    private ImageUploader cedulaReceiptUploader;

    /**
     * Absolute path of the file the last camera launch asked the camera app to write. It is shared
     * by all three slots, so the camera result for codes 2, 5 and 8 uploads whatever path
     * openCamera stored most recently.
     */
    private String cameraImagePath;

    private EditText streetText;
    private Spinner countrySpinner;
    private EditText stateText;
    private EditText cityText;
    private EditText postalText;
    private Spinner stateSpinner;

    private TextView permanentAddressLabel;
    private View permanentAddressView;

    private EditText permanentStreetText;
    private Spinner permanentCountrySpinner;
    private EditText permanentStateText;
    private EditText permanentCityText;
    private EditText permanentPostalText;
    private Spinner permanentStateSpinner;

    /**
     * When checked, the permanent-address block is shown and validated on its own; when unchecked,
     * submit copies the current address into the permanent fields.
     */
    private CheckBox diffPermanentCheck;

    private Spinner photoTypeSpinner;

    private TextView expirationText;
    private TextView expirationLabel;
    private View expirationView;

    private Button expirationButton;
    /**
     * Checked means the document has no expiry date: the date row is hidden and cleared, and
     * submit sends a null expiration date.
     */
    private CheckBox expirationCheck;
    private DatePickerDialog expirationDialog;

    private TextView uploadedText;
    private Button uploadButton;

    /**
     * Answer to whether the address document carries the user's own name; its "No" button
     * (docHasOwnNameNo) turns on the supporting-document requirement.
     */
    private RadioGroup docOwnNameGroup;

    private View supportingDocContainer;
    private Spinner supportingDocTypeSpinner;
    /**
     * Only asked for the Barangay document type; its "No" button (cedulaHasDrySealNo) makes the
     * receipt image required.
     */
    private RadioGroup cedulaDrySealGroup;

    private View cedulaReceiptContainer;
    private View cedulaDrySealQuestion;
    private Button supportingDocUploadButton;
    private TextView supportingDocUploadedText;
    private Button cedulaReceiptUploadButton;
    private TextView cedulaReceiptUploadedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_address_verification);

        // Records a screen event as soon as the screen is created, before any view is wired.
        Analytics.with(this).track("AddressVerificationActivity");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString("Address Verification");
        // The span covers index 0 to the full length, so the whole title uses the light font;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar.setTitle(s);


        this.addressVerifier = new AddressVerifier();
        this.addressPhotoUploader = new ImageUploader();
        this.supportingDocUploader = new ImageUploader();
        this.cedulaReceiptUploader = new ImageUploader();

        // Both country spinners share this adapter. Its items are the keys of the country-code map
        // in that map's key order, so a spinner's selected item is a country name string, which
        // submit stores as is.
        final ArrayAdapter<Object> adapterCountry = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, CountryCodes.getCountryCodes().keySet().toArray());
        // The state spinners show the keys of the states map; each selection is looked up again in
        // getStates() to get the value written into the state text field, which is what submit
        // actually reads.
        final ArrayAdapter<Object> adapterState = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, LongIdentityVerification.getStates().keySet().toArray());

        streetText = (EditText) findViewById(R.id.addressText);
        permanentStreetText = (EditText) findViewById(R.id.permanentAddressText);
        cityText = (EditText) findViewById(R.id.cityText);
        permanentCityText = (EditText) findViewById(R.id.permanentCityText);
        postalText = (EditText) findViewById(R.id.postalText);
        permanentPostalText = (EditText) findViewById(R.id.permanentPostalText);

        countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
        countrySpinner.setAdapter(adapterCountry);
        // Starts on the index held in CountryCodes.lastIndex. Spinner reports its initial
        // selection once laid out, so the country listener set below also runs at startup and puts
        // the state widgets in the matching mode.
        countrySpinner.setSelection(CountryCodes.lastIndex);

        stateText = (EditText) findViewById(R.id.stateText);
        stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
        stateSpinner.setAdapter(adapterState);

        permanentCountrySpinner = (Spinner) findViewById(R.id.permanentCountrySpinner);
        permanentCountrySpinner.setAdapter(adapterCountry);
        permanentCountrySpinner.setSelection(CountryCodes.lastIndex);

        permanentStateText = (EditText) findViewById(R.id.permanentStateText);
        permanentStateSpinner = (Spinner) findViewById(R.id.permanentStateSpinner);
        permanentStateSpinner.setAdapter(adapterState);

        photoTypeSpinner = (Spinner) findViewById(R.id.photoTypeSpinner);
        uploadedText = (TextView) findViewById(R.id.uploadedText);
        uploadButton = (Button) findViewById(R.id.uploadButton);
        expirationText = (TextView) findViewById(R.id.expirationText);
        expirationLabel = (TextView) findViewById(R.id.expirationLabel);
        expirationView = findViewById(R.id.expirationView);
        expirationCheck = (CheckBox) findViewById(R.id.expirationCheck);
        expirationButton = (Button) findViewById(R.id.expirationButton);

        docOwnNameGroup = (RadioGroup) findViewById(R.id.docHasOwnNameRadioGroup);
        supportingDocContainer = findViewById(R.id.supportingDocContainer);
        supportingDocTypeSpinner = (Spinner) findViewById(R.id.supportingDocTypeSpinner);
        cedulaDrySealGroup = (RadioGroup) findViewById(R.id.cedulaHasDrySealRadioGroup);
        cedulaReceiptContainer = findViewById(R.id.cedulaReceiptUploadContainer);
        cedulaDrySealQuestion = findViewById(R.id.cedulaHasDrySealQuestion);
        supportingDocUploadButton = (Button) findViewById(R.id.supportingDocUploadButton);
        supportingDocUploadedText = (TextView) findViewById(R.id.supportingDocUploadedText);
        cedulaReceiptUploadButton = (Button) findViewById(R.id.cedulaReceiptUploadButton);
        cedulaReceiptUploadedText = (TextView) findViewById(R.id.cedulaReceiptUploadedText);

        expirationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Clearing the text here means unchecking the box again leaves the date empty, so
                // a date has to be picked afresh before submit passes.
                if (b) {
                    expirationLabel.setVisibility(View.GONE);
                    expirationView.setVisibility(View.GONE);
                    expirationText.setText("");
                } else {
                    expirationLabel.setVisibility(View.VISIBLE);
                    expirationView.setVisibility(View.VISIBLE);
                }
            }
        });

        // setup expiration datepicker dialog
        Calendar now = Calendar.getInstance();
        // monthOfYear is zero-based, so 1 is added and month and day are padded to two digits in
        // year-month-day order: month index 0 with day 5 ends in "-01-05". This string is what
        // submit later sends as the expiration date.
        DatePickerDialog.OnDateSetListener expirationListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                expirationText.setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth));
            }
        };
        // The picker opens on today's date and is built once here; the button below only shows the
        // same dialog again.
        expirationDialog = new DatePickerDialog(this, expirationListener, now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        expirationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expirationDialog.show();
            }
        });
        // Labels are the keys of the address-document-type map. "(select)" goes in at index 0 as a
        // placeholder, so the spinner starts on it, and submit rejects the form while that
        // placeholder is still selected.
        ArrayList<String> docTypes = new ArrayList<String>(AddressVerifier.getAddressDocumentTypes().keySet());
        docTypes.add(0, "(select)");
        // Same placeholder pattern for the supporting-document list, checked only when the
        // document is not in the user's own name.
        ArrayList<String> supportingDocTypes = new ArrayList<String>(AddressVerifier.getPersonalDocumentTypes().keySet());
        supportingDocTypes.add(0, "(select)");

        // DropdownAdapter lets long document names wrap in the open list instead of being cut to
        // one line.
        final DropdownAdapter typesAdapter = new DropdownAdapter(this, docTypes);
        photoTypeSpinner.setAdapter(typesAdapter);

        final DropdownAdapter supportingDocsAdapter = new DropdownAdapter(this, supportingDocTypes);
        supportingDocTypeSpinner.setAdapter(supportingDocsAdapter);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only the name "United States", ignoring case, switches to the state picker.
                // There the spinner resets to its first entry, and that entry's mapped value is
                // copied into the now hidden stateText, because submit always reads stateText and
                // never the spinner. For any other country, the spinner is hidden and reset, and
                // stateText is shown for free typing, keeping whatever text it already held.
                if (countrySpinner.getSelectedItem().toString().equalsIgnoreCase("United States")) {
                    stateSpinner.setVisibility(View.VISIBLE);
                    stateText.setVisibility(View.GONE);
                    stateSpinner.setSelection(0);
                    stateText.setText(LongIdentityVerification.getStates().get(stateSpinner.getSelectedItem()));
                } else {
                    stateSpinner.setVisibility(View.GONE);
                    stateSpinner.setSelection(0);
                    stateText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Keeps the hidden stateText in step with the chosen state, so the submitted
                // province is the map value for the selected key, not the key itself.
                stateText.setText(LongIdentityVerification.getStates().get(stateSpinner.getSelectedItem()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        permanentCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Mirrors the current-address country logic for the permanent block, writing into
                // permanentStateText, which is what submit reads for the permanent province.
                if (permanentCountrySpinner.getSelectedItem().toString().equalsIgnoreCase("United States")) {
                    permanentStateSpinner.setVisibility(View.VISIBLE);
                    permanentStateText.setVisibility(View.GONE);
                    permanentStateSpinner.setSelection(0);
                    permanentStateText.setText(LongIdentityVerification.getStates().get(permanentStateSpinner.getSelectedItem()));
                } else {
                    permanentStateSpinner.setVisibility(View.GONE);
                    permanentStateSpinner.setSelection(0);
                    permanentStateText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        permanentStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Same key-to-value copy as the current-address state spinner, for the permanent
                // block.
                permanentStateText.setText(LongIdentityVerification.getStates().get(permanentStateSpinner.getSelectedItem()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        diffPermanentCheck = (CheckBox) findViewById(R.id.diffPermanentCheck);
        permanentAddressLabel = (TextView) findViewById(R.id.permanentAddressLabel);
        permanentAddressView = findViewById(R.id.permanentAddressView);

        diffPermanentCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only visibility changes here; the permanent fields keep their contents while
                // hidden, but submit reads them only when this box is checked.
                if (b) {
                    permanentAddressLabel.setVisibility(View.VISIBLE);
                    permanentAddressView.setVisibility(View.VISIBLE);
                } else {
                    permanentAddressLabel.setVisibility(View.GONE);
                    permanentAddressView.setVisibility(View.GONE);
                }
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final CharSequence[] options = { "Take Photo", "Choose from Gallery" };
                AlertDialog.Builder builder = new AlertDialog.Builder(AddressVerificationActivity.this);
                builder.setTitle("Upload Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The choice is matched on the option's label text, so the strings in
                        // options and in these equals checks must stay identical. Without the
                        // CAMERA permission, the camera request goes out with code 3, after a
                        // warning bar when Android says a rationale is due; once granted,
                        // onRequestPermissionsResult opens the camera with code 2. With the
                        // permission already held, the camera opens at once with code 2.
                        if (options[item].equals("Take Photo")) {

                            if (ContextCompat.checkSelfPermission(AddressVerificationActivity.this,
                                    Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {

                                if (ActivityCompat.shouldShowRequestPermissionRationale(AddressVerificationActivity.this,
                                        Manifest.permission.CAMERA)) {
                                    MessageBar.make(AddressVerificationActivity.this, getString(R.string.permission_read_external_id), MessageBar.STYLE_WARNING).show();
                                    ActivityCompat.requestPermissions(AddressVerificationActivity.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            3);
                                } else {
                                    ActivityCompat.requestPermissions(AddressVerificationActivity.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            3);
                                }
                            } else {
                                openCamera(2);
                            }
                        } else if (options[item].equals("Choose from Gallery")) {
                            Intent intent = new Intent(	Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // Gallery picks for the address photo come back to onActivityResult
                            // with code 1.
                            startActivityForResult(intent, 1);
                        }
                    }
                });
                builder.show();
            }
        });

        supportingDocUploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final CharSequence[] options = { "Take Photo", "Choose from Gallery" };
                AlertDialog.Builder builder = new AlertDialog.Builder(AddressVerificationActivity.this);
                builder.setTitle("Upload Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Same camera flow as the address photo, but with codes 6 for the
                        // permission and 5 for the camera.
                        if (options[item].equals("Take Photo")) {
                            if (ContextCompat.checkSelfPermission(AddressVerificationActivity.this,
                                    Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {

                                if (ActivityCompat.shouldShowRequestPermissionRationale(AddressVerificationActivity.this,
                                        Manifest.permission.CAMERA)) {
                                    MessageBar.make(AddressVerificationActivity.this, getString(R.string.permission_read_external_id), MessageBar.STYLE_WARNING).show();
                                    ActivityCompat.requestPermissions(AddressVerificationActivity.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            6);
                                } else {
                                    ActivityCompat.requestPermissions(AddressVerificationActivity.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            6);
                                }
                            } else {
                                openCamera(5);
                            }
                        } else if (options[item].equals("Choose from Gallery")) {
                            Intent intent = new Intent(	Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // Gallery picks for the supporting document come back with code 4.
                            startActivityForResult(intent, 4);
                        }
                    }
                });
                builder.show();
            }


        });

        cedulaReceiptUploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final CharSequence[] options = { "Take Photo", "Choose from Gallery" };
                AlertDialog.Builder builder = new AlertDialog.Builder(AddressVerificationActivity.this);
                builder.setTitle("Upload Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Same camera flow again, with codes 9 for the permission and 8 for the
                        // camera, feeding the receipt uploader.
                        if (options[item].equals("Take Photo")) {
                            if (ContextCompat.checkSelfPermission(AddressVerificationActivity.this,
                                    Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {

                                if (ActivityCompat.shouldShowRequestPermissionRationale(AddressVerificationActivity.this,
                                        Manifest.permission.CAMERA)) {
                                    MessageBar.make(AddressVerificationActivity.this, getString(R.string.permission_read_external_id), MessageBar.STYLE_WARNING).show();
                                    ActivityCompat.requestPermissions(AddressVerificationActivity.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            9);
                                } else {
                                    ActivityCompat.requestPermissions(AddressVerificationActivity.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            9);
                                }
                            } else {
                                openCamera(8);
                            }
                        } else if (options[item].equals("Choose from Gallery")) {
                            Intent intent = new Intent(	Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // Gallery picks for the receipt come back with code 7.
                            startActivityForResult(intent, 7);
                        }
                    }
                });
                builder.show();
            }
        });

        Button submitButton = (Button) findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and stop at the first failure with a message bar,
                // plus a field error for text inputs. The order is: street, city, state, postal
                // code, document type, expiration date, address image, Barangay dry-seal answer,
                // receipt image, own-name answer, then supporting type and image. The permanent
                // block is checked only after the current address has already been written to the
                // verifier.
                Analytics.with(AddressVerificationActivity.this).track("User Clicks Submit Address Verif", null);

                String address = streetText.getText().toString().trim();
                // The trimmed text is tested, so a field holding only spaces counts as empty.
                if (address.isEmpty()) {
                    MessageBar.make(AddressVerificationActivity.this, "Street Address is required", MessageBar.STYLE_ERROR).show();
                    streetText.setError("This field is required");
                    return;
                }

                String city = cityText.getText().toString().trim();
                if (city.isEmpty()) {
                    MessageBar.make(AddressVerificationActivity.this, "City is required", MessageBar.STYLE_ERROR).show();
                    cityText.setError("This field is required");
                    return;
                }

                // For the United States this is the hidden field filled from the state spinner, so
                // it is normally non-empty there.
                String province = stateText.getText().toString().trim();
                if (province.isEmpty()) {
                    MessageBar.make(AddressVerificationActivity.this, "State is required", MessageBar.STYLE_ERROR).show();
                    stateText.setError("This field is required");
                    return;
                }

                String postalCode = postalText.getText().toString().trim();
                if (postalCode.isEmpty()) {
                    MessageBar.make(AddressVerificationActivity.this, "Postal Code is required", MessageBar.STYLE_ERROR).show();
                    postalText.setError("This field is required");
                    return;
                }

                // Compares against the placeholder label inserted at index 0 of the type list.
                if (photoTypeSpinner.getSelectedItem().equals("(select)")) {
                    MessageBar.make(AddressVerificationActivity.this, "Please select a document type", MessageBar.STYLE_ERROR).show();
                    return;
                }

                // A date is required only when "no expiry" is unchecked; checking that box clears
                // the text, so both conditions are needed.
                if (!expirationCheck.isChecked() && TextUtils.isEmpty(expirationText.getText().toString())) {
                    MessageBar.make(AddressVerificationActivity.this, "Please select the expiration date for your document", MessageBar.STYLE_ERROR).show();
                    return;
                }

                // An empty url on this uploader means no address image has finished uploading
                // successfully.
                if (TextUtils.isEmpty(addressPhotoUploader.url)) {
                    MessageBar.make(AddressVerificationActivity.this, "Please upload an image of your address document", MessageBar.STYLE_ERROR).show();
                    return;
                }

                // getCheckedRadioButtonId returns -1 when no button in the group is checked, so
                // the Barangay type cannot pass without a dry-seal answer.
                if (photoTypeSpinner.getSelectedItem().equals("Barangay Clearance / Barangay Certification of Residency") && cedulaDrySealGroup.getCheckedRadioButtonId() == -1) {
                    MessageBar.make(AddressVerificationActivity.this, "Please select an option for your Barangay Certificate dry seal", MessageBar.STYLE_ERROR).show();
                    return;
                }

                // The receipt image is needed only for the Barangay type with the answer "No"; the
                // answer "Yes" adds no image.
                if (photoTypeSpinner.getSelectedItem().equals("Barangay Clearance / Barangay Certification of Residency") && cedulaDrySealGroup.getCheckedRadioButtonId() == R.id.cedulaHasDrySealNo && TextUtils.isEmpty(cedulaReceiptUploader.url)) {
                    MessageBar.make(AddressVerificationActivity.this, "Please upload an image of your Barangay Clearance Receipt", MessageBar.STYLE_ERROR).show();
                    return;
                }

                // The own-name question is required for every document type.
                if (docOwnNameGroup.getCheckedRadioButtonId() == -1) {
                    MessageBar.make(AddressVerificationActivity.this, "Please select an option about the name on your document", MessageBar.STYLE_ERROR).show();
                    return;
                }

                // Only the answer "No" adds requirements: a chosen supporting type and an uploaded
                // supporting image.
                if (docOwnNameGroup.getCheckedRadioButtonId() == R.id.docHasOwnNameNo) {
                    if (supportingDocTypeSpinner.getSelectedItem().equals("(select)")) {
                        MessageBar.make(AddressVerificationActivity.this, "Please select a supporting document type", MessageBar.STYLE_ERROR).show();
                        return;
                    }
                    if (TextUtils.isEmpty(supportingDocUploader.url)) {
                        MessageBar.make(AddressVerificationActivity.this, "Please upload an image of your supporting document", MessageBar.STYLE_ERROR).show();
                        return;
                    }
                }

                // Values are read again from the views instead of reusing the locals above; at
                // this point they are the same trimmed strings. The country is the spinner's map
                // key text.
                addressVerifier.address = streetText.getText().toString().trim();
                addressVerifier.city = cityText.getText().toString().trim();
                addressVerifier.province = stateText.getText().toString().trim();
                addressVerifier.postalCode = postalText.getText().toString().trim();
                addressVerifier.country = countrySpinner.getSelectedItem().toString();

                // The permanent fields get the same checks and messages as the current ones. The
                // locals are reused only for these checks; a failure here returns with the current
                // address already set on the verifier, and the next tap writes it again.
                if (diffPermanentCheck.isChecked()) {
                    address = permanentStreetText.getText().toString().trim();
                    if (address.isEmpty()) {
                        MessageBar.make(AddressVerificationActivity.this, "Street Address is required", MessageBar.STYLE_ERROR).show();
                        permanentStreetText.setError("This field is required");
                        return;
                    }

                    city = permanentCityText.getText().toString().trim();
                    if (city.isEmpty()) {
                        MessageBar.make(AddressVerificationActivity.this, "City is required", MessageBar.STYLE_ERROR).show();
                        permanentCityText.setError("This field is required");
                        return;
                    }

                    province = permanentStateText.getText().toString().trim();
                    if (province.isEmpty()) {
                        MessageBar.make(AddressVerificationActivity.this, "State is required", MessageBar.STYLE_ERROR).show();
                        permanentStateText.setError("This field is required");
                        return;
                    }

                    String permanentPostal = permanentPostalText.getText().toString().trim();
                    if (permanentPostal.isEmpty()) {
                        MessageBar.make(AddressVerificationActivity.this, "Postal Code is required", MessageBar.STYLE_ERROR).show();
                        permanentPostalText.setError("This field is required");
                        return;
                    }

                    // Assigned only after all four permanent checks pass.
                    addressVerifier.permanentAddress = permanentStreetText.getText().toString().trim();
                    addressVerifier.permanentCity = permanentCityText.getText().toString().trim();
                    addressVerifier.permanentProvince = permanentStateText.getText().toString().trim();
                    addressVerifier.permanentPostalCode = permanentPostalText.getText().toString().trim();
                    addressVerifier.permanentCountry = permanentCountrySpinner.getSelectedItem().toString();

                } else {
                    // Unchecked: the permanent fields copy the current address, so the verifier
                    // always receives a full permanent address.
                    addressVerifier.permanentAddress = streetText.getText().toString().trim();
                    addressVerifier.permanentCity = cityText.getText().toString().trim();
                    addressVerifier.permanentProvince = stateText.getText().toString().trim();
                    addressVerifier.permanentPostalCode = postalText.getText().toString().trim();
                    addressVerifier.permanentCountry = countrySpinner.getSelectedItem().toString();
                }

                // With "no expiration" checked, the date field has been cleared and
                // documentExpirationDate is cleared on addressVerifier.
                if (!expirationCheck.isChecked()) {
                    addressVerifier.documentExpirationDate = expirationText.getText().toString();
                } else {
                    addressVerifier.documentExpirationDate = null;
                }

                // Each tap starts from a new empty list. addDocument is called for the address
                // image first, then the receipt, then the supporting document. For example, the
                // Barangay type with dry seal "No" and own name "No" makes three calls in that
                // order, while a document in the user's own name of another type makes one.
                addressVerifier.documentImageUrls = new ArrayList<String>();
                addressVerifier.addDocument(addressPhotoUploader.url);

                if (photoTypeSpinner.getSelectedItem().equals("Barangay Clearance / Barangay Certification of Residency") && cedulaDrySealGroup.getCheckedRadioButtonId() == R.id.cedulaHasDrySealNo) {
                    addressVerifier.addDocument(cedulaReceiptUploader.url);
                }

                if (docOwnNameGroup.getCheckedRadioButtonId() == R.id.docHasOwnNameNo) {
                    addressVerifier.addDocument(supportingDocUploader.url);
                }

                SubmitVerificationTask verify = new SubmitVerificationTask();
                // The argument 0 is never read by doInBackground. THREAD_POOL_EXECUTOR runs the
                // task in parallel rather than queued behind other tasks on AsyncTask's default
                // serial executor.
                verify.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            }
        });

        docOwnNameGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Shows the supporting container only for "No". Switching back to "Yes" hides it,
                // and submit then neither checks nor sends the supporting image, even if one was
                // uploaded.
                supportingDocContainer.setVisibility((i == R.id.docHasOwnNameNo) ? View.VISIBLE : View.GONE);
            }
        });

        photoTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The Barangay type shows the dry-seal question. Any other type hides the
                // question, the radio group and the receipt container; the group's checked answer
                // stays as it was, but submit looks at it only when the Barangay type is selected.
                if (photoTypeSpinner.getSelectedItem().equals("Barangay Clearance / Barangay Certification of Residency")) {
                    cedulaDrySealGroup.setVisibility(View.VISIBLE);
                    cedulaDrySealQuestion.setVisibility(View.VISIBLE);
                } else {
                    cedulaDrySealQuestion.setVisibility(View.GONE);
                    cedulaDrySealGroup.setVisibility(View.GONE);
                    cedulaReceiptContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        cedulaDrySealGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The receipt upload row appears only while "No" is checked for the dry seal.
                if (i == R.id.cedulaHasDrySealNo) {
                    cedulaReceiptContainer.setVisibility(View.VISIBLE);
                } else {
                    cedulaReceiptContainer.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Asks an external camera app to write its image to a file named "image", then the current
     * time in milliseconds, then ".png", under the DCIM folder of external storage. The absolute
     * path is saved in cameraImagePath before launch because the camera result carries no path;
     * onActivityResult uploads that file. Any exception while building or starting the intent is
     * printed, reported and shown as a failure message instead of ending the screen.
     */
    private void openCamera(int requestCode) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String fileDir = Environment.getExternalStorageDirectory() + "/DCIM/";
            String fileName = "image" + (new Date()).getTime() + ".png";
            File file = new File(fileDir, fileName);
            Uri outputFileUri = Uri.fromFile(file);
            cameraImagePath = file.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            // Extra passed to the camera app to request portrait orientation for the capture
            // screen.
            intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
            WalletUtils.reportThrowable(ex);
            MessageBar.make(AddressVerificationActivity.this, "Failed to open camera", MessageBar.STYLE_ERROR).show();
        }
    }

    /**
     * Maps each permission code to its camera code: 3 to 2, 6 to 5 and 9 to 8. An empty
     * grantResults array, as when the request is interrupted, is treated like a denial and shows
     * the camera-permission message. Codes other than these three are ignored here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera(2);
                } else {
                    MessageBar.make(this, getString(R.string.permission_camera), MessageBar.STYLE_ERROR).show();
                }
                return;
            }
            case 6: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera(5);
                } else {
                    MessageBar.make(this, getString(R.string.permission_camera), MessageBar.STYLE_ERROR).show();
                }
                return;
            }
            case 9: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera(8);
                } else {
                    MessageBar.make(this, getString(R.string.permission_camera), MessageBar.STYLE_ERROR).show();
                }
                return;
            }
        }
    }

    /**
     * Rows come from issue_spinner_dropdown_item, whose root must be a TextView, because both
     * recycled and freshly inflated views are cast to it. The closed spinner uses the same layout
     * through the super constructor.
     */
    public final class DropdownAdapter extends ArrayAdapter<String> {
        private List<String> items;
        private Context context;

        public DropdownAdapter(Context context, List<String> items) {
            super(context, R.layout.issue_spinner_dropdown_item, items);
            // The open list takes each row's text from this list by position, so index 0 is the
            // "(select)" placeholder.
            this.items = items;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the spinner offers one, else inflates a new row without a
            // parent.
            TextView view = convertView != null ? (TextView) convertView : (TextView) View.inflate(context, R.layout.issue_spinner_dropdown_item, null);
            view.setText(items.get(position));
            // setSingleLine(false) is posted to the view's queue, so it runs after this method
            // returns, letting a long document name wrap onto several lines in the open list.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setSingleLine(false);
                }
            });

            return view;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; overridePendingTransition right after finish sets the
        // slide-right exit animation. Every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results (1, 4 and 7) need non-null data. They turn the picked content URI into a
        // file path by reading the MediaStore DATA column of the first row. Camera results (2, 5
        // and 8) use cameraImagePath, since the image was written to the file named in
        // EXTRA_OUTPUT. Cancelled results match no branch and change nothing, so an earlier upload
        // stays in place.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            AddressPhotoUploadTask upload = new AddressPhotoUploadTask();
            // The String[] is passed straight through as the Object... varargs array, which is why
            // doInBackground can cast params back to String[].
            upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{picturePath});
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            AddressPhotoUploadTask upload = new AddressPhotoUploadTask();
            upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{cameraImagePath});
        } else if (requestCode == 4 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            SupportingDocUploadTask upload = new SupportingDocUploadTask();
            upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{picturePath});
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            SupportingDocUploadTask upload = new SupportingDocUploadTask();
            upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{cameraImagePath});
        } else if (requestCode == 7 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            CedulaReceiptUploadTask upload = new CedulaReceiptUploadTask();
            upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{picturePath});
        } else if (requestCode == 8 && resultCode == RESULT_OK) {
            CedulaReceiptUploadTask upload = new CedulaReceiptUploadTask();
            upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{cameraImagePath});
        }
    }

    /**
     * A raw AsyncTask. onPreExecute shows a progress dialog on the UI thread, doInBackground calls
     * upload on the address uploader off the UI thread, and onPostExecute, back on the UI thread,
     * dismisses the dialog and reports. The upload result is read as a Boolean.
     */
    final class AddressPhotoUploadTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            String path = ((String[])params)[0];

            return addressPhotoUploader.upload(path, "verification");
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean success = (Boolean) result;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // On success the row shows its uploaded label and the button text becomes "Change";
            // submit separately checks the uploader's url, not this label.
            if (success) {
                uploadedText.setVisibility(View.VISIBLE);
                uploadButton.setText("Change");

                MessageBar.make(AddressVerificationActivity.this, "Upload successful", MessageBar.STYLE_SUCCESS).show();
            } else {
                MessageBar.make(AddressVerificationActivity.this, "Failed to upload", MessageBar.STYLE_ERROR).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AddressVerificationActivity.this, null, "Uploading photo...");
        }
    }

    /**
     * Same three-step flow as the address upload task, but on the receipt uploader and the receipt
     * row's label and button.
     */
    final class CedulaReceiptUploadTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            String path = ((String[])params)[0];

            return cedulaReceiptUploader.upload(path, "verification");
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean success = (Boolean) result;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Success updates only the receipt row, which submit requires just for the Barangay
            // type with dry seal "No".
            if (success) {
                cedulaReceiptUploadedText.setVisibility(View.VISIBLE);
                cedulaReceiptUploadButton.setText("Change");

                MessageBar.make(AddressVerificationActivity.this, "Upload successful", MessageBar.STYLE_SUCCESS).show();
            } else {
                MessageBar.make(AddressVerificationActivity.this, "Failed to upload", MessageBar.STYLE_ERROR).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AddressVerificationActivity.this, null, "Uploading photo...");
        }
    }

    /**
     * Same three-step flow again, on the supporting-document uploader and its row.
     */
    final class SupportingDocUploadTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            String path = ((String[])params)[0];

            return supportingDocUploader.upload(path, "verification");
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean success = (Boolean) result;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Success updates only the supporting row, which submit requires just when the
            // own-name answer is "No".
            if (success) {
                supportingDocUploadedText.setVisibility(View.VISIBLE);
                supportingDocUploadButton.setText("Change");

                MessageBar.make(AddressVerificationActivity.this, "Upload successful", MessageBar.STYLE_SUCCESS).show();
            } else {
                MessageBar.make(AddressVerificationActivity.this, "Failed to upload", MessageBar.STYLE_ERROR).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AddressVerificationActivity.this, null, "Uploading photo...");
        }
    }

    /**
     * Runs the verifier's submit off the UI thread, passing the activity as context. On success it
     * tracks an event, shows a toast and finishes with RESULT_OK so the caller can tell the
     * request went through. Otherwise it shows the verifier's errorMessage when non-empty, else a
     * generic message, and leaves the form open for another try.
     */
    final class SubmitVerificationTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            Boolean success = addressVerifier.submit(AddressVerificationActivity.this);

            return success;
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean success = (Boolean)result;

            if (progressDialog != null) {
                // cancel closes the dialog; no cancel listener is set on it, so this has the same
                // effect as dismiss.
                progressDialog.cancel();
            }

            if (success) {
                Analytics.with(AddressVerificationActivity.this).track("User Successfully Submits Address Verif", null);
                Toast.makeText(getApplicationContext(),
                        "Address Verification Request Submitted", Toast.LENGTH_LONG).show();

                AddressVerificationActivity.this.setResult(RESULT_OK);
                AddressVerificationActivity.this.finish();
            } else {
                // Both null and empty messages fall through to the generic text below.
                if (addressVerifier.errorMessage != null && !addressVerifier.errorMessage.isEmpty()) {
                    MessageBar.make(AddressVerificationActivity.this, addressVerifier.errorMessage , MessageBar.STYLE_ERROR).show();
                } else {
                    MessageBar.make(AddressVerificationActivity.this, "Failed to Submit ID Verification Request", MessageBar.STYLE_ERROR).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AddressVerificationActivity.this, null, "Loading...");
        }
    }
}
