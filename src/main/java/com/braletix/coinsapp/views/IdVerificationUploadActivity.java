/*
 * Collects an identity document for a verification flow: the user picks an ID type, enters its
 * number and expiry date, and uploads a front photo and an optional back photo before moving on to
 * a checklist screen. The verification object arrives in the launching Intent. It fills the form
 * and is written back and forwarded when Next passes validation. Photos come from the gallery,
 * resolved to a file path through MediaStore, or from the camera, which writes to a file whose
 * path is kept in imagePath. Each path is uploaded by an AsyncTask whose ImageUploader holds the
 * url that Next later checks.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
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
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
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
import android.widget.Spinner;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.LongIdentityVerification;
import com.braletix.asia.coinslibrary.utils.ImageUploader;
import app.ui.BaseActivity;
import wallet.util.WalletUtils;
import com.braletix.coinsapp.views.viewtools.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.segment.analytics.Analytics;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class IdVerificationUploadActivity extends BaseActivity {
  /**
   * Request codes 1 to 4 tell onActivityResult which side the image is for and where it came from.
   * IMAGE_PICK_FRONT is also used to launch the checklist screen, so onActivityResult tells those
   * two apart by whether result data is present.
   */
  private static final int IMAGE_PICK_FRONT = 1;
  private static final int IMAGE_CAMERA_FRONT = 2;
  private static final int IMAGE_CAMERA_BACK = 3;
  private static final int IMAGE_PICK_BACK = 4;

  /**
   * Permission request codes, kept apart from the activity-result codes;
   * onRequestPermissionsResult maps 5 to a front capture and 6 to a back capture.
   */
  private static final int REQUEST_CAMERA = 5;
  private static final int REQUEST_CAMERA_BACK = 6;

  /**
   * Shared form state, read from the "idVerifier" extra in onCreate, updated on Next and passed on
   * in the next Intent; it must be present, since onCreate reads its nationality without a null
   * check.
   */
  private LongIdentityVerification verification;
  /**
   * ID types offered to users whose nationality is not Philippines; the spinner puts a "(select)"
   * placeholder in front of them.
   */
  private final String[] fixedIdTypes = {"Passport"};
  private EditText idNumberField;
  private Spinner photoTypeSpinner;
  private TextView frontUploadedText;
  private TextView backUploadedText;
  private Button frontUploadButton;
  private Button backUploadButton;
  private ArrayAdapter<Object> typeAdapter;
  private Button nextButton;
  private TextView expirationDateText;
  private Button expirationButton;
  private CheckBox expirationCheck;
  private ImageLoader imageLoader;
  private ImageView idSampleImage;
  /**
   * Each uploader's url field is what counts as "uploaded": Next requires the front url and adds
   * the back url only when it is non-empty.
   */
  private ImageUploader frontUpload;
  private ImageUploader backUpload;
  private TextView backUploadLabel;
  private View backUploadView;
  private DatePickerDialog expirationDatePicker;
  private View expirationView;
  private TextView expirationLabel;
  private TextView passportNoticeText;

  /**
   * Absolute path of the file the camera was told to write, set in openCamera and read when the
   * capture result arrives; it is saved in the instance state so it survives if the activity is
   * recreated while the camera app is in front.
   */
  private String imagePath;

  /**
   * Builds the form, wires every listener, then restores any values already held by the
   * verification object. Click listeners refer to fields such as expirationCheck that are assigned
   * further down; this works because they only run after onCreate has finished.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_id_verification_upload);

    Analytics.with(this).track("IdVerificationUploadActivity");

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    SpannableString s = new SpannableString("ID Document");
    s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    actionBar.setTitle(s);

    verification = (LongIdentityVerification) getIntent().getSerializableExtra("idVerifier");

    frontUpload = new ImageUploader();
    backUpload = new ImageUploader();

    photoTypeSpinner = (Spinner) findViewById(R.id.photoTypeSpinner);


    idNumberField = (EditText) findViewById(R.id.idNumberText);
    frontUploadedText = (TextView) findViewById(R.id.uploadedText);
    frontUploadButton = (Button) findViewById(R.id.uploadButton);
    backUploadedText = (TextView) findViewById(R.id.backUploadedText);
    backUploadButton = (Button) findViewById(R.id.backUploadButton);
    passportNoticeText = (TextView) findViewById(R.id.phPassportNotice);
    imageLoader = new ImageLoader(this);

    String entireText = getString(R.string.ph_passport_notice);
    String partialText = getString(R.string.ph_passport_notice_date);

    // If the date phrase is not found in the notice, indexOf returns -1, so setSpan gets start -1
    // and throws; the catch logs both strings and still sets the unstyled text below.
    int startPos = entireText.indexOf(partialText);
    int endPos = startPos + partialText.length();
    SpannableString styledText = new SpannableString(entireText);
    StyleSpan boldSpan =  new StyleSpan(Typeface.BOLD);
    try {
      styledText.setSpan(boldSpan, startPos, endPos, 0);
    } catch (Exception e) {
      Crashlytics.log(Log.DEBUG, "stylePartialText()", "entireText: " + entireText + "; partial: " + partialText);
      WalletUtils.reportThrowable(e);
    }

    passportNoticeText.setText(styledText);


    frontUploadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final CharSequence[] options = {"Take Photo",
          "Choose from Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(IdVerificationUploadActivity.this);

        builder.setTitle("Upload Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int item) {

            // Options are matched by their label text, so renaming an entry in the options array
            // without changing these checks would make that entry do nothing.
            if (options[item].equals("Take Photo")) {


              int permissionCheck = ContextCompat.checkSelfPermission(
                IdVerificationUploadActivity.this, android.Manifest.permission.CAMERA
              );

              int reqCode = IMAGE_CAMERA_FRONT;
              int reqCodeCam = REQUEST_CAMERA;

              // Without the camera permission, the request goes out and openCamera is called later
              // from onRequestPermissionsResult if it is granted. When a rationale is due, a
              // notice is shown first, but both branches send the same request.
              if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if ( ActivityCompat.shouldShowRequestPermissionRationale(
                  IdVerificationUploadActivity.this, android.Manifest.permission.CAMERA )) {

                  MessageBar.makeText(IdVerificationUploadActivity.this, getString(R.string.permission_read_external_id),
                    MessageBar.INFO).show();

                  ActivityCompat.requestPermissions(
                    IdVerificationUploadActivity.this,
                    new String[]{
                      android.Manifest.permission.CAMERA,
                    },

                    reqCodeCam);
                } else {
                  ActivityCompat.requestPermissions(
                    IdVerificationUploadActivity.this,
                    new String[]{
                      android.Manifest.permission.CAMERA,
                    },

                    reqCodeCam);
                }

              } else {
                openCamera(reqCode);
              }
            } else if (options[item].equals("Choose from Gallery")) {
              Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
              startActivityForResult(photoPickerIntent, IMAGE_PICK_FRONT);
            }
          }
        });
        builder.show();
      }
    });

    // Mirrors the front handler but uses the back request codes, and also catches any exception
    // around the permission and camera steps, reporting it and showing an alert.
    backUploadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final CharSequence[] options = {"Take Photo",
          "Choose from Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(IdVerificationUploadActivity.this);

        builder.setTitle("Upload Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int item) {

            if (options[item].equals("Take Photo")) {
              try {
                int permissionCheck = ContextCompat.checkSelfPermission( IdVerificationUploadActivity.this, android.Manifest.permission.CAMERA );
                int reqCode = IMAGE_CAMERA_BACK;
                int reqCodeCam = REQUEST_CAMERA_BACK;

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                  if ( ActivityCompat.shouldShowRequestPermissionRationale( IdVerificationUploadActivity.this, android.Manifest.permission.CAMERA )) {

                    MessageBar.makeText( IdVerificationUploadActivity.this, getString(R.string.permission_read_external_id), MessageBar.INFO).show();

                    ActivityCompat.requestPermissions( IdVerificationUploadActivity.this,
                      new String[]{
                        android.Manifest.permission.CAMERA,
                      },
                      reqCodeCam);
                  } else {
                    ActivityCompat.requestPermissions(
                      IdVerificationUploadActivity.this,
                      new String[]{
                        android.Manifest.permission.CAMERA,
                      },
                      reqCodeCam);
                  }

                } else {
                  openCamera(reqCode);
                }
              } catch (Exception e) {
                WalletUtils.reportThrowable(e);
                MessageBar.makeText(IdVerificationUploadActivity.this, "Failed to open camera", MessageBar.ALERT).show();
              }
            } else if (options[item].equals("Choose from Gallery")) {
              Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
              startActivityForResult(photoPickerIntent, IMAGE_PICK_BACK);
            }
          }
        });
        builder.show();
      }
    });

    String[] typeArray;

    // Index 0 is reserved for the "(select)" placeholder, so items are filled from index 1. With
    // the single fixed type the array is ["(select)", "Passport"]. For Philippines the labels are
    // the document-type map's keys, in that map's iteration order, and they are turned into codes
    // on Next.
    if (!verification.nationality.equalsIgnoreCase("Philippines")) {
      typeArray = new String[fixedIdTypes.length + 1];
      int i = 1;
      for (String idType : fixedIdTypes) {
        typeArray[i] = idType;
        i++;
      }
    } else {
      typeArray = new String[LongIdentityVerification.getDocumentTypes().keySet().size() + 1];

      int i = 1;
      for (String s2 : LongIdentityVerification.getDocumentTypes().keySet()) {
        typeArray[i] = s2;
        i++;
      }
    }

    typeArray[0] = "(select)";
    typeAdapter = new ArrayAdapter<Object>(this,
      android.R.layout.simple_list_item_1,
      typeArray);
    photoTypeSpinner = (Spinner) findViewById(R.id.photoTypeSpinner);
    photoTypeSpinner.setAdapter(typeAdapter);

    idNumberField = (EditText) findViewById(R.id.idNumberText);

    nextButton = (Button) findViewById(R.id.nextButton);

    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checks run in order and only the first failing one is shown: ID number, then front
        // upload url, then an expiry date unless "no expiration" is ticked, then a chosen type.
        if (idNumberField.getText().toString().trim().equals("")) {
          MessageBar.makeText(IdVerificationUploadActivity.this, "ID number is required", MessageBar.ALERT).show();
        } else if (frontUpload.url == null || frontUpload.url.trim().equals("")) {
          MessageBar.makeText(IdVerificationUploadActivity.this, "Please upload an ID.", MessageBar.ALERT).show();
        } else if (!expirationCheck.isChecked() && expirationDateText.getText().toString().trim().isEmpty()) {
          MessageBar.makeText(IdVerificationUploadActivity.this, "ID expiration date is required", MessageBar.ALERT).show();
        } else if (photoTypeSpinner.getSelectedItem().toString().equals("(select)")) {
          MessageBar.makeText(IdVerificationUploadActivity.this, "Please select an ID type", MessageBar.ALERT).show();
        } else {
          // The front url goes both into documentImageUrl and first into documentUrls; the back
          // url is added as the second entry only when non-empty. onCreate relies on this order
          // when it reads index 1 as the back image.
          verification.documentImageUrl = frontUpload.url;

          LinkedList<String> docs = new LinkedList<>();
          docs.add(frontUpload.url);
          if (!TextUtils.isEmpty(backUpload.url)) {
            docs.add(backUpload.url);
          }

          verification.documentUrls = docs;
          // The spinner label is turned back into a document code through the same map used to
          // fill the spinner; a label missing from the map gives null.
          verification.documentType = LongIdentityVerification.getDocumentTypes().get(photoTypeSpinner.getSelectedItem().toString());
          verification.documentValue = idNumberField.getText().toString();

          // When the box is ticked the stored expiry date is left unchanged, and the text field
          // itself was cleared by the checkbox listener.
          if (!expirationCheck.isChecked()) {
            verification.documentExpirationDate = expirationDateText.getText().toString();
          }

          Intent i = new Intent(IdVerificationUploadActivity.this, IdCheckListActivity.class);
          i.putExtra("pin", AppSession.getInstance().pin);
          i.putExtra("idVerifier", verification);

          // The checklist screen is started under IMAGE_PICK_FRONT. Its RESULT_OK with no data
          // reaches the last branch of onActivityResult, which finishes this activity too.
          startActivityForResult(i, IMAGE_PICK_FRONT);
          overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        }
      }
    });

    expirationDateText = (TextView) findViewById(R.id.expirationText);

    expirationLabel = (TextView) findViewById(R.id.expirationLabel);
    expirationView = findViewById(R.id.expirationView);
    expirationCheck = (CheckBox) findViewById(R.id.expirationCheck);
    expirationButton = (Button) findViewById(R.id.expirationButton);

    expirationCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ticking the box hides the date row and clears the text, so a date picked earlier cannot
        // pass validation or be saved while the box is checked.
        if (isChecked) {
          expirationLabel.setVisibility(View.GONE);
          expirationView.setVisibility(View.GONE);
          expirationDateText.setText("");
        } else {
          expirationLabel.setVisibility(View.VISIBLE);
          expirationView.setVisibility(View.VISIBLE);
        }
      }
    });


    Calendar calendar = Calendar.getInstance();

    DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker datePicker, int year,
                            int month, int day) {
        // DatePicker months are zero-based, hence month+1; both parts are zero-padded to two
        // digits, so month 8 and day 3 give "-09-03" after the year.
        expirationDateText.setText(
          "" + year + "-"+String.format("%02d",month+1)+"-"+
            String.format("%02d",day));

      }
    };
    // Opens on tomorrow: DAY_OF_MONTH + 1, so the 14th of the current month opens on the 15th.
    expirationDatePicker = new DatePickerDialog(this,
      myDateListener, calendar.get(Calendar.YEAR),
      calendar.get(Calendar.MONTH),
      calendar.get(Calendar.DAY_OF_MONTH)+1);

    // 1000*3600*24 is 86,400,000 ms, one day, which fits in an int. The earliest pickable date is
    // therefore this time yesterday, so today can still be chosen.
    expirationDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000*3600*24);

    expirationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        expirationDatePicker.show();
      }
    });

    backUploadLabel = (TextView) findViewById(R.id.backUploadLabel);
    backUploadView = findViewById(R.id.backUploadView);
    idSampleImage = (ImageView) findViewById(R.id.idSampleImage);
    photoTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // A label with no code in the map only resets the sample image, leaving the back-upload
        // row and passport notice as they were. A known code shows the back row only if it appears
        // in LongIdentityVerification.documentTypes, and loads that code's sample image.
        String documentCode = LongIdentityVerification.getDocumentTypes().get(photoTypeSpinner.getSelectedItem().toString());

        if (documentCode == null) {
          idSampleImage.setImageResource(R.drawable.icon_id);
        } else {
          if (Arrays.asList(LongIdentityVerification.documentTypes).contains(documentCode)) {
            backUploadLabel.setVisibility(View.VISIBLE);
            backUploadView.setVisibility(View.VISIBLE);
          } else {
            backUploadLabel.setVisibility(View.GONE);
            backUploadView.setVisibility(View.GONE);
          }
          imageLoader.load(
            LongIdentityVerification.getSampleUrl(LongIdentityVerification.getDocumentTypes().get(photoTypeSpinner.getSelectedItem().toString())),
            idSampleImage,
            R.drawable.icon_id
          );

          // The passport notice is shown only for Philippine nationals whose chosen label is
          // "passport", ignoring case.
          if (verification.nationality.equalsIgnoreCase("Philippines") && photoTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("passport")) {
            passportNoticeText.setVisibility(View.VISIBLE);
          } else {
            passportNoticeText.setVisibility(View.GONE);
          }
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    // Starts on the placeholder, then the loop below moves the selection to any entry whose label
    // maps to the saved document code; if several match, the last one wins.
    photoTypeSpinner.setSelection(0);

    if (verification.documentType != null) {
      for (int k = 0; k < typeAdapter.getCount(); k++) {
        if (verification.documentType.equals(LongIdentityVerification.getDocumentTypes().get(typeAdapter.getItem(k)))) {
          photoTypeSpinner.setSelection(k);
        }
      }
    }

    if (verification.documentValue != null) {
      idNumberField.setText(verification.documentValue);
    }

    // A stored date that is the literal text "null" counts as no date, so the checkbox state and
    // empty field are left as they are.
    if (verification.documentExpirationDate != null && !verification.documentExpirationDate.trim().equalsIgnoreCase("null")) {
      expirationCheck.setChecked(false);
      expirationDateText.setText(verification.documentExpirationDate);
    }

    // Restoring the urls into the uploaders means a user coming back to this screen can press Next
    // without uploading again.
    if (verification.documentImageUrl != null) {
      frontUpload.url = verification.documentImageUrl;
      frontUploadedText.setVisibility(View.VISIBLE);
      frontUploadButton.setText("Change");
    }

    // The back image is taken only when documentUrls holds more than one entry, because Next
    // always puts the front url first.
    if (verification.documentUrls != null && verification.documentUrls.size() > 1) {
      backUploadedText.setVisibility(View.VISIBLE);
      backUploadButton.setText("Change");
      backUpload.url = verification.documentUrls.get(1);
    }

    // Only the camera file path is restored here; the form fields are rebuilt from the
    // verification object above.
    if (savedInstanceState != null) {
      imagePath = savedInstanceState.getString("IMG_PATH");
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret;
    switch (item.getItemId()) {
      // The Up button closes this screen with a slide-back animation instead of going through the
      // parent-activity route.
      case android.R.id.home:
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
          android.R.anim.slide_out_right);
        ret = true;
        break;
      default:
        ret = super.onOptionsItemSelected(item);
    }

    return ret;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("IMG_PATH", imagePath);
  }

  /**
   * Results are matched by request code and RESULT_OK. Gallery picks need data and are turned into
   * a file path first; camera results carry no path and use imagePath instead. A result that is
   * not RESULT_OK, such as a cancelled capture or pick, falls through every branch and nothing
   * happens.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
    super.onActivityResult(requestCode, resultCode, resultIntent);

    if (requestCode == IMAGE_PICK_FRONT && resultCode == RESULT_OK &&
      null != resultIntent) {

      Uri selectedImage = resultIntent.getData();
      String[] filePathColumn = {MediaStore.Images.Media.DATA};

      Cursor cursor = getContentResolver().query(selectedImage,
        filePathColumn, null, null, null);
      // The path comes from the MediaStore DATA column. A null cursor, an empty result or a
      // missing column ends here with a failure message, and the cursor is closed on every path
      // out.
      if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(filePathColumn[0]) < 0) {
        if (cursor != null) cursor.close();
        MessageBar.makeText(this, "Failed to upload", MessageBar.ALERT).show();
        return;
      }

      int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
      String picturePath = cursor.getString(columnIndex);
      cursor.close();
      new FrontUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR ,picturePath);
    } else if (requestCode == IMAGE_CAMERA_FRONT && resultCode == RESULT_OK) {

      // Uses the path stored by openCamera, which may have been restored from the saved instance
      // state if the activity was recreated.
      new FrontUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR ,imagePath);
    } else if (requestCode == IMAGE_PICK_BACK && resultCode == RESULT_OK &&
      null != resultIntent) {
      Uri selectedImage = resultIntent.getData();
      String[] filePathColumn = {MediaStore.Images.Media.DATA};

      Cursor cursor = getContentResolver().query(selectedImage,
        filePathColumn, null, null, null);
      if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(filePathColumn[0]) < 0) {
        if (cursor != null) cursor.close();
        MessageBar.makeText(this, "Failed to upload", MessageBar.ALERT).show();
        return;
      }

      int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
      String picturePath = cursor.getString(columnIndex);
      cursor.close();
      new BackUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR ,picturePath);
    } else if (requestCode == IMAGE_CAMERA_BACK && resultCode == RESULT_OK) {

      new BackUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR ,imagePath);
    } else if (requestCode == IMAGE_PICK_FRONT && resultCode == RESULT_OK) {
      // The check list activity finished without returning data
      setResult(RESULT_OK, null);
      finish();
    }
  }

  /**
   * Asks an external camera app to write a new file under DCIM, named from the current time in
   * milliseconds so each capture gets its own name. The matching upload starts in onActivityResult
   * under reqCode. Any failure, for example a missing external directory or provider, is reported
   * and shown as an alert.
   */
  private void openCamera(int reqCode) {
    try {
      Intent photoCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      File photoFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/",
        "image" + new Date().getTime() + ".png");
      Uri fileUri;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        fileUri = FileProvider.getUriForFile(this, "asia.coins.mobile.provider", photoFile);
      } else {
        fileUri = Uri.fromFile(photoFile);
      }
      // Set before the camera starts, because the capture result does not carry the path back.
      imagePath = photoFile.getAbsolutePath();
      photoCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
      photoCapture.putExtra("android.intent.extra.screenOrientation",ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      startActivityForResult(photoCapture, reqCode);
    } catch (Exception e) {
      e.printStackTrace();
      WalletUtils.reportThrowable(e);
      MessageBar.makeText(IdVerificationUploadActivity.this, "Failed to open camera", MessageBar.ALERT).show();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    // Each case retries the capture for the side that asked, so a grant leads straight into
    // openCamera with the matching image request code.
    switch (requestCode) {
      case REQUEST_CAMERA: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0]
          == PackageManager.PERMISSION_GRANTED) {

          openCamera(IMAGE_CAMERA_FRONT);

        } else {
          MessageBar.makeText(IdVerificationUploadActivity.this, getString(R.string.permission_camera), MessageBar.ALERT).show();
        }

        return;
      }

      case REQUEST_CAMERA_BACK: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0]
          == PackageManager.PERMISSION_GRANTED) {

          openCamera(IMAGE_CAMERA_BACK);

        } else {
          MessageBar.makeText(IdVerificationUploadActivity.this, getString(R.string.permission_camera), MessageBar.ALERT).show();
        }

        return;
      }
    }
  }

  /**
   * Uploads the front image off the main thread while a progress dialog is shown. Success sets the
   * "uploaded" label and renames the button to "Change"; failure hides the label and resets the
   * button. Whether the front counts as uploaded for Next depends on frontUpload.url, not on this
   * label.
   */
  final class FrontUploadTask extends AsyncTask<String, String, Boolean> {
    ProgressDialog progressDialog;

    @Override
    protected Boolean doInBackground(String... imagePath) {
      // The path comes from the single argument passed to executeOnExecutor; "verification" is
      // handed to ImageUploader.upload as given.
      return IdVerificationUploadActivity.this.frontUpload.upload(imagePath[0], "verification");
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // The dialog is created in onPreExecute, so it normally exists here; the null check guards
      // the dismiss call.
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      if (result) {
        IdVerificationUploadActivity.this.frontUploadedText.setVisibility(View.VISIBLE);
        IdVerificationUploadActivity.this.frontUploadButton.setText("Change");
        MessageBar.makeText(IdVerificationUploadActivity.this, "Upload successful", MessageBar.CONFIRM).show();
      } else {
        // INVISIBLE rather than GONE keeps the label's space in the layout, so the layout does not
        // shift when an upload fails.
        if (IdVerificationUploadActivity.this.frontUploadedText.getVisibility() != View.INVISIBLE) {
          IdVerificationUploadActivity.this.frontUploadedText.setVisibility(View.INVISIBLE);
        }
        IdVerificationUploadActivity.this.frontUploadButton
          .setText(getString(R.string.upload_file));
        MessageBar.makeText(IdVerificationUploadActivity.this, "Failed to upload", MessageBar.ALERT).show();
      }
    }

    @Override
    protected void onPreExecute() {
      this.progressDialog = ProgressDialog.show(IdVerificationUploadActivity.this,
        null,
        "Uploading photo...");
    }
  }

  /**
   * Same flow as FrontUploadTask but for backUpload and the back label and button; Next only adds
   * backUpload.url to documentUrls when it is non-empty.
   */
  final class BackUploadTask extends AsyncTask<String, String, Boolean> {

    ProgressDialog progressDialog;

    @Override
    protected Boolean doInBackground(String... imagePath) {
      // Runs on the thread pool executor as well, so a front and a back upload can run at the same
      // time, each with its own ImageUploader.
      return IdVerificationUploadActivity.this.backUpload.upload(imagePath[0], "verification");
    }

    @Override
    protected void onPostExecute(Boolean result) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      // On success the label and button text change; the url that Next reads is the one held by
      // backUpload.
      if (result) {
        IdVerificationUploadActivity.this.backUploadedText.setVisibility(View.VISIBLE);
        IdVerificationUploadActivity.this.backUploadButton.setText("Change");
        MessageBar.makeText(IdVerificationUploadActivity.this, "Upload successful", MessageBar.CONFIRM).show();
      } else {
        if (IdVerificationUploadActivity.this.backUploadedText.getVisibility() != View.INVISIBLE) {
          IdVerificationUploadActivity.this.backUploadedText.setVisibility(View.INVISIBLE);
        }
        IdVerificationUploadActivity.this.backUploadButton
          .setText(getString(R.string.upload_file));
        MessageBar.makeText(IdVerificationUploadActivity.this, "Failed to upload", MessageBar.ALERT).show();
      }
    }

    @Override
    protected void onPreExecute() {
      // Shown on the UI thread before doInBackground starts; each task keeps its own dialog, so
      // two uploads running together do not dismiss each other's dialog.
      this.progressDialog = ProgressDialog.show(IdVerificationUploadActivity.this,
        null,
        "Uploading photo...");
    }
  }
}
