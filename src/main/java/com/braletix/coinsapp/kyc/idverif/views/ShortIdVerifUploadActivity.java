/*
 * Runs the document-upload step of an identity-verification flow. The user picks a document type,
 * enters its number, sets or waives an expiration date, and attaches up to four photos (ID front,
 * ID back and two receipt images), each taken with the camera or chosen from the gallery. onCreate
 * builds the form, fills it from the verification record passed in the intent, then applies any
 * saved instance state, and wires every listener. Each photo slot has its own request codes;
 * onActivityResult routes the result to a background upload task that writes into one of four
 * ImageUploader objects. The next button gathers the uploaders' URLs and the form values into a
 * map for presenter.submit, and the view-contract methods below let the form be driven through
 * presenter.view, as onCreate does when it refills the form.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import com.braletix.asia.coinslibrary.LongIdentityVerification;
import com.braletix.asia.coinslibrary.kyc.service.VerificationClient;
import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.ImageUploader;
import app.ui.BaseActivity;
import wallet.util.WalletUtils;
import com.braletix.coinsapp.kyc.idverif.IdentityVerificationPresenter;
import com.braletix.coinsapp.kyc.idverif.ShortIdVerifContract;
import com.braletix.coinsapp.views.viewtools.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.segment.analytics.Analytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ShortIdVerifUploadActivity extends BaseActivity
        implements ShortIdVerifContract.View {
    private static final String TAG = ShortIdVerifUploadActivity.class.getSimpleName();
    private Spinner idTypeSpinner;
    private ImageUploader frontIdUploader;
    private ImageUploader backIdUploader;
    private ImageUploader receiptFrontUploader;
    private ImageUploader receiptBackUploader;
    private Button nextButton;
    private ProgressBar progressBar;
    private TextView passportNotice;
    private EditText idNumberField;
    /**
     * Absolute path of the file that the most recent camera capture writes to. All four photo
     * slots share it, so only the path of the last capture started is kept. It is saved across
     * recreation so that a camera result can still find its file.
     */
    private String imagePath;
    private ImageView idSampleImage;
    private ImageLoader imageLoader;
    private TextView frontIdLabel;
    private TextView backIdLabel;
    private TextView receiptFrontLabel;
    private TextView receiptBackLabel;
    /**
     * Verification record read from the intent. The form is filled from it, it is passed to the
     * presenter when a date is set and on submit, and it is forwarded when navigating away.
     */
    private ShortIdentityVerification identityVerification;
    private TextView expirationText;
    private TextView selectLabel;
    private View expirationDateView;
    private CheckBox noExpiryCheck;
    private CheckBox licenseExpiredCheck;
    private View licenseReceiptsView;
    private IdentityVerificationPresenter presenter;
    private String idCountry;
    /**
     * Style for success messages, built from 3000 and the turquoise colour; failures use
     * MessageBar.STYLE_ALERT instead.
     */
    private MessageBar.Style snackbarConfig;
    /**
     * Holds the spinner labels in position order; selectIdType scans it to turn a stored type code
     * back into a position.
     */
    private ArrayAdapter<Object> typeAdapter;
    /**
     * A single picker dialog reused for every expiration pick. The expired-license toggles widen
     * or reset its minimum date.
     */
    private DatePickerDialog expirationDatePicker;
    /**
     * Labels offered when the country is not PH. When one is selected or submitted, it is still
     * resolved through getDocumentTypes like any other label.
     */
    private final String[] defaultIdTypes = new String[] {
            "Passport",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_id_verif_upload);

        // Records a screen event with the analytics client under this class's simple name.
        Analytics.with(this).track(ShortIdVerifUploadActivity.class.getSimpleName());

        setToolbarTitle("ID Upload");

        snackbarConfig = new MessageBar.Style(3000, R.color.turquoise);

        idTypeSpinner = (Spinner) findViewById(R.id.idType);
        nextButton = (Button) findViewById(R.id.nextButton);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        passportNotice = (TextView) findViewById(R.id.phPassportNotice);
        idNumberField = (EditText) findViewById(R.id.idNumber);
        idSampleImage = (ImageView) findViewById(R.id.idSampleImage);
        frontIdLabel = (TextView) findViewById(R.id.uploadFrontId);
        backIdLabel = (TextView) findViewById(R.id.uploadBackId);
        receiptFrontLabel = (TextView) findViewById(R.id.uploadReceipt1);
        receiptBackLabel = (TextView) findViewById(R.id.uploadReceipt2);
        expirationText = (TextView) findViewById(R.id.expirationText);
        expirationDateView = findViewById(R.id.expirationDate);
        selectLabel = (TextView) findViewById(R.id.selectLabel);
        noExpiryCheck = (CheckBox) findViewById(R.id.noExpiryCheck);
        licenseExpiredCheck = (CheckBox) findViewById(R.id.licenseExpiredCheck);
        licenseReceiptsView = findViewById(R.id.licenseReceipts);

        // With no movement method and no key listener the expiration text cannot be typed into, so
        // its value comes only from the date picker or from code.
        expirationText.setMovementMethod(null);
        expirationText.setKeyListener(null);

        imageLoader = new ImageLoader(this);
        // One uploader per photo slot. Their url fields are what the next button submits and what
        // onSaveInstanceState keeps.
        frontIdUploader = new ImageUploader();
        backIdUploader = new ImageUploader();
        receiptFrontUploader = new ImageUploader();
        receiptBackUploader = new ImageUploader();

        // The record extra is read here and the rest of onCreate reads its fields directly, so the
        // launching screen must supply it.
        if(getIntent() != null) {
            identityVerification = (ShortIdentityVerification) getIntent()
                    .getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
        }

        // The address field is compared against "PH" to choose the label list below and to decide
        // whether the passport notice is shown.
        idCountry = identityVerification.address;

        // The notice is shown with the date substring in bold; start and end locate that substring
        // inside the notice text.
        String notice = getString(R.string.ph_passport_notice);
        String expiryDate = getString(R.string.ph_passport_notice_date);

        // If the date string does not occur in the notice, indexOf gives -1 and setSpan throws.
        // The catch below logs and reports that, and the notice is then shown without any bold
        // part.
        int start = notice.indexOf(expiryDate);
        int end = start + expiryDate.length();

        SpannableString spannable = new SpannableString(notice);
        StyleSpan boldFont = new StyleSpan(Typeface.BOLD);

        try {
            spannable.setSpan(boldFont, start, end, 0);
        } catch (Exception e) {
            // Logs both strings so that a failed span can be matched to the texts involved.
            Crashlytics.log(
                    Log.DEBUG,
                    "stylePartialText()", "entireText: " + notice + "; partial: " + expiryDate);
            WalletUtils.reportThrowable(e);
        }

        passportNotice.setText(spannable);

        // Slot 0 is reserved for the placeholder, so both branches size the array one larger and
        // fill it from index 1. For the one-label default list the result is [(select), Passport].
        String[] idTypes = null;
        if(!idCountry.equals("PH")) {
            idTypes = new String[defaultIdTypes.length + 1];
            int index = 1;
            for (String id : defaultIdTypes) {
                idTypes[index] = id;
                index++;
            }
        }
        else {
            // In PH the labels are the keys of the document-type map, in that map's iteration
            // order. keySet() is read twice, once to size the array and once to fill it.
            idTypes = new String[LongIdentityVerification.getDocumentTypes().keySet().size() + 1];
            int index = 1;
            for (String text: LongIdentityVerification.getDocumentTypes().keySet()) {
                idTypes[index] = text;
                index++;
            }
        }

        // The placeholder is what an untouched spinner shows. At submit it is resolved through the
        // map like any other label, and a label that yields no type stops the submit.
        idTypes[0] = "(select)";

        typeAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, idTypes);
        idTypeSpinner.setAdapter(typeAdapter);

        // c is read only to seed the picker with the current year and month and the next day of
        // the month.
        final Calendar c = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener onDateSetListener =
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // presenter is assigned further down in onCreate. This callback runs only
                        // when the user picks a date, by which time the field is set. monthOfYear
                        // is zero-based, as the picker reports it, and is passed on unchanged.
                        presenter.setExpirationDate(year, monthOfYear, dayOfMonth, identityVerification);
                        // Once a date is chosen, the select prompt is hidden.
                        selectLabel.setVisibility(View.GONE);
                    }
                };

        expirationDatePicker = new DatePickerDialog(
                this, onDateSetListener, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + 1
        );
        // 86,400,000 ms is 24 hours, so the earliest selectable moment is one day before now.
        // Checking the expired-license box moves this minimum back two years.
        expirationDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 86400000);

        expirationDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shared picker, which keeps whatever minimum date the license toggles
                // last set.
                expirationDatePicker.show();
            }
        });

        idTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Resolves the visible label to a type code on every selection. A label with no
                // entry in the map only resets the sample image to the generic icon; checkboxes,
                // the back label and the notice are left as they were.
                String docType = LongIdentityVerification.getDocumentTypes()
                        .get(idTypeSpinner.getSelectedItem().toString());

                if(docType == null) {
                    idSampleImage.setImageResource(R.drawable.icon_id);
                } else {
                    // For a license, the no-expiry option is cleared and hidden and the
                    // expired-license option is shown. Other types hide and clear the expired
                    // option and show no-expiry. Each hidden box is cleared so that a value the
                    // user can no longer see does not stay set.
                    if(docType.equals("drivers_license")) {
                        licenseExpiredCheck.setVisibility(View.VISIBLE);
                        noExpiryCheck.setChecked(false);
                        noExpiryCheck.setVisibility(View.GONE);
                        // setNoExpiry(true) unchecks the no-expiry box, so this repeats the
                        // setChecked(false) two lines up through the contract method.
                        setNoExpiry(true);
                    } else {
                        licenseExpiredCheck.setVisibility(View.GONE);
                        licenseExpiredCheck.setChecked(false);
                        noExpiryCheck.setVisibility(View.VISIBLE);
                    }

                    // Only types listed in documentTypes get a back-side upload. Hiding the label
                    // for other types does not clear backIdUploader, and its URL is still
                    // submitted when non-empty.
                    if(Arrays.asList(LongIdentityVerification.documentTypes).contains(docType)) {
                        backIdLabel.setVisibility(View.VISIBLE);
                    } else {
                        backIdLabel.setVisibility(View.GONE);
                    }

                    // Loads the sample image for the selected type by URL, passing the generic ID
                    // icon as the default drawable.
                    imageLoader.load(ShortIdentityVerification.getSampleImageUrl(
                            LongIdentityVerification.getDocumentTypes()
                                            .get(idTypeSpinner.getSelectedItem().toString())),
                            idSampleImage, R.drawable.icon_id);

                    // The passport notice appears only when the country is PH and the label equals
                    // passport, ignoring case.
                    if(idCountry.equalsIgnoreCase("PH") && idTypeSpinner.getSelectedItem()
                            .toString().equalsIgnoreCase("passport")) {
                        passportNotice.setVisibility(View.VISIBLE);
                    } else {
                        passportNotice.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Created after the spinner and picker are configured but before the refill below. The
        // refill goes through presenter.view and sets presenter flags directly.
        presenter = new IdentityVerificationPresenter(this, new VerificationClient(this));

        // Fill the form from the previously stored verification data
        if (identityVerification.documentType != null) {
            // selectIdType maps the stored type code back to a spinner position.
            presenter.view.selectIdType(identityVerification.documentType);
            if (identityVerification.documentType.equals("drivers_license")) {
                // For a stored license, the expired flag is inferred from the image count. Without
                // a back side, three URLs (front plus two receipts) mark it expired; with a back
                // side, it takes four. Any other count leaves the presenter's flag as it was.
                if (!IdentityVerificationPresenter.hasBackImage("drivers_license")
                        && identityVerification.imageUrls.size() == 3) {
                    presenter.licenseExpired = true;
                } else if (IdentityVerificationPresenter.hasBackImage("drivers_license")
                        && identityVerification.imageUrls.size() == 4) {
                    presenter.licenseExpired = true;
                }
            }
        }
        // These calls run before the checkbox listeners are attached further down, so changing the
        // boxes here reaches no listener. setLicenseExpired passes the flag to the presenter
        // itself, and the branches that follow set the expiration flag and visibility explicitly.
        presenter.view.setLicenseExpired(presenter.licenseExpired);
        // setNoExpiry unchecks the no-expiry box when a date is available and checks it when none
        // is.
        presenter.view.setNoExpiry(identityVerification.isDocumentExpirationDateAvailable);
        if (identityVerification.isDocumentExpirationDateAvailable) {
            presenter.expirationDateAvailable = true;
            // The stored date held in birthDate is shown formatted as MMM d, yyyy.
            presenter.view.setExpirationText(IdentityVerificationPresenter.formatDate(
                    identityVerification.birthDate, "MMM d, yyyy"));
            presenter.view.setExpirationVisible(true);
        } else {
            presenter.expirationDateAvailable = false;
            presenter.view.setExpirationVisible(false);
        }
        // Puts the stored document number into the ID number field.
        presenter.view.setIdNumber(identityVerification.documentValue);
        // URLs are positional. Index 0 is always the front. When the type has a back side, index 1
        // is the back and indexes 2 and 3 are the receipts; without one, indexes 1 and 2 are the
        // receipts. For example, three URLs for a type with no back side go to the front, receipt
        // front and receipt back. Empty entries are skipped, so those slots keep their unstyled
        // labels.
        if (identityVerification.imageUrls != null && identityVerification.imageUrls.size() > 0) {
            if (!TextUtils.isEmpty(identityVerification.imageUrls.get(0))) {
                presenter.view.showFrontIdImage(identityVerification.imageUrls.get(0));
            }
            if (identityVerification.imageUrls.size() > 1
                    && !TextUtils.isEmpty(identityVerification.imageUrls.get(1))) {
                if (identityVerification.documentType != null
                        && IdentityVerificationPresenter.hasBackImage(identityVerification.documentType)) {
                    presenter.view.showBackIdImage(identityVerification.imageUrls.get(1));
                } else {
                    presenter.view.showReceiptFrontImage(identityVerification.imageUrls.get(1));
                }
            }
            if (identityVerification.imageUrls.size() > 2
                    && !TextUtils.isEmpty(identityVerification.imageUrls.get(2))) {
                if (identityVerification.documentType != null
                        && IdentityVerificationPresenter.hasBackImage(identityVerification.documentType)) {
                    presenter.view.showReceiptFrontImage(identityVerification.imageUrls.get(2));
                } else {
                    presenter.view.showReceiptBackImage(identityVerification.imageUrls.get(2));
                }
            }
            // A fourth URL is used only when the type has a back side; without one, indexes 0 to 2
            // already cover every slot.
            if (identityVerification.imageUrls.size() > 3
                    && !TextUtils.isEmpty(identityVerification.imageUrls.get(3))
                    && identityVerification.documentType != null
                    && IdentityVerificationPresenter.hasBackImage(identityVerification.documentType)) {
                presenter.view.showReceiptBackImage(identityVerification.imageUrls.get(3));
            }
        }

        // Every photo label opens the same two-option dialog; the four handlers differ only in
        // their slot and request codes. The front slot uses 5 for the camera permission, 2 for a
        // capture and 1 for a gallery pick, and onActivityResult maps codes 1 and 2 back to this
        // slot.
        frontIdLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CharSequence[] options = { "Take Photo", "Choose from Gallery" };

                AlertDialog.Builder builder = new AlertDialog.Builder(ShortIdVerifUploadActivity.this);

                builder.setTitle("Upload Photo");

                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // The choice is matched by its label text, so the strings here must stay
                        // identical to those in options.
                        if (options[item].equals("Take Photo")) {
                            // Permission request code for this slot. On this path no capture is
                            // started; only the permission is requested.
                            int REQ_CAMERA = 5;
                            if (ContextCompat.checkSelfPermission(ShortIdVerifUploadActivity.this,
                                    Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {

                                // When a rationale is due, an info message is shown before the
                                // request; otherwise the request is made at once. Both branches
                                // request the same camera permission with the same code.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(
                                        ShortIdVerifUploadActivity.this,
                                        Manifest.permission.CAMERA)) {
                                    MessageBar.makeText(ShortIdVerifUploadActivity.this,
                                            getString(R.string.permission_read_external_id),
                                            MessageBar.STYLE_INFO).show();

                                    ActivityCompat.requestPermissions(
                                            ShortIdVerifUploadActivity.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            REQ_CAMERA);
                                } else {
                                    ActivityCompat.requestPermissions(
                                            ShortIdVerifUploadActivity.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            REQ_CAMERA);
                                }
                            } else {
                                try {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The capture target is a new file in DCIM under external
                                    // storage. Its name uses the current epoch milliseconds, so
                                    // successive captures get distinct names.
                                    File image = new File(Environment.getExternalStorageDirectory()
                                            +"/DCIM/", "image" + new Date().getTime() + ".png");

                                    Uri uriSavedImage;
                                    // Below Android N a file URI is passed directly. From N on,
                                    // handing a file URI to another app throws
                                    // FileUriExposedException, so a content URI from FileProvider
                                    // with the app's authority is used instead.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        uriSavedImage = Uri.fromFile(image);
                                    } else {
                                        uriSavedImage = FileProvider.getUriForFile(ShortIdVerifUploadActivity.this,
                                                "asia.coins.mobile.provider", image);
                                    }

                                    // The path is stored before launching because the camera
                                    // writes to the EXTRA_OUTPUT location and its result does not
                                    // carry this path. onActivityResult reads imagePath for code
                                    // 2.
                                    imagePath = image.getAbsolutePath();
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                                    intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    startActivityForResult(intent, 2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    WalletUtils.reportThrowable(e);
                                    MessageBar.makeText(ShortIdVerifUploadActivity.this,
                                            "Failed to open camera", MessageBar.STYLE_ALERT).show();
                                }
                            }
                        } else if (options[item].equals("Choose from Gallery")) {
                            // A gallery pick returns a content URI, which onActivityResult
                            // resolves to a file path.
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 1);
                        }
                    }
                });

                builder.show();

            }
        });

        // Back side: camera permission code 6, capture 3, gallery pick 4. Unlike the front
        // handler, an outer try also covers the permission checks and reports any failure there
        // with the same message.
        backIdLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CharSequence[] options = { "Take Photo", "Choose from Gallery" };

                AlertDialog.Builder builder = new AlertDialog.Builder(ShortIdVerifUploadActivity.this);

                builder.setTitle("Upload Photo");

                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        if (options[item].equals("Take Photo")) {
                            try {
                                int REQ_CAMERA = 6;
                                if (ContextCompat.checkSelfPermission(ShortIdVerifUploadActivity.this,
                                        Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                                            ShortIdVerifUploadActivity.this,
                                            Manifest.permission.CAMERA)) {
                                        MessageBar.makeText(ShortIdVerifUploadActivity.this,
                                                getString(R.string.permission_read_external_id),
                                                MessageBar.STYLE_INFO).show();

                                        ActivityCompat.requestPermissions(
                                                ShortIdVerifUploadActivity.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                REQ_CAMERA);
                                    } else {
                                        ActivityCompat.requestPermissions(
                                                ShortIdVerifUploadActivity.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                REQ_CAMERA);
                                    }
                                } else {
                                    try {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        File image = new File(Environment.getExternalStorageDirectory()
                                                + "/DCIM/", "image" + new Date().getTime() + ".png");

                                        Uri uriSavedImage;
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            uriSavedImage = Uri.fromFile(image);
                                        } else {
                                            uriSavedImage = FileProvider.getUriForFile(ShortIdVerifUploadActivity.this,
                                                    "asia.coins.mobile.provider", image);
                                        }

                                        // Overwrites the shared path, so if captures for two slots
                                        // are started in turn, only the file of the later one is
                                        // known when its result arrives.
                                        imagePath = image.getAbsolutePath();
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                                        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        startActivityForResult(intent, 3);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        WalletUtils.reportThrowable(e);
                                        MessageBar.makeText(ShortIdVerifUploadActivity.this, "Failed to open camera", MessageBar.STYLE_ALERT).show();
                                    }
                                }

                            } catch (Exception e) {
                                WalletUtils.reportThrowable(e);
                                MessageBar.makeText(ShortIdVerifUploadActivity.this,
                                        "Failed to open camera", MessageBar.STYLE_ALERT).show();
                            }
                        } else if (options[item].equals("Choose from Gallery")) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 4);
                        }
                    }
                });

                builder.show();
            }
        });

        // Receipt front: camera permission code 11, capture 7, gallery pick 8, with the same
        // dialog and error handling as the back slot.
        receiptFrontLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] options = { "Take Photo", "Choose from Gallery" };

                AlertDialog.Builder builder = new AlertDialog.Builder(ShortIdVerifUploadActivity.this);

                builder.setTitle("Upload Photo");

                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (options[item].equals("Take Photo")) {
                            try {
                                int REQ_CAMERA = 11;
                                if (ContextCompat.checkSelfPermission(ShortIdVerifUploadActivity.this,
                                        Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                                            ShortIdVerifUploadActivity.this,
                                            Manifest.permission.CAMERA)) {
                                        MessageBar.makeText(ShortIdVerifUploadActivity.this,
                                                getString(R.string.permission_read_external_id),
                                                MessageBar.STYLE_INFO).show();

                                        ActivityCompat.requestPermissions(
                                                ShortIdVerifUploadActivity.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                REQ_CAMERA);
                                    } else {
                                        ActivityCompat.requestPermissions(
                                                ShortIdVerifUploadActivity.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                REQ_CAMERA);
                                    }
                                } else {
                                    try {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        File image = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".png");

                                        Uri uriSavedImage;
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            uriSavedImage = Uri.fromFile(image);
                                        } else {
                                            uriSavedImage = FileProvider.getUriForFile(ShortIdVerifUploadActivity.this,
                                                    "asia.coins.mobile.provider", image);
                                        }

                                        imagePath = image.getAbsolutePath();
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                                        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        startActivityForResult(intent, 7);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        WalletUtils.reportThrowable(e);
                                        MessageBar.makeText(ShortIdVerifUploadActivity.this,
                                                "Failed to open camera", MessageBar.STYLE_ALERT).show();
                                    }
                                }

                            } catch (Exception e) {
                                WalletUtils.reportThrowable(e);
                                MessageBar.makeText(ShortIdVerifUploadActivity.this,
                                        "Failed to open camera", MessageBar.STYLE_ALERT).show();
                            }
                        } else if (options[item].equals("Choose from Gallery")) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 8);
                        }
                    }
                });
                builder.show();
            }
        });

        // Receipt back: camera permission code 12, capture 9, gallery pick 10, with the same
        // dialog and error handling as the other slots.
        receiptBackLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] options = { "Take Photo", "Choose from Gallery" };

                AlertDialog.Builder builder = new AlertDialog.Builder(ShortIdVerifUploadActivity.this);


                builder.setTitle("Upload Photo");

                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (options[item].equals("Take Photo")) {
                            try {
                                int REQ_CAMERA = 12;
                                if (ContextCompat.checkSelfPermission(ShortIdVerifUploadActivity.this,
                                        Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                                            ShortIdVerifUploadActivity.this,
                                            Manifest.permission.CAMERA)) {
                                        MessageBar.makeText(ShortIdVerifUploadActivity.this,
                                                getString(R.string.permission_read_external_id),
                                                MessageBar.STYLE_INFO).show();

                                        ActivityCompat.requestPermissions(
                                                ShortIdVerifUploadActivity.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                REQ_CAMERA);
                                    } else {
                                        ActivityCompat.requestPermissions(
                                                ShortIdVerifUploadActivity.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                REQ_CAMERA);
                                    }
                                } else {
                                    try {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        File image = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".png");

                                        Uri uriSavedImage;
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            uriSavedImage = Uri.fromFile(image);
                                        } else {
                                            uriSavedImage = FileProvider.getUriForFile(ShortIdVerifUploadActivity.this,
                                                    "asia.coins.mobile.provider", image);
                                        }

                                        imagePath = image.getAbsolutePath();
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                                        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        startActivityForResult(intent, 9);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        WalletUtils.reportThrowable(e);
                                        MessageBar.makeText(ShortIdVerifUploadActivity.this,
                                                "Failed to open camera", MessageBar.STYLE_ALERT).show();
                                    }
                                }

                            } catch (Exception e) {
                                WalletUtils.reportThrowable(e);
                                MessageBar.makeText(ShortIdVerifUploadActivity.this,
                                        "Failed to open camera", MessageBar.STYLE_ALERT).show();
                            }
                        } else if (options[item].equals("Choose from Gallery")) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 10);
                        }
                    }
                });
                builder.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collects the form into the field map given to the presenter. Only the document
                // type is checked here; the number and image URLs are passed on as they are.
                Map<String, String> data = new HashMap<>();
                String idType = LongIdentityVerification.getDocumentTypes()
                        .get(idTypeSpinner.getSelectedItem().toString());

                // isEmpty is true for both a missing map entry and an empty code, so any label
                // that does not resolve to a non-empty type stops here with a prompt.
                if(TextUtils.isEmpty(idType)) {
                    showToast("Please select an ID type");
                    return;
                }

                data.put("document_type",
                        idType);
                data.put("document_value", idNumberField.getText().toString());

                // Image URLs are added only when set, so the map has no key for a slot that was
                // never uploaded or restored.
                if(!TextUtils.isEmpty(frontIdUploader.url)) {
                    data.put("front_id_url", frontIdUploader.url);
                }
                if(!TextUtils.isEmpty(backIdUploader.url)) {
                    data.put("back_id_url", backIdUploader.url);
                }

                // Receipt URLs are sent only for licenses; for any other type, receipt uploads are
                // left out of the map even if present.
                if (idType.equals("drivers_license")) {
                    if(!TextUtils.isEmpty(receiptFrontUploader.url)) {
                        data.put("receipt1_url", receiptFrontUploader.url);
                    }
                    if(!TextUtils.isEmpty(receiptBackUploader.url)) {
                        data.put("receipt2_url", receiptBackUploader.url);
                    }
                }

                presenter.submit(data, identityVerification);
            }
        });

        // Registered after the refill above, so only later changes reach the presenter. Checked
        // means the document has no expiration, so availability is the inverse, and the date area
        // is hidden and its text cleared while the box is checked.
        noExpiryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean isAvailable = !isChecked;
                presenter.expirationDateAvailable = isAvailable;
                presenter.view.setExpirationVisible(isAvailable);
            }
        });

        licenseExpiredCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reacts to later toggles the same way setLicenseExpired does. An expired license
                // can carry a past expiration date, so the picker's minimum moves back. Unchecking
                // restores the one-day-back minimum and clears the shown date.
                presenter.onLicenseExpiredChanged(isChecked);
                if(isChecked) {
                    Calendar c = Calendar.getInstance();
                    // Two years before the current moment; earlier dates stay unselectable even
                    // for an expired license.
                    c.add(Calendar.YEAR, -2);
                    expirationDatePicker.getDatePicker().setMinDate(c.getTimeInMillis());
                } else {
                    expirationDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 86400000);
                    expirationText.setText("");
                }
            }
        });

        // Saved state is applied last, so URLs and the date from before recreation replace those
        // taken from the intent's record.
        if(savedInstanceState != null) {
            imagePath = savedInstanceState.getString("IMG_PATH");
            if (!TextUtils.isEmpty(savedInstanceState.getString("UPLOADER"))) {
                showFrontIdImage(savedInstanceState.getString("UPLOADER"));
            }
            if (!TextUtils.isEmpty(savedInstanceState.getString("UPLOADER_BACK"))) {
                showBackIdImage(savedInstanceState.getString("UPLOADER_BACK"));
            }
            if(!TextUtils.isEmpty(savedInstanceState.getString("UPLOADER_RECEIPT_FRONT"))) {
                showReceiptFrontImage(savedInstanceState.getString("UPLOADER_RECEIPT_FRONT"));
            }
            if(!TextUtils.isEmpty(savedInstanceState.getString("UPLOADER_RECEIPT_BACK"))) {
                showReceiptBackImage(savedInstanceState.getString("UPLOADER_RECEIPT_BACK"));
            }
            // The date was saved as yyyy-MM-dd with a one-based month. Subtracting one gives the
            // zero-based month that the picker callback also passes; for example, a saved month of
            // 03 becomes 2. Only a value that splits into exactly three parts is restored.
            if(!TextUtils.isEmpty(savedInstanceState.getString("ID_VERIF_DATE"))) {
                String[] ymd = savedInstanceState.getString("ID_VERIF_DATE").split("-");
                if(ymd != null && ymd.length == 3) {
                    presenter.setExpirationDate(Integer.parseInt(ymd[0]),
                            Integer.parseInt(ymd[1]) - 1,
                            Integer.parseInt(ymd[2]),
                            identityVerification);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        switch (item.getItemId()) {
            case android.R.id.home:
                navigateToIncomeScreen();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    @Override
    public void setLoading(boolean show) {
        nextButton.setEnabled(!show);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showToast(String message) {
        MessageBar.makeText(this, message, MessageBar.STYLE_ALERT).show();
    }

    @Override
    public void navigateToCheckList(ShortIdentityVerification identity) {
        Analytics.with(this).track("Revised ID_User Uploads ID",
                null);
        Intent intent = new Intent(this, ShortIdCheckListActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("EXTRA_IDENTITY_VERIFICATION",
                identity);
        startActivity(intent);
    }

    @Override
    public void setExpirationText(String date) {
        expirationText.setText(date);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("IMG_PATH", imagePath);
        outState.putString("UPLOADER", frontIdUploader.url);
        outState.putString("UPLOADER_BACK", backIdUploader.url);
        outState.putString("UPLOADER_RECEIPT_FRONT", receiptFrontUploader.url);
        outState.putString("UPLOADER_RECEIPT_BACK", receiptBackUploader.url);
        if(identityVerification.birthDate != null) {
            outState.putString("ID_VERIF_DATE",
                    new SimpleDateFormat("yyyy-MM-dd").format(identityVerification.birthDate));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // The DATA column holds the file-system path of the picked image, which the uploader
            // takes instead of the URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(
                    selectedImage, filePathColumn, null, null, null);
            // A missing cursor, an empty result or an absent DATA column aborts with a failure
            // message; the cursor is closed on every path.
            if (cursor == null || !cursor.moveToFirst()
                    || cursor.getColumnIndex(filePathColumn[0]) < 0) {
                if (cursor != null) {
                    cursor.close();
                }
                showToast("Failed to upload");
                return;
            }

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            // THREAD_POOL_EXECUTOR lets uploads for different slots run in parallel instead of
            // queueing on AsyncTask's default serial executor.
            new FrontIdUploadTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    picturePath);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Camera results carry no path, so the shared imagePath from the last capture launch
            // is uploaded.
            new FrontIdUploadTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    imagePath);
        } else if (requestCode == 4 && resultCode == RESULT_OK && null != data) {
            // Same gallery resolution as for the front slot, feeding the back-side upload task.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            if (cursor == null || !cursor.moveToFirst()
                    || cursor.getColumnIndex(filePathColumn[0]) < 0) {
                if (cursor != null) {
                    cursor.close();
                }
                showToast("Failed to upload");
                return;
            }

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            new BackIdUploadTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    picturePath);
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            new BackIdUploadTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    imagePath);
        } else if (requestCode == 8 && resultCode == RESULT_OK && null != data) {
            // Same gallery resolution, feeding the receipt-front upload task.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            if (cursor == null || !cursor.moveToFirst()
                    || cursor.getColumnIndex(filePathColumn[0]) < 0) {
                if (cursor != null) {
                    cursor.close();
                }
                showToast("Failed to upload");
                return;
            }

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            new ReceiptFrontUploadTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    picturePath);
        } else if (requestCode == 7 && resultCode == RESULT_OK) {
            new ReceiptFrontUploadTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    imagePath);
        } else if (requestCode == 10 && resultCode == RESULT_OK && null != data) {
            // Same gallery resolution, feeding the receipt-back upload task.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            if (cursor == null || !cursor.moveToFirst()
                    || cursor.getColumnIndex(filePathColumn[0]) < 0) {
                if (cursor != null) {
                    cursor.close();
                }
                showToast("Failed to upload");
                return;
            }

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            new ReceiptBackUploadTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    picturePath);
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            new ReceiptBackUploadTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    imagePath);
        } else if(requestCode == 1 && resultCode == RESULT_OK) {
            // Reached only by a successful front-slot gallery result that arrives without data; it
            // ends this activity with RESULT_OK.
            setResult(RESULT_OK, null);
            finish();
        }
    }

    @Override
    public void setNoExpiry(boolean noExpiry) {
        noExpiryCheck.setChecked(!noExpiry);
    }

    @Override
    public void setExpirationVisible(boolean isVisible) {
        expirationText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        expirationDateView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if(!isVisible) {
            expirationText.setText("");
        }
    }

    @Override
    public void showExpirationError(String message) {
        expirationText.setError(message);
    }

    @Override
    public void setLicenseExpired(boolean checked) {
        licenseExpiredCheck.setChecked(checked);
        presenter.onLicenseExpiredChanged(checked);
        if(checked) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, -2);
            expirationDatePicker.getDatePicker().setMinDate(c.getTimeInMillis());
        } else {
            expirationDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 86400000);
            expirationText.setText("");
        }
    }

    @Override
    public void showDialogMessage(String message) {
        MessageBar.makeText(this, message, MessageBar.STYLE_ALERT).show();
    }


    @Override
    public void setIdNumberError(String message) {
        idNumberField.setError(message);
    }

    @Override
    public void setIdNumber(String idNumber) {
        // Fills the ID number field with the given text.
        idNumberField.setText(idNumber);
    }

    @Override
    public void setLicenseReceiptsVisible(boolean isVisible) {
        licenseReceiptsView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        navigateToIncomeScreen();
    }

    /**
     * Picks the income screen by employmentStatus: employed, self_employed, or anything else for
     * the unemployed/other screen. CLEAR_TOP brings an existing instance of that screen forward
     * and drops the activities above it. The PIN and the record go with it, and this activity
     * finishes.
     */
    private void navigateToIncomeScreen() {
        Intent intent;
        if(identityVerification.employmentStatus.equals("employed")) {
            intent = new Intent(this, ShortIdVerifIncomeEmployedActivity.class);
        } else if(identityVerification.employmentStatus.equals("self_employed")) {
            intent = new Intent(this, ShortIdVerifIncomeSelfEmployedActivity.class);
        } else {
            intent = new Intent(this, ShortIdVerifIncomeUnemployedOtherActivity.class);
        }

        intent.putExtra("pin",
                AppSession.getInstance().pin);
        intent.putExtra("EXTRA_IDENTITY_VERIFICATION",
                identityVerification);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void clearErrors() {
        idNumberField.setError(null);
        expirationText.setError(null);
    }

    @Override
    public void showFrontIdImage(String url) {
        frontIdUploader.url = url;
        frontIdLabel.setVisibility(View.VISIBLE);
        frontIdLabel.setText("Change Front ID Image");
        styleUploadedButton(frontIdLabel);
    }

    @Override
    public void showBackIdImage(String url) {
        backIdUploader.url = url;
        backIdLabel.setVisibility(View.VISIBLE);
        backIdLabel.setText("Change Back ID Image");
        styleUploadedButton(backIdLabel);
    }

    @Override
    public void showReceiptFrontImage(String url) {
        receiptFrontUploader.url = url;
        receiptFrontLabel.setVisibility(View.VISIBLE);
        receiptFrontLabel.setText("Change Renewal Receipt Front Image");
        styleUploadedButton(receiptFrontLabel);
    }

    /**
     * Shared look for a slot that holds an image: sky-blue text and a sky-blue border.
     */
    private void styleUploadedButton(TextView textView) {
        textView.setTextColor(
                ContextCompat.getColor(this, R.color.dark_sky_blue));
        textView.setBackgroundResource(
                R.drawable.border_dark_sky_blue);
    }

    @Override
    public void showReceiptBackImage(String url) {
        receiptBackUploader.url = url;
        receiptBackLabel.setVisibility(View.VISIBLE);
        receiptBackLabel.setText("Change Renewal Receipt Back Image");
        styleUploadedButton(receiptBackLabel);
    }

    @Override
    public void selectIdType(String idType) {
        for(int i = 0; i < typeAdapter.getCount(); i++) {
            if(idType.equals(
                    LongIdentityVerification.getDocumentTypes().get(typeAdapter.getItem(i)))) {
                idTypeSpinner.setSelection(i);
            }
        }
    }

    /**
     * Uploads one image file for the front slot off the main thread. onPreExecute shows a modal
     * progress dialog, doInBackground hands the path and "verification" to frontIdUploader, and
     * onPostExecute restyles the label or reports the failure.
     */
    final class FrontIdUploadTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            return frontIdUploader.upload(params[0], "verification");
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog
                    .show(ShortIdVerifUploadActivity.this, null, "Uploading photo...");
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Dismisses the dialog only when it is showing and the activity is not finishing.
            if(progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
            // success is a Boolean that is unboxed here. The label text and style match
            // showFrontIdImage, so a restored slot and a freshly uploaded one look the same.
            if (success) {
                frontIdLabel.setVisibility(View.VISIBLE);
                frontIdLabel.setText("Change Front ID Image");
                styleUploadedButton(frontIdLabel);
                MessageBar.makeText(ShortIdVerifUploadActivity.this,
                        "Upload successful", snackbarConfig).show();
            } else {
                MessageBar.makeText(ShortIdVerifUploadActivity.this,
                        "Failed to upload", MessageBar.STYLE_ALERT).show();
            }
        }

    }

    /**
     * Same flow for the back slot, using backIdUploader. Here the dialog is dismissed whenever it
     * exists, without checking whether it is showing or whether the activity is finishing.
     */
    final class BackIdUploadTask extends AsyncTask<String, Void, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            return backIdUploader.upload(params[0], "verification");
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog
                    .show(ShortIdVerifUploadActivity.this, null, "Uploading photo...");
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (success) {
                backIdLabel.setVisibility(View.VISIBLE);
                backIdLabel.setText("Change Back ID Image");
                styleUploadedButton(backIdLabel);
                MessageBar.makeText(ShortIdVerifUploadActivity.this, "Upload successful",
                        snackbarConfig).show();
            } else {
                MessageBar.makeText(ShortIdVerifUploadActivity.this,
                        "Failed to upload", MessageBar.STYLE_ALERT).show();
            }
        }
    }

    /**
     * Same flow for the first receipt slot, using receiptFrontUploader, with the same dismissal
     * checks as the front task.
     */
    final class ReceiptFrontUploadTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            return receiptFrontUploader.upload(params[0], "verification");
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(
                    ShortIdVerifUploadActivity.this, null, "Uploading photo...");
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
            if (success) {
                receiptFrontLabel.setVisibility(View.VISIBLE);
                receiptFrontLabel.setText("Change Renewal Receipt Front Image");
                styleUploadedButton(receiptFrontLabel);
                MessageBar.makeText(ShortIdVerifUploadActivity.this, "Upload successful", snackbarConfig).show();
            } else {
                MessageBar.makeText(ShortIdVerifUploadActivity.this, "Failed to upload", MessageBar.STYLE_ALERT).show();
            }
        }
    }

    /**
     * Same flow for the second receipt slot, using receiptBackUploader. As in the back task, the
     * dialog is dismissed whenever it exists.
     */
    final class ReceiptBackUploadTask extends AsyncTask<String, Void, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            return receiptBackUploader.upload(params[0], "verification");
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(
                    ShortIdVerifUploadActivity.this, null, "Uploading photo...");
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (success) {
                receiptBackLabel.setVisibility(View.VISIBLE);
                receiptBackLabel.setText("Change Renewal Receipt Back Image");
                styleUploadedButton(receiptBackLabel);
                MessageBar.makeText(ShortIdVerifUploadActivity.this, "Upload successful", snackbarConfig).show();
            } else {
                MessageBar.makeText(ShortIdVerifUploadActivity.this, "Failed to upload", MessageBar.STYLE_ALERT).show();
            }
        }
    }
}
