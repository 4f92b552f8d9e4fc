/*
 * Runs the identity-document step of a verification flow: pick an ID type, enter its number, dates
 * and issuing country, attach photos, then submit. The activity is the IdVerifView handed to
 * idFlow, an IdDocumentPresenter, and exposes the setters that presenter works through;
 * showMessage lays out screens 800 to 803, the values passed to idFlow.setStep. Each photo slot
 * has its own request codes: a picked or captured image returns through onActivityResult, is
 * uploaded by the shared VerificationViewModel, then drawn by the matching set*Image method.
 * Entries survive pauses and language restarts as intent extras written by saveStateToIntent and
 * reapplied in onResume. onCreate must run first, since it binds every view and builds idFlow,
 * flowConfig and the permission controllers.
 */
package com.braletix.coinsapp.kyc.idverif.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.PhotoViewActivity;
import com.braletix.coinsapp.views.viewtools.KycPageIndicator;
import com.braletix.coinsapp.views.viewtools.idpicker.IdPicker;
import com.hbb20.CountryCodePicker;

import wallet.util.WalletUtils;
import androidx.core.util.Pair;

import app.mobile.core.account.AppSession;
import app.auth.ApiErrorResponse;
import app.auth.DocumentTypes;
import app.verification.Identity;
import app.verification.KycVerification;
import app.network.callback.RequestCallbacks;
import app.ui.BaseActivity;
import fingerprint.cookie.ErrorLogger;
import app.requests.spinner.SimpleNamedItem;
import app.requests.spinner.SpinnerItemAdapter;
import app.permission.ui.CameraPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.flow.IdDocumentPresenter;
import app.kyc.flow.IdVerifView;
import app.kyc.flow.VerificationViewModel;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.kyc.idverif.listeners.IdUploadSpinnerListener;
import app.kyc.idverif.flow.navigation.IdVerifFlowNavigator;
import app.kyc.userinfo.StringResolver;
import app.config.AppUtils;
import app.config.ImageUtils;
import app.config.LocaleUtils;
import address.picker.AddressItem;
import address.picker.dialog.AddressAdapter;
import address.picker.dialog.AddressPickerDialog;
import address.picker.dialog.PlainAddressAdapter;
import app.datepicker.dialog.SpinnerDatePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import com.devspark.appmsg.AppMsg;

/**
 * Every view field is bound once in onCreate with findViewById, and none of the callbacks, setters
 * or lifecycle methods below null-check them, so each of them assumes onCreate has already
 * completed on this instance.
 */
public class IdVerifUploadActivity extends BaseActivity implements IdVerifView {

    public IdPicker idPicker;
    public Button nextButton;
    public Button changeIdButton;

    public EditText idNumberInput;
    public ProgressBar progressBar;
    public TextView headerView;
    public TextView idTypeAndExpirationView;
    public TextView idTypeLabelView;
    public LinearLayout idTypeContainer;
    public LinearLayout idMainDetailContainer;
    public LinearLayout idDetailContainer;
    public KycPageIndicator pageIndicator;
    public LinearLayout idUploadContainer;
    public LinearLayout idTypeDisplayContainer;
    public LinearLayout additionalDetailsContainer;
    public TextView idTypeDisplayView;
    public TextView idTypeChangeView;
    public LinearLayout phPassportNoticeContainer;
    public TextView phPassportNoticeView;
    public FrameLayout nextButtonContainer;

    public TextView backImageLabelView;
    public MenuItem englishMenuItem;
    public MenuItem tagalogMenuItem;

    public TextView issuanceTextView;
    public TextView issuanceLabelView;
    public TextView issuanceTipView;
    public TextView uploadFrontIdView;
    public TextView uploadBackIdView;
    public TextView uploadSignatureDocView;
    public TextView uploadSupportingDocView;

    public TextView expirationTextView;
    public TextView expirationDateLabelView;

    public LinearLayout frontIdContainer;
    public LinearLayout backIdContainer;
    public LinearLayout signatureSampleContainer;
    public LinearLayout signatureDocContainer;
    public LinearLayout supportingDocContainer;
    public LinearLayout studentPermitContainer;
    public LinearLayout receipt1Container;
    public LinearLayout receipt2Container;

    public LinearLayout frontIdPhotoChecklist;
    public LinearLayout backIdPhotoChecklist;
    public LinearLayout signatureDocPhotoChecklist;
    public LinearLayout supportingDocPhotoChecklist;
    public LinearLayout studentPermitPhotoChecklist;
    public LinearLayout receipt1PhotoChecklist;
    public LinearLayout receipt2PhotoChecklist;

    public TextView frontIdErrorView;
    public TextView backIdErrorView;
    public TextView signatureDocErrorView;
    public TextView supportingDocErrorView;
    public TextView studentPermitErrorView;
    public TextView receipt1ErrorView;
    public TextView receipt2ErrorView;

    public ImageView frontIdPreview;
    public ImageView backIdPreview;
    public ImageView signatureDocPreview;
    public ImageView supportingDocPreview;
    public ImageView studentPermitPreview;
    public ImageView receipt1Preview;
    public ImageView receipt2Preview;

    public TextView uploadReceipt1View;
    public TextView uploadReceipt2View;
    public TextView uploadStudentPermitView;

    public ImageView idSampleImageView;
    public ImageView idSampleBackImageView;
    public ImageView signatureSampleImageView;

    public KycVerification identityVerification;
    public VerificationViewModel uploadViewModel;
    public IdDocumentPresenter idFlow;
    public IdVerifFlowNavigator flowConfig;
    public RequestCallbacks uploadPresenter;

    public View licenseReceiptsView;
    public Spinner licenseStatusSpinner;
    public TextView licenseStatusLabel;

    public DatePickerDialog expirationDatePicker;
    public DatePickerDialog issuanceDatePicker;

    public AppMsg.Style toastStyle;

    /**
     * Set to true only when a front photo arrives through the sample image's codes 36 or 37; once
     * true, every later successful front upload also dims the sample to half opacity, even one
     * made from the plain upload button, because nothing in this class resets it.
     */
    public boolean frontPhotoPicked = false;
    /**
     * Same rule as frontPhotoPicked for the back slot: only codes 38 and 39 set it, and it then
     * dims the back sample after each later successful back upload.
     */
    public boolean backPhotoPicked = false;
    /**
     * Set by the signature-sample codes 24 and 25 and read only by the signature upload callbacks,
     * where it dims the signature sample picture.
     */
    public boolean supportingPhotoPicked = false;
    public TextView issuanceCountryView;

    /**
     * Starts empty and is filled from AppUtils.getCountries near the end of onCreate;
     * showCountryPicker hands whatever list is here at the moment it opens to the picker dialog.
     */
    public ArrayList<AddressItem<String>> issuanceCountries = new ArrayList<>();

    /**
     * Copied from identityVerification.nationality in onCreate. The comparison with "PH" picks
     * between the free ID-type picker and the passport-only path, and selectIdType calls
     * equalsIgnoreCase on it, so it must be non-null before any type is selected.
     */
    public String countryCode;

    /**
     * Null until the user picks a country or onResume restores one. Its value goes into
     * document_issue_country on submit and into the issuance_country extra on pause, and
     * selectIdType sets it back to null when the document type changes.
     */
    public AddressItem<String> issuanceCountry;
    public CheckBox noExpiryCheckBox;

    /**
     * One controller per camera target. Each pairs a camera-permission request code with the
     * capture it starts on grant; their listeners are attached in onStart and detached in onStop,
     * and runPermissionRequest chooses which one to check.
     */
    public PermissionController frontIdPermissionRequest;
    public PermissionController backIdPermissionRequest;
    public PermissionController receiptFrontPermissionRequest;
    public PermissionController receiptBackPermissionRequest;
    public PermissionController studentPermitPermissionRequest;
    public PermissionController supportingDocPermissionRequest;
    public PermissionController signatureDocPermissionRequest;
    public PermissionController frontSamplePermissionRequest;
    public PermissionController backSamplePermissionRequest;
    public PermissionController supportingSamplePermissionRequest;
    /**
     * Read from the EXTRA_IS_KYC_REFRESHER extra. When true, the page indicator is hidden, headers
     * depend on why the previous ID was not accepted, and the next button logs analytics per step
     * before submitting.
     */
    public boolean isKycRefresher;

    /**
     * Request codes come in groups per upload slot, each with a pick, a take-photo and a
     * camera-permission code. They must stay distinct from each other and from the literals 1 and
     * 2 used by the front-ID button, since onActivityResult and runPermissionRequest tell the
     * slots apart only by these numbers, and photoFileFor puts the take-photo code into the
     * photo's file name.
     */
    public static final int PICK_IMAGE_REQUEST_CODE_flow = 15;
    public static final int TAKE_PHOTO_REQUEST_CODE_flow = 13;

    public static final int PICK_IMAGE_REQUEST_CODE = 10;
    public static final int TAKE_PHOTO_REQUEST_CODE = 9;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 12;
    public static final int CAMERA_PERMISSION_REQUEST_CODE_FLOW = 14;

    public static final int PICK_IMAGE_REQUEST_CODE_TAX_ID = 8;
    public static final int TAKE_PHOTO_REQUEST_CODE_TAX_ID = 7;
    public static final int CAMERA_PERMISSION_REQUEST_CODE_TAX_ID = 11;

    public static final int PICK_IMAGE_REQUEST_CODE_ID = 4;
    public static final int TAKE_PHOTO_REQUEST_CODE_ID = 3;
    public static final int CAMERA_PERMISSION_REQUEST_CODE_ID = 6;

    public static final int PICK_IMAGE_REQUEST_CODE_BACK = 39;
    public static final int TAKE_PHOTO_REQUEST_CODE_BACK = 38;
    public static final int CAMERA_PERMISSION_REQUEST_CODE_BACK = 17;

    public static final int PICK_IMAGE_REQUEST_CODE_SUPPORTING = 20;
    public static final int TAKE_PHOTO_REQUEST_CODE_SUPPORTING = 18;
    public static final int CAMERA_PERMISSION_REQUEST_CODE_SUPPORTING = 19;

    public static final int PICK_IMAGE_REQUEST_CODE_SIGNATURE = 23;
    public static final int TAKE_PHOTO_REQUEST_CODE_SIGNATURE = 21;

    public static final int PICK_IMAGE_REQUEST_CODE_FRONT = 36;
    public static final int TAKE_PHOTO_REQUEST_CODE_FRONT = 37;
    public static final int CAMERA_PERMISSION_REQUEST_CODE_FRONT = 5;

    public static final int CAMERA_PERMISSION_REQUEST_CODE_SIGNATURE = 22;

    public static final int CAMERA_PERMISSION_REQUEST_CODE_ID_SAMPLE = 16;

    public static final int PICK_IMAGE_REQUEST_CODE_SIGNATURE_SAMPLE = 24;
    public static final int TAKE_PHOTO_REQUEST_CODE_SIGNATURE_SAMPLE = 25;
    public static final int CAMERA_PERMISSION_REQUEST_CODE_SIGNATURE_SAMPLE = 26;
    /**
     * Holds at most the most recent upload dialog; showUploadProgress dismisses the old one before
     * storing a new one, so a second upload never leaves an orphaned dialog on screen.
     */
    public ProgressDialog progressDialog;

    /**
     * Dismisses only a dialog that is both present and showing, and skips the call once the
     * activity is finishing, so an upload callback arriving after finish() does not touch a window
     * that is being torn down.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!isFinishing())
                progressDialog.dismiss();
        }
    }

    public final void showCountryPicker() {
        // A new dialog is built for each tap. The click listener stores the chosen item, shows its
        // text in the country field and closes the dialog, so issuanceCountry and the displayed
        // text always change together.
        AddressPickerDialog<String> addressPickerDialog = new AddressPickerDialog<>();
        addressPickerDialog.setAdapter(new PlainAddressAdapter(new AddressAdapter.ItemClickListener<String>() {
            @Override
            public void onItemSelected(AddressItem<String> item) {
                issuanceCountry = item;
                issuanceCountryView.setText(item.text);
                addressPickerDialog.dismiss();
            }
        }));
        addressPickerDialog.setItems(issuanceCountries);
        addressPickerDialog.setHint(getString(R.string.country_hint));
        addressPickerDialog.setFocusOnShow(true);
        addressPickerDialog.show(getSupportFragmentManager(), "country-spinner");
    }

    @Override
    public void attachBaseContext(Context baseContext) {
        // The locale is applied to the base context before it is attached, so every resource this
        // activity loads comes out in the language LocaleUtils has stored; the language menu items
        // depend on this once the activity restarts.
        super.attachBaseContext(LocaleUtils.refreshLocale(baseContext));
    }


    @Override
    public void clearErrors() {
        // Clears the inline error markers on the three text fields the presenter validates; the
        // upload-slot errors are reset separately through the set*Error methods.
        idNumberInput.setError(null);
        expirationTextView.setError(null);
        issuanceTextView.setError(null);
    }

    @Override
    public void setExpiryError(String error) {
        expirationTextView.setError(error);
    }

    /**
     * Shared by the expiry picker built in onCreate and every picker rebuilt by setNeedsReceipts,
     * so a date chosen in either always reaches idFlow.setExpiryDate.
     */
    public final DatePickerDialog.OnDateSetListener expirationDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // Calendar.getInstance starts from the current moment and only year, month and day are
            // replaced, so the resulting Date keeps the current time of day; the month arrives
            // zero-based from the DatePicker and is passed through unchanged.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth);
            Date date = calendar.getTime();
            idFlow.setExpiryDate(date, identityVerification);
        }
    };

    @Override
    public void setExpiryText(String text) {
        expirationTextView.setText(text);
    }

    @Override
    public void setSupportingDocVisible(boolean visible) {
        supportingDocContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setIdTypeAndExpiration(String documentId, String submittedDate) {
        // Looks the document id up in DocumentTypes; an unknown id shows a short toast and leaves
        // the label untouched. With an empty submittedDate only identity.number is shown,
        // otherwise both values are formatted into the kyc_id_type_and_expiration string.
        Identity identity = DocumentTypes.getDocumentType(documentId);
        if (identity == null) {
            Toast.makeText(this, "Id not found: " + documentId, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(submittedDate)) {
            idTypeAndExpirationView.setText(identity.number);
        } else {
            idTypeAndExpirationView.setText(String.format(getString(R.string.kyc_id_type_and_expiration), identity
                    .number, submittedDate));
        }
    }

    @Override
    public void showProfile(KycVerification verification) {
        // debugDoc stays empty unless the first role splits on "/" into exactly four parts whose
        // last part is longer than four characters; then it holds that part's first four
        // characters. For example "a/b/c/abcdef" gives "abcd", while "a/b/c/abcd" gives an empty
        // string.
        String debugDoc = "";
        LinkedList<String> roles = verification.roles;
        if (roles != null && !roles.isEmpty()) {
            String[] parts = verification.roles.get(0).split("/");
            if (parts.length == 4 && parts[3] != null && parts[3].length() > 4) {
                debugDoc = parts[3].substring(0, 4);
            }
        }
        WalletUtils.logEvent(this, "Revised ID_User Uploads ID", new Pair[]{new Pair("debug_doc", debugDoc)});
        finish();
        // The next screen is whatever flowConfig chooses after the "id_upload" step for this
        // verification, so the navigator, not this activity, decides where a successful submit
        // leads.
        Intent nextIntent = flowConfig.buildNextIntent("id_upload", this, verification);
        finish();
        startActivity(nextIntent);
    }

    @Override
    public void showMessage(int messageCode) {
        // Any code below 800 leaves the screen: it starts the back intent when flowConfig returns
        // one and finishes either way. The switch below still runs afterwards, but such codes only
        // reach its default branch.
        if (messageCode < 800) {
            Intent i = flowConfig.buildBackIntent("id_upload", this, identityVerification);
            if (i != null) {
                startActivity(i);
            }
            finish();
        }

        switch (messageCode) {
            // Screen 800 shows only the ID picker inside the main detail area; the next button is
            // made INVISIBLE rather than GONE, so it keeps its space and the layout does not jump
            // when the next screen shows it again.
            case 800: // ID type picker
                showTitle("Identity Verification");
                if (!isKycRefresher) headerView.setText(getString(R.string.kyc_enter_your_id_details));
                else headerView.setVisibility(View.GONE);
                idPicker.setVisibility(View.VISIBLE);
                additionalDetailsContainer.setVisibility(View.GONE);
                idMainDetailContainer.setVisibility(View.VISIBLE);
                idTypeLabelView.setVisibility(View.VISIBLE);
                idTypeDisplayContainer.setVisibility(View.VISIBLE);
                idTypeContainer.setVisibility(View.GONE);
                idDetailContainer.setVisibility(View.GONE);
                idUploadContainer.setVisibility(View.GONE);
                nextButtonContainer.setVisibility(View.INVISIBLE);
                changeIdButton.setVisibility(View.GONE);
                break;
            // Screen 801 is the details form. For a refresher the header explains the previous ID:
            // isEligible is checked before isRoleValid, and only when both are false does the
            // expired-ID text appear.
            case 801: // ID details
                showTitle("Identity Verification");
                if (isKycRefresher) {
                    if (identityVerification.isEligible()) {
                        headerView.setText(getString(R.string.kyc_header_previous_id_below_18));
                    } else if (identityVerification.isRoleValid()) {
                        headerView.setText(getString(R.string.kyc_header_previous_id_not_accepted));
                    } else {
                        headerView.setText(getString(R.string.kyc_header_expired_id));
                    }
                } else {
                    headerView.setText(getString(R.string.kyc_enter_your_id_details));
                }
                idPicker.setVisibility(View.GONE);
                additionalDetailsContainer.setVisibility(View.GONE);
                idTypeDisplayContainer.setVisibility(View.VISIBLE);
                idMainDetailContainer.setVisibility(View.VISIBLE);
                idTypeLabelView.setVisibility(View.VISIBLE);
                idTypeContainer.setVisibility(View.VISIBLE);
                idDetailContainer.setVisibility(View.VISIBLE);
                idUploadContainer.setVisibility(View.GONE);
                nextButtonContainer.setVisibility(View.VISIBLE);
                changeIdButton.setVisibility(View.GONE);
                // The country field is refilled from issuanceCountry every time this screen is
                // shown, so it matches the stored choice after a restart or a type change that
                // cleared it.
                issuanceCountryView.setText(issuanceCountry == null ? "" : issuanceCountry
                        .text);
                break;
            // Screen 802 hides the detail form and shows only the upload container with the
            // ID-type row above it.
            case 802: // ID image upload
                showTitle("Identity Verification");
                if (!isKycRefresher) headerView.setText(getString(R.string.kyc_enter_your_id_details));
                else headerView.setVisibility(View.GONE);
                idPicker.setVisibility(View.GONE);
                additionalDetailsContainer.setVisibility(View.GONE);
                idMainDetailContainer.setVisibility(View.VISIBLE);
                idTypeLabelView.setVisibility(View.VISIBLE);
                idTypeDisplayContainer.setVisibility(View.VISIBLE);
                idTypeContainer.setVisibility(View.GONE);
                idDetailContainer.setVisibility(View.GONE);
                idUploadContainer.setVisibility(View.VISIBLE);
                nextButtonContainer.setVisibility(View.VISIBLE);
                changeIdButton.setVisibility(View.GONE);
                break;
            // Screen 803 shows the additional-details form with the expiry row and no-expiry box
            // hidden and the change-ID button available instead of the type display.
            case 803: // additional ID details
                showTitle("Additional ID Details");
                headerView.setText(getString(R.string.kyc_additional_id_details));
                idPicker.setVisibility(View.GONE);
                additionalDetailsContainer.setVisibility(View.VISIBLE);
                expirationDateLabelView.setVisibility(View.GONE);
                expirationTextView.setVisibility(View.GONE);
                noExpiryCheckBox.setVisibility(View.GONE);
                idTypeLabelView.setVisibility(View.GONE);
                idTypeContainer.setVisibility(View.VISIBLE);
                idTypeDisplayContainer.setVisibility(View.GONE);
                idDetailContainer.setVisibility(View.VISIBLE);
                idMainDetailContainer.setVisibility(View.GONE);
                idUploadContainer.setVisibility(View.GONE);
                nextButtonContainer.setVisibility(View.VISIBLE);
                changeIdButton.setVisibility(View.VISIBLE);
                // Removing these listeners means the sample pictures can no longer start a photo
                // pick or capture while this screen is showing.
                idSampleImageView.setOnClickListener(null);
                idSampleBackImageView.setOnClickListener(null);
                signatureSampleImageView.setOnClickListener(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void showChangeIdDialog(String previousId) {
        // The dialog offers only a positive button; choosing it cancels the dialog, starts a fresh
        // upload screen built by flowConfig and finishes this one, so the current entries are not
        // carried across.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.CoinsAlertDialog);
        builder.setPositiveButton(R.string.kyc_change_id,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent i = flowConfig.buildUploadIntent(IdVerifUploadActivity.this, identityVerification);
                        startActivity(i);
                        finish();
                    }
                });
        builder.setMessage(previousId);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests are matched by request code and, for picks, a non-null data intent. Any result
        // other than RESULT_OK falls through every branch, so a cancelled pick or capture does
        // nothing and leaves the slot as it was.
        super.onActivityResult(requestCode, resultCode, data);
        // Front slot, gallery: code 36 comes from the sample image and 1 from the upload button.
        // Only code 36 marks frontPhotoPicked, which decides whether the sample is dimmed after
        // the upload.
        if ((requestCode == PICK_IMAGE_REQUEST_CODE_FRONT || requestCode == 1) && resultCode == RESULT_OK && data != null) {
            if (requestCode == PICK_IMAGE_REQUEST_CODE_FRONT) frontPhotoPicked = true;
            // getImagePath can return null for a content Uri it cannot resolve to a file; that
            // case shows an alert and starts no upload.
            String imagePath = ImageUtils.getImagePath(this, data.getData());
            if (imagePath == null) {
                AppMsg.makeText(this, "Unable to upload selected file", AppMsg.STYLE_ALERT).show();
            } else {
                // The view model reports through the listener: onStart opens the progress dialog,
                // onSuccess closes it and draws the preview from the stored front URL, onError
                // closes it and shows an alert. The same shape repeats for every slot below.
                uploadViewModel.uploadFrontImage(imagePath, new RequestCallbacks.SuccessListener() {

                    @Override
                    public void onStart() {
                        showUploadProgress("Uploading photo...");
                    }

                    @Override
                    public void onSuccess() {
                        dismissProgressDialog();
                        if (frontPhotoPicked) idSampleImageView.setAlpha(0.5f);
                        setFrontIdImage(uploadViewModel.getFrontImageUrl());
                        AppMsg.makeText(IdVerifUploadActivity.this, "Upload successful", toastStyle).show();
                    }

                    @Override
                    public void onError(ApiErrorResponse error) {
                        dismissProgressDialog();
                        AppMsg.makeText(IdVerifUploadActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
                    }
                });
            }
        } else if ((requestCode == TAKE_PHOTO_REQUEST_CODE_FRONT || requestCode == 2) && resultCode == RESULT_OK) {
            // Front slot, camera: 37 comes from the sample image through the framed camera and 2
            // from the upload button. Camera results are not checked for data, because the photo
            // is read from the file photoFileFor names, not from the result intent.
            if (requestCode == TAKE_PHOTO_REQUEST_CODE_FRONT) frontPhotoPicked = true;
            // photoFileFor rebuilds the same path the capture was told to write to, for example
            // files/photos/image_kyc_37.png for code 37, so the name built here and the one given
            // to the camera must stay identical.
            uploadViewModel.uploadFrontImage(photoFileFor(requestCode).getAbsolutePath(), new RequestCallbacks.SuccessListener() {

                @Override
                public void onStart() {
                    showUploadProgress("Uploading photo...");
                }

                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                    if (frontPhotoPicked) idSampleImageView.setAlpha(0.5f);
                    setFrontIdImage(uploadViewModel.getFrontImageUrl());
                    AppMsg.makeText(IdVerifUploadActivity.this, "Upload successful", toastStyle).show();
                }

                @Override
                public void onError(ApiErrorResponse error) {
                    dismissProgressDialog();
                    AppMsg.makeText(IdVerifUploadActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
                }
            });
        } else if ((requestCode == PICK_IMAGE_REQUEST_CODE_BACK || requestCode == PICK_IMAGE_REQUEST_CODE_ID) && resultCode == RESULT_OK && data != null) {
            // Back slot, gallery: 39 comes from the back sample image and 4 from the back upload
            // button; only 39 sets backPhotoPicked.
            if (requestCode == PICK_IMAGE_REQUEST_CODE_BACK) backPhotoPicked = true;
            String imagePath = ImageUtils.getImagePath(this, data.getData());
            if (imagePath == null) {
                AppMsg.makeText(this, "Unable to upload selected file", AppMsg.STYLE_ALERT).show();
            } else {
                uploadViewModel.uploadBackImage(imagePath, new RequestCallbacks.SuccessListener() {

                    @Override
                    public void onStart() {
                        showUploadProgress("Uploading photo...");
                    }

                    @Override
                    public void onSuccess() {
                        dismissProgressDialog();
                        if (backPhotoPicked) idSampleBackImageView.setAlpha(0.5f);
                        setBackIdImage(uploadViewModel.getBackImageUrl());
                        AppMsg.makeText(IdVerifUploadActivity.this, "Upload successful", toastStyle).show();
                    }

                    @Override
                    public void onError(ApiErrorResponse error) {
                        dismissProgressDialog();
                        AppMsg.makeText(IdVerifUploadActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
                    }
                });
            }
        } else if ((requestCode == TAKE_PHOTO_REQUEST_CODE_BACK || requestCode == TAKE_PHOTO_REQUEST_CODE_ID) && resultCode == RESULT_OK) {
            // Back slot, camera: 38 is the sample-image capture and 3 the upload-button capture;
            // both upload the file named by photoFileFor with the same code.
            if (requestCode == TAKE_PHOTO_REQUEST_CODE_BACK) backPhotoPicked = true;
            uploadViewModel.uploadBackImage(photoFileFor(requestCode).getAbsolutePath(), new RequestCallbacks.SuccessListener() {

                @Override
                public void onStart() {
                    showUploadProgress("Uploading photo...");
                }

                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                    if (backPhotoPicked) idSampleBackImageView.setAlpha(0.5f);
                    setBackIdImage(uploadViewModel.getBackImageUrl());
                    AppMsg.makeText(IdVerifUploadActivity.this, "Upload successful", toastStyle).show();
                }

                @Override
                public void onError(ApiErrorResponse error) {
                    dismissProgressDialog();
                    AppMsg.makeText(IdVerifUploadActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
                }
            });
        } else if (requestCode == PICK_IMAGE_REQUEST_CODE_SUPPORTING && resultCode == RESULT_OK && data != null) {
            // Supporting-document slot: gallery picks use code 20 and the result goes to
            // uploadSupportingDocImage, which setSupportingDocImage then reads back as the
            // supporting document URL.
            String imagePath = ImageUtils.getImagePath(this, data.getData());
            if (imagePath == null) {
                AppMsg.makeText(this, "Unable to upload selected file", AppMsg.STYLE_ALERT).show();
            } else {
                uploadViewModel.uploadSupportingDocImage(imagePath, new RequestCallbacks.SuccessListener() {

                    @Override
                    public void onStart() {
                        showUploadProgress("Uploading photo...");
                    }

                    @Override
                    public void onSuccess() {
                        dismissProgressDialog();
                        setSupportingDocImage(uploadViewModel.getSupportingDocUrl());
                        AppMsg.makeText(IdVerifUploadActivity.this, "Upload successful", toastStyle).show();
                    }

                    @Override
                    public void onError(ApiErrorResponse error) {
                        dismissProgressDialog();
                        AppMsg.makeText(IdVerifUploadActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
                    }
                });
            }
        } else if (requestCode == TAKE_PHOTO_REQUEST_CODE_SUPPORTING && resultCode == RESULT_OK) {
            // Supporting-document camera result for code 18, read from
            // files/photos/image_kyc_18.png.
            uploadViewModel.uploadSupportingDocImage(photoFileFor(requestCode).getAbsolutePath(), new RequestCallbacks.SuccessListener() {

                @Override
                public void onStart() {
                    showUploadProgress("Uploading photo...");
                }

                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                    setSupportingDocImage(uploadViewModel.getSupportingDocUrl());
                    AppMsg.makeText(IdVerifUploadActivity.this, "Upload successful", toastStyle).show();
                }

                @Override
                public void onError(ApiErrorResponse error) {
                    dismissProgressDialog();
                    AppMsg.makeText(IdVerifUploadActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
                }
            });
        } else if ((requestCode == PICK_IMAGE_REQUEST_CODE_SIGNATURE || requestCode == PICK_IMAGE_REQUEST_CODE_SIGNATURE_SAMPLE) && resultCode == RESULT_OK && data != null) {
            // Signature slot, gallery: 23 comes from the signature upload button and 24 from the
            // signature sample image; only 24 sets supportingPhotoPicked, which dims the signature
            // sample on success.
            if (requestCode == PICK_IMAGE_REQUEST_CODE_SIGNATURE_SAMPLE) supportingPhotoPicked = true;
            String imagePath = ImageUtils.getImagePath(this, data.getData());
            if (imagePath == null) {
                AppMsg.makeText(this, "Unable to upload selected file", AppMsg.STYLE_ALERT).show();
            } else {
                uploadViewModel.uploadSignatureImage(imagePath, new RequestCallbacks.SuccessListener() {

                    @Override
                    public void onStart() {
                        showUploadProgress("Uploading photo...");
                    }

                    @Override
                    public void onSuccess() {
                        dismissProgressDialog();
                        if (supportingPhotoPicked) signatureSampleImageView.setAlpha(0.5f);
                        setSignatureDocImage(uploadViewModel.getSignatureImageUrl());
                        AppMsg.makeText(IdVerifUploadActivity.this, "Upload successful", toastStyle).show();
                    }

                    @Override
                    public void onError(ApiErrorResponse error) {
                        dismissProgressDialog();
                        AppMsg.makeText(IdVerifUploadActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
                    }
                });
            }
        } else if ((requestCode == TAKE_PHOTO_REQUEST_CODE_SIGNATURE || requestCode == TAKE_PHOTO_REQUEST_CODE_SIGNATURE_SAMPLE) && resultCode == RESULT_OK) {
            // Signature slot, camera: 21 and 25 both upload through uploadSignatureImage, each
            // from its own file, image_kyc_21.png or image_kyc_25.png.
            if (requestCode == TAKE_PHOTO_REQUEST_CODE_SIGNATURE_SAMPLE) supportingPhotoPicked = true;
            uploadViewModel.uploadSignatureImage(photoFileFor(requestCode).getAbsolutePath(), new RequestCallbacks.SuccessListener() {

                @Override
                public void onStart() {
                    showUploadProgress("Uploading photo...");
                }

                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                    if (supportingPhotoPicked) signatureSampleImageView.setAlpha(0.5f);
                    setSignatureDocImage(uploadViewModel.getSignatureImageUrl());
                    AppMsg.makeText(IdVerifUploadActivity.this, "Upload successful", toastStyle).show();
                }

                @Override
                public void onError(ApiErrorResponse error) {
                    dismissProgressDialog();
                    AppMsg.makeText(IdVerifUploadActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
                }
            });
        } else if (requestCode == PICK_IMAGE_REQUEST_CODE_TAX_ID && resultCode == RESULT_OK && data != null) {
            // First license receipt, gallery code 8; the result is stored as the receipt 1 URL,
            // which buildSubmitParams sends only while the license status spinner is at position
            // 2.
            String imagePath = ImageUtils.getImagePath(this, data.getData());
            if (imagePath == null) {
                AppMsg.makeText(this, "Unable to upload selected file", AppMsg.STYLE_ALERT).show();
            } else {
                uploadViewModel.uploadReceipt1Image(imagePath, new RequestCallbacks.SuccessListener() {

                    @Override
                    public void onStart() {
                        showUploadProgress("Uploading photo...");
                    }

                    @Override
                    public void onSuccess() {
                        dismissProgressDialog();
                        setReceipt1Image(uploadViewModel.getReceipt1ImageUrl());
                        AppMsg.makeText(IdVerifUploadActivity.this, "Upload successful", toastStyle).show();
                    }

                    @Override
                    public void onError(ApiErrorResponse error) {
                        dismissProgressDialog();
                        AppMsg.makeText(IdVerifUploadActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
                    }
                });
            }
        } else if (requestCode == TAKE_PHOTO_REQUEST_CODE_TAX_ID && resultCode == RESULT_OK) {
            // First receipt from the camera, code 7.
            uploadViewModel.uploadReceipt1Image(photoFileFor(requestCode).getAbsolutePath(), new RequestCallbacks.SuccessListener() {

                @Override
                public void onStart() {
                    showUploadProgress("Uploading photo...");
                }

                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                    setReceipt1Image(uploadViewModel.getReceipt1ImageUrl());
                    AppMsg.makeText(IdVerifUploadActivity.this, "Upload successful", toastStyle).show();
                }

                @Override
                public void onError(ApiErrorResponse error) {
                    dismissProgressDialog();
                    AppMsg.makeText(IdVerifUploadActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
                }
            });
        } else if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // Second license receipt, gallery code 10; it shares the submit rule of receipt 1 and
            // is sent only at spinner position 2.
            String imagePath = ImageUtils.getImagePath(this, data.getData());
            if (imagePath == null) {
                AppMsg.makeText(this, "Unable to upload selected file", AppMsg.STYLE_ALERT).show();
            } else {
                uploadViewModel.uploadReceipt2Image(imagePath, new RequestCallbacks.SuccessListener() {

                    @Override
                    public void onStart() {
                        showUploadProgress("Uploading photo...");
                    }

                    @Override
                    public void onSuccess() {
                        dismissProgressDialog();
                        setReceipt2Image(uploadViewModel.getReceipt2ImageUrl());
                        AppMsg.makeText(IdVerifUploadActivity.this, "Upload successful", toastStyle).show();
                    }

                    @Override
                    public void onError(ApiErrorResponse error) {
                        dismissProgressDialog();
                        AppMsg.makeText(IdVerifUploadActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
                    }
                });
            }
        } else if (requestCode == PICK_IMAGE_REQUEST_CODE_flow && resultCode == RESULT_OK && data != null) {
            // Student permit slot, gallery code 15; this URL is submitted only while the license
            // status spinner is at position 3.
            String imagePath = ImageUtils.getImagePath(this, data.getData());
            if (imagePath == null) {
                AppMsg.makeText(this, "Unable to upload selected file", AppMsg.STYLE_ALERT).show();
            } else {
                uploadViewModel.uploadStudentReceiptImage(imagePath, new RequestCallbacks.SuccessListener() {

                    @Override
                    public void onStart() {
                        showUploadProgress("Uploading photo...");
                    }

                    @Override
                    public void onSuccess() {
                        dismissProgressDialog();
                        setStudentPermitImage(uploadViewModel.getStudentReceiptImageUrl());
                        AppMsg.makeText(IdVerifUploadActivity.this, "Upload successful", toastStyle).show();
                    }

                    @Override
                    public void onError(ApiErrorResponse error) {
                        dismissProgressDialog();
                        AppMsg.makeText(IdVerifUploadActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
                    }
                });
            }
        } else if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
            // Second receipt from the camera, code 9.
            uploadViewModel.uploadReceipt2Image(photoFileFor(requestCode).getAbsolutePath(), new RequestCallbacks.SuccessListener() {

                @Override
                public void onStart() {
                    showUploadProgress("Uploading photo...");
                }

                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                    setReceipt2Image(uploadViewModel.getReceipt2ImageUrl());
                    AppMsg.makeText(IdVerifUploadActivity.this, "Upload successful", toastStyle).show();
                }

                @Override
                public void onError(ApiErrorResponse error) {
                    dismissProgressDialog();
                    AppMsg.makeText(IdVerifUploadActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
                }
            });
        } else if (requestCode == TAKE_PHOTO_REQUEST_CODE_flow && resultCode == RESULT_OK) {
            // Student permit from the camera, code 13.
            uploadViewModel.uploadStudentReceiptImage(photoFileFor(requestCode).getAbsolutePath(), new RequestCallbacks.SuccessListener() {

                @Override
                public void onStart() {
                    showUploadProgress("Uploading photo...");
                }

                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                    setStudentPermitImage(uploadViewModel.getStudentReceiptImageUrl());
                    AppMsg.makeText(IdVerifUploadActivity.this, "Upload successful", toastStyle).show();
                }

                @Override
                public void onError(ApiErrorResponse error) {
                    dismissProgressDialog();
                    AppMsg.makeText(IdVerifUploadActivity.this, "Failed to upload", AppMsg.STYLE_ALERT).show();
                }
            });
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Reached for code 1 only when data is null, because the first branch already takes
            // code 1 whenever data is present; this path returns RESULT_OK to the caller and
            // closes the screen.
            setResult(RESULT_OK, null);
            finish();
        }
    }

    /**
     * Applies a document type to the form. A null type is ignored and a type DocumentTypes does
     * not know shows a toast and changes nothing. A known type first clears data tied to the
     * previous type, then sets which slots, pickers and notices are visible, and finally empties
     * every upload slot's preview and error.
     */
    public final void selectIdType(String documentType) {
        if (documentType == null) {
            return;
        }
        Identity identity = DocumentTypes.getDocumentType(documentType);
        if (identity == null) {
            Toast.makeText(this, "Id not found: " + documentType, Toast.LENGTH_SHORT).show();
            return;
        }
        // hasSignature is true only for prc_2019 and controls the supporting-document slot;
        // hasSupportingDoc is true only for nbi and controls the signature slots.
        // buildSubmitParams pairs supporting_doc_url with prc_2019 and signature_doc_url with nbi
        // in the same way.
        boolean hasSignature = identity.type.equals("prc_2019");
        boolean hasSupportingDoc = identity.type.equals("nbi");
        // Clearing runs only when a type was already recorded on identityVerification and differs
        // from the new one; the first selection, or reselecting the same type, keeps the entered
        // number, dates and uploaded URLs.
        if (identityVerification != null && identityVerification.documentType != null && !identityVerification
                .documentType.equals(documentType)) {
            idNumberInput.getText().clear();
            if (!documentType.equals("drivers_license") && identityVerification.documentType
                    .equals("drivers_license")) {
                // Receipts are dropped only when leaving a driver's license, and only those
                // matching the spinner's current position: 2 clears both receipts, 3 clears the
                // student permit, and any other position keeps them.
                int currSelected = licenseStatusSpinner.getSelectedItemPosition();
                if (currSelected == 2 && !TextUtils.isEmpty(uploadViewModel.getReceipt1ImageUrl())) {
                    uploadViewModel.setReceipt1ImageUrl(null);
                    uploadViewModel.setReceipt1ImagePath(null);
                }
                if (currSelected == 2 && !TextUtils.isEmpty(uploadViewModel.getReceipt2ImageUrl())) {
                    uploadViewModel.setReceipt2ImageUrl(null);
                    uploadViewModel.setReceipt2ImagePath(null);
                }
                if (currSelected == 3 && !TextUtils.isEmpty(uploadViewModel.getStudentReceiptImageUrl())) {
                    uploadViewModel.setStudentReceiptImageUrl(null);
                    uploadViewModel.setStudentReceiptImagePath(null);
                }
            }
            // Front and back uploads belong to the old document, so their URL and local path are
            // both cleared; clearing only the URL would leave a path that set*Image and the
            // preview taps still use.
            if (!TextUtils.isEmpty(uploadViewModel.getFrontImageUrl())) {
                uploadViewModel.setFrontImageUrl(null);
                uploadViewModel.setFrontImagePath(null);
            }
            if (!TextUtils.isEmpty(uploadViewModel.getBackImageUrl())) {
                uploadViewModel.setBackImageUrl(null);
                uploadViewModel.setBackImagePath(null);
            }
            if (issuanceCountry != null) {
                issuanceCountry = null;
            }
            // issueDate is cleared together with expiryDate, so an issue date is kept whenever
            // expiryDate was already null.
            if (identityVerification.expiryDate != null) {
                identityVerification.expiryDate = null;
                identityVerification.issueDate = null;
                issuanceTextView.setText("");
            }
            if (identityVerification.documentNumber != null) {
                identityVerification.documentNumber = null;
                issuanceCountryView.setText("");
            }
            if (identityVerification.submittedDate != null) {
                identityVerification.submittedDate = null;
                expirationTextView.setText("");
            }
        }
        if (identityVerification != null && identityVerification.documentType != null && !identityVerification
                .documentType.equals(documentType)) {
            idNumberInput.getText().clear();
            if (!documentType.equals("drivers_license") && identityVerification.documentType
                    .equals("drivers_license")) {
                int currSelected = licenseStatusSpinner.getSelectedItemPosition();
                if (currSelected == 2 && !TextUtils.isEmpty(uploadViewModel.getReceipt1ImageUrl())) {
                    uploadViewModel.setReceipt1ImageUrl(null);
                    uploadViewModel.setReceipt1ImagePath(null);
                }
                if (currSelected == 2 && !TextUtils.isEmpty(uploadViewModel.getReceipt2ImageUrl())) {
                    uploadViewModel.setReceipt2ImageUrl(null);
                    uploadViewModel.setReceipt2ImagePath(null);
                }
                if (currSelected == 3 && !TextUtils.isEmpty(uploadViewModel.getStudentReceiptImageUrl())) {
                    uploadViewModel.setStudentReceiptImageUrl(null);
                    uploadViewModel.setStudentReceiptImagePath(null);
                }
            }
            if (!TextUtils.isEmpty(uploadViewModel.getFrontImageUrl())) {
                uploadViewModel.setFrontImageUrl(null);
                uploadViewModel.setFrontImagePath(null);
            }
            if (!TextUtils.isEmpty(uploadViewModel.getBackImageUrl())) {
                uploadViewModel.setBackImageUrl(null);
                uploadViewModel.setBackImagePath(null);
            }
            if (issuanceCountry != null) {
                issuanceCountry = null;
            }
            if (identityVerification.expiryDate != null) {
                identityVerification.expiryDate = null;
                identityVerification.issueDate = null;
                issuanceTextView.setText("");
            }
            if (identityVerification.documentNumber != null) {
                identityVerification.documentNumber = null;
                issuanceCountryView.setText("");
            }
            if (identityVerification.submittedDate != null) {
                identityVerification.submittedDate = null;
                expirationTextView.setText("");
            }
        }
        // The type label, back slot and supporting slot follow the new identity; the back slot is
        // set again in the hasExpiry block further down, with the same result.
        idTypeDisplayView.setText(identity.number);
        backIdContainer.setVisibility(identity.hasExpiry ? View.VISIBLE : View.GONE);
        supportingDocContainer.setVisibility(hasSignature ? View.VISIBLE : View.GONE);
        // The license spinner and its label appear only for a driver's license. Receipts and the
        // student permit are hidden and their flags on idFlow reset for every type, so a status
        // chosen for an earlier license never carries over to the new type.
        boolean isDriversLicense = identity.type.equals("drivers_license");

        licenseStatusLabel.setVisibility(isDriversLicense ? View.VISIBLE : View.GONE);
        licenseStatusSpinner.setVisibility(isDriversLicense ? View.VISIBLE : View.GONE);
        licenseReceiptsView.setVisibility(View.GONE);
        idFlow.needsStudentPermit = false;
        idFlow.view.setStudentPermitVisible(false);
        idFlow.licenseStatusAccepted = false;
        if (isDriversLicense) {
            // setNeedsReceipts(false) also rebuilds the expiry picker with the future-only
            // minimum, undoing the relaxed minimum an expired-license status may have set.
            setNeedsReceipts(false);
        }

        // Primary IDs always need an expiry: setHasExpiry(true) unchecks the no-expiry box, and
        // idFlow.setExpiryEnabled(true) is also called directly, because setChecked notifies the
        // checkbox listener only when the checked state actually changes and the listener is
        // attached.
        if (identity.isPrimary) {
            noExpiryCheckBox.setVisibility(View.GONE);
            setHasExpiry(true);
            idFlow.setExpiryEnabled(true);
        } else if (Arrays.asList(KycVerification.NO_EXPIRY_DOCUMENTS).contains(documentType)) {
            noExpiryCheckBox.setVisibility(View.GONE);
            setHasExpiry(false);
            idFlow.setExpiryEnabled(false);
            identityVerification.submittedDate = null;
        } else if (Arrays.asList(KycVerification.EXPIRY_OPTIONAL_DOCUMENTS).contains(documentType)) {
            noExpiryCheckBox.setVisibility(View.VISIBLE);
        }
        // identity.hasExpiry decides whether a back image is asked for; when it is, the back
        // sample is loaded from identity.country with the ID icon shown until it loads.
        if (identity.hasExpiry) {
            backIdContainer.setVisibility(View.VISIBLE);
            backImageLabelView.setVisibility(View.VISIBLE);
            idSampleBackImageView.setVisibility(View.VISIBLE);
            WalletUtils.getComponentFromFragment(this).load(identity.country)
                    .placeholder(R.drawable.icon_id).into(idSampleBackImageView);
        } else {
            backIdContainer.setVisibility(View.GONE);
            backImageLabelView.setVisibility(View.GONE);
            idSampleBackImageView.setVisibility(View.GONE);
        }

        // The signature slot and its sample appear together, only for nbi.
        if (hasSupportingDoc) {
            signatureDocContainer.setVisibility(View.VISIBLE);
            signatureSampleContainer.setVisibility(View.VISIBLE);
        } else {
            signatureDocContainer.setVisibility(View.GONE);
            signatureSampleContainer.setVisibility(View.GONE);
        }
        // The passport notice shows only for a PH nationality with a passport; the comparison
        // ignores case, so a lower-case "ph" also matches.
        if (countryCode.equalsIgnoreCase("PH") && identity.type.equals("passport")) {
            phPassportNoticeContainer.setVisibility(View.VISIBLE);
            phPassportNoticeView.setVisibility(View.VISIBLE);
        } else {
            phPassportNoticeContainer.setVisibility(View.GONE);
            phPassportNoticeView.setVisibility(View.GONE);
        }
        // The issuance date row appears only when identity.isExpired is true; hiding it through
        // setIssuanceDateVisible also blanks its text.
        setIssuanceDateVisible(identity.isExpired);
        // The front sample picture is loaded from identity.issuer, with the ID icon as a
        // placeholder.
        WalletUtils.getComponentFromFragment(this).load(identity.issuer)
                .placeholder(R.drawable.icon_id).into(idSampleImageView);
        // Each slot gets its error state cleared, its preview emptied, its checklist hidden and
        // its button label reset.
        setFrontIdError(false);
        frontIdPreview.setImageDrawable(null);
        frontIdPhotoChecklist.setVisibility(View.GONE);
        uploadFrontIdView.setText(R.string.upload_front_id_image);
        setBackIdError(false);
        backIdPreview.setImageDrawable(null);
        backIdPhotoChecklist.setVisibility(View.GONE);
        uploadBackIdView.setText(R.string.upload_back_id_image);
        setSignatureDocError(false);
        signatureDocPreview.setImageDrawable(null);
        signatureDocPhotoChecklist.setVisibility(View.GONE);
        uploadSignatureDocView.setText(R.string.nbi_signature_upload);
        setSupportingDocError(false);
        supportingDocPreview.setImageDrawable(null);
        supportingDocPhotoChecklist.setVisibility(View.GONE);
        uploadSupportingDocView.setText(R.string.upload_supporting_document);
        setStudentPermitError(false);
        studentPermitPreview.setImageDrawable(null);
        studentPermitPhotoChecklist.setVisibility(View.GONE);
        uploadStudentPermitView.setText(R.string.license_receipt_student);
        setReceipt1Error(false);
        receipt1Preview.setImageDrawable(null);
        receipt1PhotoChecklist.setVisibility(View.GONE);
        uploadReceipt1View.setText(R.string.license_receipt_front_image);
        setReceipt2Error(false);
        receipt2Preview.setImageDrawable(null);
        receipt2PhotoChecklist.setVisibility(View.GONE);
        uploadReceipt2View.setText(R.string.license_receipt_back_image);
    }

    @Override
    public void showError(String header) {
        showToast(header);
    }

    @Override
    public void onBackPressed() {
        // System back is routed through the presenter, so stepping back between screens and
        // leaving the flow are both decided by idFlow.goBack rather than by finishing directly.
        idFlow.goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPinRequired(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_id_verif_upload);
        WalletUtils.logScreen(this, IdVerifUploadActivity.class.getSimpleName());
        showTitle("Identity Verification");
        ViewModelProvider.Factory factory = new SelfieViewModelFactory(getApplication());
        // The view model comes from this activity's ViewModelStore, so it outlives configuration
        // changes and keeps uploaded URLs and local paths across recreation; uploadPresenter wraps
        // the same instance for idFlow.
        uploadViewModel = new ViewModelProvider(getViewModelStore(), factory).get(VerificationViewModel.class);
        uploadPresenter = new VerificationRepositoryAdapter(uploadViewModel);
        // Successful uploads use this style with a 3000 duration in turquoise; every failure
        // message uses AppMsg.STYLE_ALERT instead.
        toastStyle = new AppMsg.Style(3000, R.color.turquoise);

        headerView = (TextView) findViewById(R.id.header);
        idTypeLabelView = (TextView) findViewById(R.id.idTypeLabel);
        idPicker = (IdPicker) findViewById(R.id.idPicker);
        pageIndicator = (KycPageIndicator) findViewById(R.id.pageIndicator);

        idTypeContainer = (LinearLayout) findViewById(R.id.idTypeConainer);
        idMainDetailContainer = (LinearLayout) findViewById(R.id.idMainDetailContainer);

        idDetailContainer = (LinearLayout) findViewById(R.id.idDetailConainer);
        idUploadContainer = (LinearLayout) findViewById(R.id.idUploadContainer);
        idTypeDisplayContainer = (LinearLayout) findViewById(R.id.idTypeDisplayContainer);
        additionalDetailsContainer = (LinearLayout) findViewById(R.id.additionalIdDetailsContainer);
        idTypeDisplayView = (TextView) findViewById(R.id.idTypeDisplay);
        idTypeChangeView = (TextView) findViewById(R.id.idTypeChange);
        idTypeAndExpirationView = (TextView) findViewById(R.id.idTypeAndExpiration);
        licenseStatusSpinner = (Spinner) findViewById(R.id.licenseStatus);
        nextButtonContainer = (FrameLayout) findViewById(R.id.nextButtonContainer);
        nextButton = (Button) findViewById(R.id.nextButton);
        changeIdButton = (Button) findViewById(R.id.changeIdButton);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        phPassportNoticeContainer = (LinearLayout) findViewById(R.id.phPassportNoticeContainer);
        phPassportNoticeView = (TextView) findViewById(R.id.phPassportNotice);

        idNumberInput = (EditText) findViewById(R.id.idNumber);

        backImageLabelView = (TextView) findViewById(R.id.backImageLabel);
        idSampleImageView = (ImageView) findViewById(R.id.idSampleImage);
        idSampleBackImageView = (ImageView) findViewById(R.id.idSampleBackImage);
        signatureSampleImageView = (ImageView) findViewById(R.id.signatureSampleImage);
        signatureSampleContainer = (LinearLayout) findViewById(R.id.signatureSampleContainer);

        uploadFrontIdView = (TextView) findViewById(R.id.uploadFrontId);
        uploadBackIdView = (TextView) findViewById(R.id.uploadBackId);
        uploadSignatureDocView = (TextView) findViewById(R.id.uploadSignatureDoc);
        uploadSupportingDocView = (TextView) findViewById(R.id.uploadSupportingDoc);

        frontIdContainer = (LinearLayout) findViewById(R.id.frontIdContainer);
        backIdContainer = (LinearLayout) findViewById(R.id.backIdContainer);
        signatureDocContainer = (LinearLayout) findViewById(R.id.signatureDocContainer);
        supportingDocContainer = (LinearLayout) findViewById(R.id.supportingDocContainer);
        studentPermitContainer = (LinearLayout) findViewById(R.id.studentPermitContainer);
        receipt1Container = (LinearLayout) findViewById(R.id.receipt1Container);
        receipt2Container = (LinearLayout) findViewById(R.id.receipt2Container);

        frontIdPhotoChecklist = (LinearLayout) findViewById(R.id.frontIdPhotoChecklist);
        backIdPhotoChecklist = (LinearLayout) findViewById(R.id.backIdPhotoChecklist);
        signatureDocPhotoChecklist = (LinearLayout) findViewById(R.id.signatureDocPhotoChecklist);
        supportingDocPhotoChecklist = (LinearLayout) findViewById(R.id.supportingDocPhotoChecklist);
        studentPermitPhotoChecklist = (LinearLayout) findViewById(R.id.studentPermitPhotoChecklist);
        receipt1PhotoChecklist = (LinearLayout) findViewById(R.id.receipt1PhotoChecklist);
        receipt2PhotoChecklist = (LinearLayout) findViewById(R.id.receipt2PhotoChecklist);

        frontIdErrorView = (TextView) findViewById(R.id.frontIdError);
        backIdErrorView = (TextView) findViewById(R.id.backIdError);
        signatureDocErrorView = (TextView) findViewById(R.id.signatureDocError);
        supportingDocErrorView = (TextView) findViewById(R.id.supportingDocError);
        studentPermitErrorView = (TextView) findViewById(R.id.studentPermitError);
        receipt1ErrorView = (TextView) findViewById(R.id.receipt1Error);
        receipt2ErrorView = (TextView) findViewById(R.id.receipt2Error);

        frontIdPreview = (ImageView) findViewById(R.id.frontIdPreview);
        backIdPreview = (ImageView) findViewById(R.id.backIdPreview);
        signatureDocPreview = (ImageView) findViewById(R.id.signatureDocPreview);
        supportingDocPreview = (ImageView) findViewById(R.id.supportingDocPreview);
        studentPermitPreview = (ImageView) findViewById(R.id.studentPermitPreview);
        receipt1Preview = (ImageView) findViewById(R.id.receipt1Preview);
        receipt2Preview = (ImageView) findViewById(R.id.receipt2Preview);

        uploadReceipt1View = (TextView) findViewById(R.id.uploadReceipt1);
        uploadReceipt2View = (TextView) findViewById(R.id.uploadReceipt2);
        uploadStudentPermitView = (TextView) findViewById(R.id.uploadStudentPermitReceipt);

        expirationDateLabelView = (TextView) findViewById(R.id.expirationDateLabel);
        expirationTextView = (TextView) findViewById(R.id.expirationText);
        noExpiryCheckBox = (CheckBox) findViewById(R.id.noExpiryCheck);
        licenseStatusLabel = (TextView) findViewById(R.id.licenseStatusLabel);
        licenseReceiptsView = findViewById(R.id.licenseReceipts);
        issuanceCountryView = (TextView) findViewById(R.id.issuanceCountry);
        issuanceTextView = (TextView) findViewById(R.id.issuanceText);
        issuanceLabelView = (TextView) findViewById(R.id.issuanceLabel);
        issuanceTipView = (TextView) findViewById(R.id.issuanceTip);

        // With no key listener and no movement method, the two date fields cannot be typed into;
        // their click listeners open the date pickers instead.
        expirationTextView.setMovementMethod(null);
        expirationTextView.setKeyListener(null);

        issuanceTextView.setMovementMethod(null);
        issuanceTextView.setKeyListener(null);

        // Defaults to the short flow when the intent carries no EXTRA_IS_SHORT_FLOW extra;
        // isKycRefresher is read only when its extra is present and otherwise keeps false.
        boolean isShortFlow = true;
        if (getIntent() != null) {
            Intent intent = getIntent();
            // Callers must pass this extra: nationality and other fields are read from it below
            // without a null check.
            identityVerification = (KycVerification) intent.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");
            isShortFlow = intent.getBooleanExtra("EXTRA_IS_SHORT_FLOW", true);
            if (intent.hasExtra("EXTRA_IS_KYC_REFRESHER")) {
                isKycRefresher = intent.getBooleanExtra("EXTRA_IS_KYC_REFRESHER", false);
            }
        }
        // The navigator also receives the refresher flag and the stored address-verified state,
        // and later chooses the next, back and restart intents.
        flowConfig = IdVerifFlowNavigator.create(isShortFlow);
        boolean addressVerified = AppSession.getInstance().isAddressVerified(this);
        flowConfig.refresher = isKycRefresher;
        flowConfig.addressVerified = addressVerified;

        if (isKycRefresher) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            // The indicator gets the total step count and this screen's position, both looked up
            // under the "id_upload" key.
            pageIndicator.setPageCount(flowConfig.getStepCount());
            pageIndicator.setPage(flowConfig.getStepNumber("id_upload"));
        }
        countryCode = identityVerification.nationality;
        phPassportNoticeView.setText(Html.fromHtml(getString(R.string.ph_passport_notice)));
        // The adapter starts with a "(select)" entry and then adds the valid, expired and student
        // statuses, in that order; onLicenseStatusSelected treats position 0 as no choice, 2 as
        // expired and 3 as student.
        SpinnerItemAdapter<SimpleNamedItem> statusAdapter = new SpinnerItemAdapter<>(this, SimpleNamedItem.of
                ("(select)"));
        statusAdapter.items.add(SimpleNamedItem.of(getString(R.string.drivers_license_status_ok)));
        statusAdapter.items.add(SimpleNamedItem.of(getString(R.string.drivers_license_status_expired)));
        statusAdapter.items.add(SimpleNamedItem.of(getString(R.string.drivers_license_status_student)));
        licenseStatusSpinner.setAdapter(statusAdapter);
        licenseStatusSpinner.setOnItemSelectedListener(new IdUploadSpinnerListener(this));
        // Position 1, the first real status, is preselected.
        licenseStatusSpinner.setSelection(1);
        // idFlow receives this activity as its view, the repository adapter, a string resolver,
        // whether "id_upload" is the last step for this verification, the nationality and the
        // refresher flag.
        idFlow = new IdDocumentPresenter(this, uploadPresenter,
                new StringResolver(this), flowConfig.isLastStep("id_upload", identityVerification),
                countryCode, isKycRefresher);
        idFlow.showDocument(identityVerification);

        // Outside PH there is no type choice: a refresher re-submitting the same document goes
        // straight to screen 803, and everyone else gets a passport preselected, the change link
        // hidden and screen 801.
        if (!countryCode.equals("PH")) {
            if (isKycRefresher && identityVerification.isSameDocument(identityVerification.documentType)) {
                idFlow.setStep(803);
            } else {
                idTypeChangeView.setVisibility(View.GONE);
                idPicker.setSelectedValue("passport");
                selectIdType("passport");
                idFlow.setStep(801);
            }

        } else {
            // For PH the picker is told whether the user is an adult, and tapping the type row
            // returns to the picker screen; only a refresher with the same document is sent to 803
            // here.
            idPicker.setAdult(identityVerification.isAdult());
            idTypeDisplayContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    idFlow.setStep(800);
                }
            });
            if (isKycRefresher && identityVerification.isSameDocument(identityVerification.documentType)) {
                idFlow.setStep(803);
            }
        }
        // Rejection is checked first, so a rejected verification shows the expired-ID header even
        // when isEligible or isRoleValid would also hold; with none of the three, the header and
        // picker title stay as set before.
        if (identityVerification.isRejected) {
            headerView.setText(getString(R.string.kyc_header_expired_id));
            idPicker.setTitle(getString(R.string.kyc_header_expired_id));
        } else if (identityVerification.isEligible()) {
            headerView.setText(getString(R.string.kyc_header_previous_id_below_18));
            idPicker.setTitle(getString(R.string.kyc_header_previous_id_below_18));
        } else if (identityVerification.isRoleValid()) {
            headerView.setText(getString(R.string.kyc_header_previous_id_not_accepted));
            idPicker.setTitle(getString(R.string.kyc_header_previous_id_not_accepted));
        }

        Calendar currentCalendar = Calendar.getInstance();
        // The picker opens on tomorrow's date, since day of month plus one is passed.
        expirationDatePicker = new SpinnerDatePickerDialog(this, expirationDateListener, currentCalendar.get(Calendar
                .YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH) + 1);
        // 2630000000 ms is about 30.4 days, so expiry dates earlier than roughly a month from now
        // cannot be picked; setNeedsReceipts later replaces this dialog with one using its own
        // minimum.
        expirationDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() + 2630000000L);
        // The listener reads the expirationDatePicker field at click time, so it always opens
        // whichever dialog setNeedsReceipts built most recently.
        expirationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idNumberInput.clearFocus();
                expirationDatePicker.setTitle(getString(R.string.id_expiration_date));
                expirationDatePicker.show();
            }
        });

        DatePickerDialog.OnDateSetListener issuanceDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                idFlow.setIssueDate(year, month, dayOfMonth, identityVerification);
            }
        };
        issuanceDatePicker = new SpinnerDatePickerDialog(this, issuanceDateListener, currentCalendar.get(Calendar
                .YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH) + 1);
        // Issue dates cannot be later than now; unlike the expiry dialog, this one is never
        // rebuilt.
        issuanceDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        issuanceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idNumberInput.clearFocus();
                issuanceDatePicker.setTitle(getString(R.string.issuance_date));
                issuanceDatePicker.show();
            }
        });

        // Picking a type in the picker applies it to the form and moves to the details screen 801.
        idPicker.setListener(new IdPicker.Listener() {
            @Override
            public void onIdTypeSelected(String type) {
                selectIdType(type);
                idFlow.setStep(801);
            }
        });

        idSampleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen item is matched by its label text, so the labels here and in the
                // comparisons must stay identical. The same two-item dialog is built by each
                // upload control below, differing only in request codes.
                final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(IdVerifUploadActivity.this);
                builder.setTitle("Upload Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options[which].equals("Take Photo")) {
                            runPermissionRequest(TAKE_PHOTO_REQUEST_CODE_FRONT);
                        } else if (options[which].equals("Choose from Gallery")) {
                            ImageUtils.pickImage(IdVerifUploadActivity.this, PICK_IMAGE_REQUEST_CODE_FRONT);
                        }
                    }
                });
                builder.show();
            }
        });

        uploadFrontIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFrontIdError(false);
                final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(IdVerifUploadActivity.this);
                builder.setTitle("Upload Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options[which].equals("Take Photo")) {
                            // The front upload button uses the literal codes 2 for the camera and
                            // 1 for the gallery, which onActivityResult and runPermissionRequest
                            // treat as front-slot codes.
                            runPermissionRequest(2);
                        } else if (options[which].equals("Choose from Gallery")) {
                            ImageUtils.pickImage(IdVerifUploadActivity.this, 1);
                        }
                    }
                });
                builder.show();
            }
        });

        idSampleBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(IdVerifUploadActivity.this);
                builder.setTitle("Upload Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options[which].equals("Take Photo")) {
                            // Failures while starting the permission check are logged and
                            // reported, so a camera problem shows an alert instead of ending the
                            // activity.
                            try {
                                runPermissionRequest(TAKE_PHOTO_REQUEST_CODE_BACK);
                            } catch (Exception ex) {
                                ErrorLogger.logException(ex);
                                AppMsg.makeText(IdVerifUploadActivity.this, "Failed to open camera", AppMsg.STYLE_ALERT).show();
                            }
                        } else if (options[which].equals("Choose from Gallery")) {
                            ImageUtils.pickImage(IdVerifUploadActivity.this, PICK_IMAGE_REQUEST_CODE_BACK);
                        }
                    }
                });
                builder.show();
            }
        });

        uploadBackIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackIdError(false);
                final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(IdVerifUploadActivity.this);
                builder.setTitle("Upload Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options[which].equals("Take Photo")) {
                            try {
                                // The back upload button uses the ID codes: 3 for the camera, 4
                                // for the gallery.
                                runPermissionRequest(TAKE_PHOTO_REQUEST_CODE_ID);
                            } catch (Exception ex) {
                                ErrorLogger.logException(ex);
                                AppMsg.makeText(IdVerifUploadActivity.this, "Failed to open camera", AppMsg.STYLE_ALERT).show();
                            }
                        } else if (options[which].equals("Choose from Gallery")) {
                            ImageUtils.pickImage(IdVerifUploadActivity.this, PICK_IMAGE_REQUEST_CODE_ID);
                        }
                    }
                });
                builder.show();
            }
        });

        signatureSampleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(IdVerifUploadActivity.this);
                builder.setTitle("Upload Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options[which].equals("Take Photo")) {
                            try {
                                runPermissionRequest(TAKE_PHOTO_REQUEST_CODE_SIGNATURE_SAMPLE);
                            } catch (Exception ex) {
                                ErrorLogger.logException(ex);
                                AppMsg.makeText(IdVerifUploadActivity.this, "Failed to open camera", AppMsg.STYLE_ALERT).show();
                            }
                        } else if (options[which].equals("Choose from Gallery")) {
                            ImageUtils.pickImage(IdVerifUploadActivity.this, PICK_IMAGE_REQUEST_CODE_SIGNATURE_SAMPLE);
                        }
                    }
                });
                builder.show();
            }
        });

        uploadSignatureDocView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(IdVerifUploadActivity.this);
                builder.setTitle("Upload Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options[which].equals("Take Photo")) {
                            try {
                                runPermissionRequest(TAKE_PHOTO_REQUEST_CODE_SIGNATURE);
                            } catch (Exception ex) {
                                ErrorLogger.logException(ex);
                                AppMsg.makeText(IdVerifUploadActivity.this, "Failed to open camera", AppMsg.STYLE_ALERT).show();
                            }
                        } else if (options[which].equals("Choose from Gallery")) {
                            ImageUtils.pickImage(IdVerifUploadActivity.this, PICK_IMAGE_REQUEST_CODE_SIGNATURE);
                        }
                    }
                });
                builder.show();
            }
        });

        uploadSupportingDocView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSupportingDocError(false);
                final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(IdVerifUploadActivity.this);
                builder.setTitle("Upload Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options[which].equals("Take Photo")) {
                            try {
                                runPermissionRequest(TAKE_PHOTO_REQUEST_CODE_SUPPORTING);
                            } catch (Exception ex) {
                                ErrorLogger.logException(ex);
                                AppMsg.makeText(IdVerifUploadActivity.this, "Failed to open camera", AppMsg.STYLE_ALERT).show();
                            }
                        } else if (options[which].equals("Choose from Gallery")) {
                            ImageUtils.pickImage(IdVerifUploadActivity.this, PICK_IMAGE_REQUEST_CODE_SUPPORTING);
                        }
                    }
                });
                builder.show();
            }
        });

        uploadReceipt1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReceipt1Error(false);
                final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(IdVerifUploadActivity.this);
                builder.setTitle("Upload Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options[which].equals("Take Photo")) {
                            try {
                                runPermissionRequest(TAKE_PHOTO_REQUEST_CODE_TAX_ID);
                            } catch (Exception ex) {
                                ErrorLogger.logException(ex);
                                AppMsg.makeText(IdVerifUploadActivity.this, "Failed to open camera", AppMsg.STYLE_ALERT).show();
                            }
                        } else if (options[which].equals("Choose from Gallery")) {
                            ImageUtils.pickImage(IdVerifUploadActivity.this, PICK_IMAGE_REQUEST_CODE_TAX_ID);
                        }
                    }
                });
                builder.show();
            }
        });

        uploadReceipt2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReceipt2Error(false);
                final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(IdVerifUploadActivity.this);
                builder.setTitle("Upload Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options[which].equals("Take Photo")) {
                            try {
                                runPermissionRequest(TAKE_PHOTO_REQUEST_CODE);
                            } catch (Exception ex) {
                                ErrorLogger.logException(ex);
                                AppMsg.makeText(IdVerifUploadActivity.this, "Failed to open camera", AppMsg.STYLE_ALERT).show();
                            }
                        } else if (options[which].equals("Choose from Gallery")) {
                            ImageUtils.pickImage(IdVerifUploadActivity.this, PICK_IMAGE_REQUEST_CODE);
                        }
                    }
                });
                builder.show();
            }
        });

        uploadStudentPermitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStudentPermitError(false);
                final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(IdVerifUploadActivity.this);
                builder.setTitle("Upload Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options[which].equals("Take Photo")) {
                            try {
                                runPermissionRequest(TAKE_PHOTO_REQUEST_CODE_flow);
                            } catch (Exception ex) {
                                ErrorLogger.logException(ex);
                                AppMsg.makeText(IdVerifUploadActivity.this, "Failed to open camera", AppMsg.STYLE_ALERT).show();
                            }
                        } else if (options[which].equals("Choose from Gallery")) {
                            ImageUtils.pickImage(IdVerifUploadActivity.this, PICK_IMAGE_REQUEST_CODE_flow);
                        }
                    }
                });
                builder.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isKycRefresher) {
                    switch (idFlow.step) {
                        case 803:
                            WalletUtils.logEvent(IdVerifUploadActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"),
                                    new Pair<String, String>("action", "ID-" +
                                    " Additional Details- User Clicks Next"));
                            break;
                        case 802:
                            WalletUtils.logEvent(IdVerifUploadActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"),
                                    new Pair<String, String>("action", "ID-" +
                                    " User Uploads Image"));
                            break;
                        case 800:
                            if (identityVerification.isEligible())
                                WalletUtils.logEvent(IdVerifUploadActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"),
                                        new Pair<String, String>("action",
                                        "ID-" +
                                        " Underage- User Selects ID"));
                            else if (identityVerification.isRoleValid())
                                WalletUtils.logEvent(IdVerifUploadActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"),
                                        new Pair<String, String>("action",
                                        "ID- " +
                                        "Not Accepted- User Selects ID"));
                            else
                                WalletUtils.logEvent(IdVerifUploadActivity.this, "KYC Refresher", new Pair<String, String>("type", "ID"),
                                        new Pair<String, String>("action",
                                        "ID- " +
                                        "Expired- User Selects ID"));
                            break;
                    }
                }
                // Submission always reads the current form through buildSubmitParams; the
                // refresher analytics above only add events and never block the submit.
                idFlow.submit(buildSubmitParams(IdVerifUploadActivity.this), identityVerification);
            }
        });

        changeIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Change ID returns to the type picker screen 800.
                idFlow.setStep(800);
            }
        });

        noExpiryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked no-expiry box disables the expiry on both identityVerification and
                // idFlow; unchecking enables it again.
                boolean enabled = !isChecked;
                identityVerification.setEnabled(enabled);
                idFlow.setExpiryEnabled(enabled);
            }
        });

        // Runs only on recreation. The view model keeps its local paths through configuration
        // changes, so set*Image can redraw each preview from them; onResume runs afterwards and
        // may apply a different step from the intent.
        if (savedInstanceState != null) {
            idFlow.setStep(savedInstanceState.getInt("SCREEN"));
            if (!TextUtils.isEmpty(savedInstanceState.getString("UPLOADER"))) {
                setFrontIdImage(savedInstanceState.getString("UPLOADER"));
            }
            if (!TextUtils.isEmpty(savedInstanceState.getString("UPLOADER_BACK"))) {
                setBackIdImage(savedInstanceState.getString("UPLOADER_BACK"));
            }
            if (!TextUtils.isEmpty(savedInstanceState.getString("UPLOADER_RECEIPT_FRONT"))) {
                setReceipt1Image(savedInstanceState.getString("UPLOADER_RECEIPT_FRONT"));
            }
            if (!TextUtils.isEmpty(savedInstanceState.getString("UPLOADER_RECEIPT_BACK"))) {
                setReceipt2Image(savedInstanceState.getString("UPLOADER_RECEIPT_BACK"));
            }
            if (!TextUtils.isEmpty(savedInstanceState.getString("UPLOADER_RECEIPT_STUDENT_PERMIT"))) {
                setStudentPermitImage(savedInstanceState.getString("UPLOADER_RECEIPT_STUDENT_PERMIT"));
            }
            if (!TextUtils.isEmpty(savedInstanceState.getString("ID_VERIF_DATE"))) {
                String dateString = savedInstanceState.getString("ID_VERIF_DATE");
                // The string was written as yyyy-MM-dd by onSaveInstanceState; a month part of 03
                // becomes Calendar month 2, because Calendar months start at zero.
                String[] dateParts = dateString.split("-");
                if (dateParts != null && dateParts.length == 3) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt
                            (dateParts[2]));
                    Date date = calendar.getTime();
                    idFlow.setExpiryDate(date, identityVerification);
                }
            }
            if (!TextUtils.isEmpty(savedInstanceState.getString("ID_ISSUE_DATE"))) {
                String dateString = savedInstanceState.getString("ID_ISSUE_DATE");
                String[] dateParts = dateString.split("-");
                if (dateParts != null && dateParts.length == 3) {
                    // The issue date goes through the same parse and month shift but is passed to
                    // idFlow as year, month and day, not as a Date.
                    idFlow.setIssueDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer
                            .parseInt(dateParts[2]), identityVerification);
                }
            }
        }
        // Every controller shares one rationale, anchored to the ID-type container.
        CameraPermissionRationale rationale = new CameraPermissionRationale(idTypeContainer);

        // Each handler checks the camera permission, asks for it with its own permission code, and
        // on grant starts its capture; the front button's controller opens the framed camera with
        // code 2.
        frontIdPermissionRequest = new PermissionController(rationale, new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkCameraPermission((Activity) IdVerifUploadActivity.this);
            }

            @Override
            public void onGranted() {
                openFramedCamera(2);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestCameraPermission(IdVerifUploadActivity.this, CAMERA_PERMISSION_REQUEST_CODE_FRONT);
            }
        });

        backIdPermissionRequest = new PermissionController(rationale, new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkCameraPermission((Activity) IdVerifUploadActivity.this);
            }

            @Override
            public void onGranted() {
                // open camera
                openFramedCamera(TAKE_PHOTO_REQUEST_CODE_ID);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestCameraPermission(IdVerifUploadActivity.this, CAMERA_PERMISSION_REQUEST_CODE_ID);
            }
        });
        // Supporting, signature, receipt and student-permit captures use the system camera through
        // openCamera, while the front and back ID captures use the framed camera.
        supportingDocPermissionRequest = new PermissionController(rationale, new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkCameraPermission((Activity) IdVerifUploadActivity.this);
            }

            @Override
            public void onGranted() {
                // open camera
                openCamera(TAKE_PHOTO_REQUEST_CODE_SUPPORTING);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestCameraPermission(IdVerifUploadActivity.this, CAMERA_PERMISSION_REQUEST_CODE_SUPPORTING);
            }
        });
        signatureDocPermissionRequest = new PermissionController(rationale, new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkCameraPermission((Activity) IdVerifUploadActivity.this);
            }

            @Override
            public void onGranted() {
                // open camera
                openCamera(TAKE_PHOTO_REQUEST_CODE_SIGNATURE);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestCameraPermission(IdVerifUploadActivity.this, CAMERA_PERMISSION_REQUEST_CODE_SIGNATURE);
            }
        });
        receiptFrontPermissionRequest = new PermissionController(rationale, new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkCameraPermission((Activity) IdVerifUploadActivity.this);
            }

            @Override
            public void onGranted() {
                openCamera(TAKE_PHOTO_REQUEST_CODE_TAX_ID);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestCameraPermission(IdVerifUploadActivity.this, CAMERA_PERMISSION_REQUEST_CODE_TAX_ID);
            }
        });
        receiptBackPermissionRequest = new PermissionController(rationale, new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkCameraPermission((Activity) IdVerifUploadActivity.this);
            }

            @Override
            public void onGranted() {
                openCamera(TAKE_PHOTO_REQUEST_CODE);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestCameraPermission(IdVerifUploadActivity.this, CAMERA_PERMISSION_REQUEST_CODE);
            }
        });
        studentPermitPermissionRequest = new PermissionController(rationale, new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkCameraPermission((Activity) IdVerifUploadActivity.this);
            }

            @Override
            public void onGranted() {
                openCamera(TAKE_PHOTO_REQUEST_CODE_flow);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestCameraPermission(IdVerifUploadActivity.this, CAMERA_PERMISSION_REQUEST_CODE_FLOW);
            }
        });

        // The sample-image controllers use codes 37 and 38 for the framed camera and 25 for the
        // signature sample, so their results land in the sample branches of onActivityResult.
        frontSamplePermissionRequest = new PermissionController(rationale, new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkCameraPermission((Activity) IdVerifUploadActivity.this);
            }

            @Override
            public void onGranted() {
                openFramedCamera(TAKE_PHOTO_REQUEST_CODE_FRONT);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestCameraPermission(IdVerifUploadActivity.this, CAMERA_PERMISSION_REQUEST_CODE_ID_SAMPLE);
            }
        });
        backSamplePermissionRequest = new PermissionController(rationale, new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkCameraPermission((Activity) IdVerifUploadActivity.this);
            }

            @Override
            public void onGranted() {
                openFramedCamera(TAKE_PHOTO_REQUEST_CODE_BACK);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestCameraPermission(IdVerifUploadActivity.this, CAMERA_PERMISSION_REQUEST_CODE_BACK);
            }
        });
        supportingSamplePermissionRequest = new PermissionController(rationale, new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkCameraPermission((Activity) IdVerifUploadActivity.this);
            }

            @Override
            public void onGranted() {
                openCamera(TAKE_PHOTO_REQUEST_CODE_SIGNATURE_SAMPLE);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestCameraPermission(IdVerifUploadActivity.this, CAMERA_PERMISSION_REQUEST_CODE_SIGNATURE_SAMPLE);
            }
        });
        // Filled last, after every listener is in place; the country picker cannot open before
        // this line because its click listener is attached only below.
        issuanceCountries = AppUtils.getCountries(this);
        issuanceCountryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idNumberInput.clearFocus();
                showCountryPicker();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // All ten controllers register with their permission sources while the activity is
        // visible; onStop removes exactly the same ten, so any controller added here must be
        // removed there too.
        frontIdPermissionRequest.permissions.addListener(frontIdPermissionRequest);
        backIdPermissionRequest.permissions.addListener(backIdPermissionRequest);
        supportingDocPermissionRequest.permissions.addListener(supportingDocPermissionRequest);
        signatureDocPermissionRequest.permissions.addListener(signatureDocPermissionRequest);
        receiptFrontPermissionRequest.permissions.addListener(receiptFrontPermissionRequest);
        receiptBackPermissionRequest.permissions.addListener(receiptBackPermissionRequest);
        studentPermitPermissionRequest.permissions.addListener(studentPermitPermissionRequest);
        supportingSamplePermissionRequest.permissions.addListener(supportingSamplePermissionRequest);
        frontSamplePermissionRequest.permissions.addListener(frontSamplePermissionRequest);
        backSamplePermissionRequest.permissions.addListener(backSamplePermissionRequest);
    }

    @Override
    public void onStop() {
        super.onStop();
        frontIdPermissionRequest.permissions.removeListener(frontIdPermissionRequest);
        backIdPermissionRequest.permissions.removeListener(backIdPermissionRequest);
        supportingDocPermissionRequest.permissions.removeListener(supportingDocPermissionRequest);
        signatureDocPermissionRequest.permissions.removeListener(signatureDocPermissionRequest);
        receiptFrontPermissionRequest.permissions.removeListener(receiptFrontPermissionRequest);
        receiptBackPermissionRequest.permissions.removeListener(receiptBackPermissionRequest);
        studentPermitPermissionRequest.permissions.removeListener(studentPermitPermissionRequest);
        supportingSamplePermissionRequest.permissions.removeListener(supportingSamplePermissionRequest);
        frontSamplePermissionRequest.permissions.removeListener(frontSamplePermissionRequest);
        backSamplePermissionRequest.permissions.removeListener(backSamplePermissionRequest);
    }

    public final void runPermissionRequest(int permissionRequestCode) {
        // Maps each take-photo code to its controller; a code with no matching controller does
        // nothing. Which of granting, asking or explaining happens next is left to the controller
        // and its handler.
        if (permissionRequestCode == TAKE_PHOTO_REQUEST_CODE_ID) {
            backIdPermissionRequest.checkPermission();
        } else if (permissionRequestCode == 2) {
            frontIdPermissionRequest.checkPermission();
        } else if (permissionRequestCode == TAKE_PHOTO_REQUEST_CODE) {
            receiptBackPermissionRequest.checkPermission();
        } else if (permissionRequestCode == TAKE_PHOTO_REQUEST_CODE_SUPPORTING) {
            supportingDocPermissionRequest.checkPermission();
        } else if (permissionRequestCode == TAKE_PHOTO_REQUEST_CODE_SIGNATURE) {
            signatureDocPermissionRequest.checkPermission();
        } else if (permissionRequestCode == TAKE_PHOTO_REQUEST_CODE_TAX_ID) {
            receiptFrontPermissionRequest.checkPermission();
        } else if (permissionRequestCode == TAKE_PHOTO_REQUEST_CODE_flow) {
            studentPermitPermissionRequest.checkPermission();
        } else if (permissionRequestCode == TAKE_PHOTO_REQUEST_CODE_FRONT) {
            frontSamplePermissionRequest.checkPermission();
        } else if (permissionRequestCode == TAKE_PHOTO_REQUEST_CODE_BACK) {
            backSamplePermissionRequest.checkPermission();
        } else if (permissionRequestCode == TAKE_PHOTO_REQUEST_CODE_SIGNATURE_SAMPLE) {
            supportingSamplePermissionRequest.checkPermission();
        }
    }

    public final File photoFileFor(int requestCode) {
        // The path depends only on the request code, e.g. code 21 gives
        // files/photos/image_kyc_21.png, so each slot reuses one file and a new capture for that
        // slot replaces the previous one.
        File photoStorageDir = new File(getFilesDir(), "photos");
        String imageFileName = "image_kyc_" + requestCode + ".png";
        return new File(photoStorageDir, imageFileName);
    }

    // Reacts to a driver's license status chosen in the spinner
    public final void onLicenseStatusSelected(int status) {
        // Status 2 (expired) asks for receipts and relaxes the expiry minimum. Status 3 shows the
        // student permit, and status 0 counts as no selection. The student permit box is hidden
        // first, and setStudentPermitVisible shows it again only for status 3.
        studentPermitContainer.setVisibility(View.GONE);
        boolean expired = status == 2;
        boolean student = status == 3;
        setNeedsReceipts(expired);
        idFlow.licenseStatusAccepted = status != 0;
        idFlow.needsStudentPermit = student;
        idFlow.view.setStudentPermitVisible(student);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_id_verif, menu);
        // Only the item for the language not currently active is shown, so the menu always offers
        // a switch to the other language.
        englishMenuItem = menu.findItem(R.id.action_english);
        tagalogMenuItem = menu.findItem(R.id.action_tagalog);
        boolean isTagalog = LocaleUtils.isLanguage(this, "tagalog");
        tagalogMenuItem.setVisible(!isTagalog);
        englishMenuItem.setVisible(isTagalog);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                idFlow.goBack();
                return true;
            case R.id.action_english:
                // Before restarting, the form, current step and verification object are stored in
                // this activity's intent, the same extras onResume reads back.
                saveStateToIntent();
                getIntent().putExtra("SCREEN", idFlow.step);
                getIntent().putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
                LocaleUtils.setLanguage(this, "english");
                restartActivity();
                return true;
            case R.id.action_tagalog:
                saveStateToIntent();
                getIntent().putExtra("SCREEN", idFlow.step);
                getIntent().putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
                LocaleUtils.setLanguage(this, "tagalog");
                restartActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writing the state on every pause means the intent always holds the latest entries and
        // step when onResume runs next.
        saveStateToIntent();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getIntent() != null) {
            Intent intent = getIntent();
            String type = intent.getStringExtra("type");
            // The type has to be applied before the text, dates and image URLs below. setIdType
            // runs selectIdType, which resets all previews, and clears the stored dates, number
            // and front/back URLs when the type differs from identityVerification.documentType.
            // Restoring the fields first would wipe them again.
            if (type != null) {
                setIdType(type);
                // The license status is applied right after the type, because selectIdType resets
                // receipts and the student permit flag for every type.
                if (type.equals("drivers_license") && intent.hasExtra("license_status")) {
                    selectLicenseStatus(intent.getIntExtra("license_status", 0));
                }
            }

            if (intent.hasExtra("value")) {
                idNumberInput.setText(intent.getStringExtra("value"));
            }

            // setIssuanceCountry looks the stored code up again; an unknown code leaves
            // issuanceCountry as it is.
            if (intent.hasExtra("issuance_country")) {
                setIssuanceCountry(intent.getStringExtra("issuance_country"));
            }
            // The stored Date is split back into year, month and day so it goes through the same
            // idFlow.setIssueDate path as a date picked in the dialog.
            if (intent.hasExtra("issuance_date")) {
                Date issuanceDate = (Date) intent.getSerializableExtra("issuance_date");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(issuanceDate);
                idFlow.setIssueDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar
                        .DAY_OF_MONTH), identityVerification);
            }

            if (intent.hasExtra("expiration_date")) {
                Date expirationDate = (Date) intent.getSerializableExtra("expiration_date");
                idFlow.setExpiryDate(expirationDate, identityVerification);
            }

            // This extra is saved only for expiry-optional types; setting the box fires its
            // listener when the state changes, which re-enables or disables the expiry.
            if (intent.hasExtra("expiration_check")) {
                noExpiryCheckBox.setChecked(getIntent().getBooleanExtra("expiration_check", false));
            }

            // The local path has to be set before setFrontIdImage, which draws nothing while the
            // view model holds no path; an empty URL skips the slot.
            if (intent.hasExtra("front_id_url")) {
                String frontIdUrl = intent.getStringExtra("front_id_url");
                if (!TextUtils.isEmpty(frontIdUrl)) {
                    if (intent.hasExtra("front_id_url_image_path")) {
                        uploadViewModel.setFrontImagePath(intent.getStringExtra("front_id_url_image_path"));
                    }
                    setFrontIdImage(frontIdUrl);
                }
            }

            if (intent.hasExtra("back_id_url")) {
                String backIdUrl = intent.getStringExtra("back_id_url");
                if (!TextUtils.isEmpty(backIdUrl)) {
                    if (intent.hasExtra("back_id_url_image_path")) {
                        uploadViewModel.setBackImagePath(intent.getStringExtra("back_id_url_image_path"));
                    }
                    setBackIdImage(backIdUrl);
                }
            }

            // Receipts are restored only for a driver's license. The spinner status has already
            // been applied through selectLicenseStatus.
            if (type != null && type.equals("drivers_license")) {
                if (intent.hasExtra("receipt1_url")) {
                    String receipt1Url = intent.getStringExtra("receipt1_url");
                    if (!TextUtils.isEmpty(receipt1Url)) {
                        if (intent.hasExtra("receipt1_url_image_path")) {
                            uploadViewModel.setReceipt1ImagePath(intent.getStringExtra("receipt1_url_image_path"));
                        }
                        setReceipt1Image(receipt1Url);
                    }
                }
                if (intent.hasExtra("receipt2_url")) {
                    String receipt2Url = intent.getStringExtra("receipt2_url");
                    if (!TextUtils.isEmpty(receipt2Url)) {
                        if (intent.hasExtra("receipt2_url_image_path")) {
                            uploadViewModel.setReceipt2ImagePath(intent.getStringExtra("receipt2_url_image_path"));
                        }
                        setReceipt2Image(receipt2Url);
                    }
                }
                if (intent.hasExtra("receipt_student_permit_url")) {
                    String receiptSupporting = intent.getStringExtra("receipt_student_permit_url");
                    if (!TextUtils.isEmpty(receiptSupporting)) {
                        if (intent.hasExtra("receipt_student_permit_url_image_path")) {
                            uploadViewModel.setStudentReceiptImagePath(intent.getStringExtra
                                    ("receipt_student_permit_url_image_path"));
                        }
                        setStudentPermitImage(receiptSupporting);
                    }
                }
            }
        }
        // Every onPause writes SCREEN, so after the first pause the stored step wins over both the
        // computed default and the step restored in onCreate.
        if (getIntent() != null && getIntent().hasExtra("SCREEN")) {
            int currentStep = getIntent().getIntExtra("SCREEN", 800);
            idFlow.setStep(currentStep);
        } else {
            // Without a stored step: a refresher with the same document gets 803; any non-PH
            // nationality 801; PH, or a null nationality, 800.
            idFlow.setStep(isKycRefresher && identityVerification.isSameDocument(identityVerification.documentType)
                    ? 803 : (countryCode != null && !countryCode
                    .equals("PH") ? 801 :
                    800));
        }
    }

    public final void saveStateToIntent() {
        // type is null when the picker has no selection; then no license extras are written and
        // the expiry-optional check fails.
        String type = idPicker.getSelectedValue();
        getIntent().putExtra("type", type);
        getIntent().putExtra("value", idNumberInput.getText().toString());

        if (type != null && type.equals("drivers_license")) {
            getIntent().putExtra("license_status", licenseStatusSpinner.getSelectedItemPosition());
        }
        if (!TextUtils.isEmpty(uploadViewModel.getFrontImageUrl())) {
            getIntent().putExtra("front_id_url", uploadViewModel.getFrontImageUrl());
            getIntent().putExtra("front_id_url_image_path", uploadViewModel.getFrontImagePath());
        }

        if (!TextUtils.isEmpty(uploadViewModel.getBackImageUrl())) {
            getIntent().putExtra("back_id_url", uploadViewModel.getBackImageUrl());
            getIntent().putExtra("back_id_url_image_path", uploadViewModel.getBackImagePath());
        }
        if (issuanceCountry != null) {
            getIntent().putExtra("issuance_country", issuanceCountry.value);
        }
        // Dates are stored as Date objects, which onResume reads back with getSerializableExtra.
        if (identityVerification.issueDate != null) {
            getIntent().putExtra("issuance_date", identityVerification.issueDate);
        }
        if (identityVerification.submittedDate != null) {
            getIntent().putExtra("expiration_date", identityVerification.submittedDate);
        }
        // The checkbox state is kept only for types where the user can choose it; for other types
        // selectIdType sets it from the type.
        if (Arrays.asList(KycVerification.EXPIRY_OPTIONAL_DOCUMENTS).contains(type)) {
            getIntent().putExtra("expiration_check", noExpiryCheckBox.isChecked());
        }
        if (type != null && type.equals("drivers_license")) {
            // Receipts are saved under the same position rule used by submit: receipts at position
            // 2, the student permit at position 3.
            if (licenseStatusSpinner.getSelectedItemPosition() == 2 && !TextUtils.isEmpty(uploadViewModel
                    .getReceipt1ImageUrl())) {
                getIntent().putExtra("receipt1_url", uploadViewModel.getReceipt1ImageUrl());
                getIntent().putExtra("receipt1_url_image_path", uploadViewModel.getReceipt1ImagePath());
            }
            if (licenseStatusSpinner.getSelectedItemPosition() == 2 && !TextUtils.isEmpty(uploadViewModel
                    .getReceipt2ImageUrl())) {
                getIntent().putExtra("receipt2_url", uploadViewModel.getReceipt2ImageUrl());
                getIntent().putExtra("receipt2_url_image_path", uploadViewModel.getReceipt2ImagePath());
            }
            if (licenseStatusSpinner.getSelectedItemPosition() == 3 && !TextUtils.isEmpty(uploadViewModel
                    .getStudentReceiptImageUrl())) {
                getIntent().putExtra("receipt_student_permit_url", uploadViewModel.getStudentReceiptImageUrl());
                getIntent().putExtra("receipt_student_permit_url_image_path", uploadViewModel
                        .getStudentReceiptImagePath());
            }
        }
        getIntent().putExtra("SCREEN", idFlow.step);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle stores the step, every upload URL and the two dates as yyyy-MM-dd strings,
        // which onCreate parses back on recreation.
        outState.putInt("SCREEN", idFlow.step);
        outState.putString("UPLOADER", uploadViewModel.getFrontImageUrl());
        outState.putString("UPLOADER_BACK", uploadViewModel.getBackImageUrl());
        outState.putString("UPLOADER_SUPPORTING_DOG", uploadViewModel.getSupportingDocUrl());
        outState.putString("UPLOADER_RECEIPT_FRONT", uploadViewModel.getReceipt1ImageUrl());
        outState.putString("UPLOADER_RECEIPT_BACK", uploadViewModel.getReceipt2ImageUrl());
        outState.putString("UPLOADER_RECEIPT_STUDENT_PERMIT", uploadViewModel.getStudentReceiptImageUrl());
        if (identityVerification.submittedDate != null) {
            outState.putString("ID_VERIF_DATE", new SimpleDateFormat("yyyy-MM-dd").format(identityVerification
                    .submittedDate));
        }
        if (identityVerification.issueDate != null) {
            outState.putString("ID_ISSUE_DATE", new SimpleDateFormat("yyyy-MM-dd").format(identityVerification
                    .issueDate));
        }
    }

    public final void openFramedCamera(int requestCode) {
        // The framed camera receives the session PIN, a header title and the file name to write.
        Intent i = new Intent(this, FramedCameraForIdUploadActivity.class);
        i.putExtra("pin", AppSession.getInstance().pin);
        // Codes 3 and 38 get the back title, 2 and 37 the front title, and every other code the
        // supporting-document title.
        i.putExtra("extra_header_title", requestCode == TAKE_PHOTO_REQUEST_CODE_ID ||
                requestCode == TAKE_PHOTO_REQUEST_CODE_BACK ?
                "Back of ID" : (requestCode == 2 ||
                requestCode == TAKE_PHOTO_REQUEST_CODE_FRONT ?
                "Front of ID" : "Supporting Document"));
        // The name matches the one photoFileFor builds, which onActivityResult uses to find the
        // captured file.
        i.putExtra("extra_file_name", "image_kyc_" + requestCode + ".png");
        startActivityForResult(i, requestCode);
    }

    public final void openCamera(int requestCode) {
        try {
            // The system camera writes straight to the file photoFileFor names, through a
            // FileProvider Uri; an older file is deleted first, otherwise the parent folder is
            // created.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imageFile = photoFileFor(requestCode);
            if (imageFile.exists()) {
                imageFile.delete();
            } else {
                imageFile.getParentFile().mkdirs();
            }
            Uri uri = FileProvider.getUriForFile(this, "asia.coins.mobile.provider", imageFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The write grant is always added; below Lollipop the Uri is also attached as
            // ClipData.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                ClipData clip =
                        ClipData.newUri(getContentResolver(), "A photo", uri);
                cameraIntent.setClipData(clip);
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivityForResult(cameraIntent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.logException(ex);
            AppMsg.makeText(this, "Failed to open camera", AppMsg.STYLE_ALERT).show();
        }
    }

    public static Map buildSubmitParams(IdVerifUploadActivity activity) {
        // Focus moves from the ID number field to the next button before the text is read.
        activity.idNumberInput.clearFocus();
        activity.nextButton.requestFocus();
        Map<String, String> params = new HashMap<>();
        String type = activity.idPicker.getSelectedValue();
        params.put("document_type", type);
        params.put("document_value", activity.idNumberInput.getText().toString());
        AddressItem<String> country = activity.issuanceCountry;
        if (country != null) {
            params.put("document_issue_country", country.value);
        }
        if (!TextUtils.isEmpty(activity.uploadViewModel.getFrontImageUrl())) {
            params.put("front_id_url", activity.uploadViewModel.getFrontImageUrl());
        }
        if (!TextUtils.isEmpty(activity.uploadViewModel.getBackImageUrl())) {
            params.put("back_id_url", activity.uploadViewModel.getBackImageUrl());
        }
        // Extra documents are sent only for the type that shows their slot and only when a URL
        // exists: the supporting document for prc_2019, the signature for nbi.
        if (type != null && type.equals("prc_2019") && !TextUtils.isEmpty(activity.uploadViewModel.getSupportingDocUrl())) {
            params.put("supporting_doc_url", activity.uploadViewModel.getSupportingDocUrl());
        }
        if (type != null && type.equals("nbi") && !TextUtils.isEmpty(activity.uploadViewModel.getSignatureImageUrl())) {
            params.put("signature_doc_url", activity.uploadViewModel.getSignatureImageUrl());
        }
        // License receipts follow the spinner: position 2 sends both receipt URLs, position 3 the
        // student permit, and any other position sends none.
        if (type != null && type.equals("drivers_license")) {
            if (activity.licenseStatusSpinner.getSelectedItemPosition() == 2 && !TextUtils.isEmpty(activity.uploadViewModel.getReceipt1ImageUrl())) {
                params.put("receipt1_url", activity.uploadViewModel.getReceipt1ImageUrl());
            }
            if (activity.licenseStatusSpinner.getSelectedItemPosition() == 2 && !TextUtils.isEmpty(activity.uploadViewModel.getReceipt2ImageUrl())) {
                params.put("receipt2_url", activity.uploadViewModel.getReceipt2ImageUrl());
            }
            if (activity.licenseStatusSpinner.getSelectedItemPosition() == 3 && !TextUtils.isEmpty(activity.uploadViewModel.getStudentReceiptImageUrl())) {
                params.put("receipt_student_permit_url", activity.uploadViewModel.getStudentReceiptImageUrl());
            }
        }
        return params;
    }

    @Override
    public void setLoading(boolean isOn) {
        // Loading disables the next button, so a submit cannot be repeated while one is running.
        nextButton.setEnabled(!isOn );
        progressBar.setVisibility(isOn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showToast(String message) {
        AppMsg.makeText(this, message, AppMsg.STYLE_ALERT).show();
    }

    @Override
    public void setIssuanceDateText(String text) {
        issuanceTextView.setText(text);
    }

    public void showUploadProgress(String message) {
        // Any dialog already showing is closed first, so at most one upload dialog is ever open.
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, null, message);
    }

    @Override
    public void setIssuanceCountry(String code) {
        // The code is looked up in the country picker library's English master list; the stored
        // value is the name code in upper case, e.g. "ph" becomes "PH".
        com.hbb20.CCPCountry country = com.hbb20.CCPCountry.getCountryForNameCodeFromLibraryMasterList(this, CountryCodePicker.Language.ENGLISH, code);
        if (country != null) {
            issuanceCountry = new AddressItem<>(country.getNameCode().toUpperCase(), country.getName());
            issuanceCountryView.setText(issuanceCountry.text);
        }
    }

    @Override
    public void setFrontIdImage(String imageUrl) {
        // Without a local path the URL is not stored either, so a slot only counts as filled when
        // the view model already has its file.
        if (uploadViewModel.getFrontImagePath() == null) {
            return;
        }
        if (isActivityAlive()) {
            // The preview comes from the local file, not the URL, at the view's current size. Both
            // caches are skipped, so a new photo written to the same file name replaces the old
            // picture on screen.
            WalletUtils.getComponentFromFragment(this).load(uploadViewModel
                    .getFrontImagePath()).override(frontIdPreview.getWidth(), frontIdPreview.getHeight()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).into(frontIdPreview);
        }
        // The URL is stored even when the activity is no longer alive and the preview is skipped.
        uploadViewModel.setFrontImageUrl(imageUrl);
        frontIdPhotoChecklist.setVisibility(View.VISIBLE);
        uploadFrontIdView.setVisibility(View.VISIBLE);
        uploadFrontIdView.setText(getString(R.string.change_image));
        // Tapping the preview opens the local file full screen, passing the session PIN; the path
        // is read at tap time, so it follows later changes.
        frontIdPreview.setOnClickListener(v -> {
            String filePath = uploadViewModel.getFrontImagePath();
            if (filePath != null) {
                Intent intent = new Intent(IdVerifUploadActivity.this, PhotoViewActivity.class);
                intent.putExtra("photo", Uri.fromFile(new File(filePath)));
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setReceipt2Image(String imageUrl) {
        // Same pattern as the front slot, using the receipt 2 path and URL.
        if (uploadViewModel.getReceipt2ImagePath() == null) {
            return;
        }
        if (isActivityAlive()) {
            WalletUtils.getComponentFromFragment(this).load(uploadViewModel
                    .getReceipt2ImagePath()).override(receipt2Preview.getWidth(), receipt2Preview.getHeight()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).into(receipt2Preview);
        }
        uploadViewModel.setReceipt2ImageUrl(imageUrl);
        receipt2PhotoChecklist.setVisibility(View.VISIBLE);
        uploadReceipt2View.setVisibility(View.VISIBLE);
        uploadReceipt2View.setText(getString(R.string.change_image));
        receipt2Preview.setOnClickListener(v -> {
            String filePath = uploadViewModel.getReceipt2ImagePath();
            if (filePath != null) {
                Intent intent = new Intent(IdVerifUploadActivity.this, PhotoViewActivity.class);
                intent.putExtra("photo", Uri.fromFile(new File(filePath)));
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setBackIdImage(String imageUrl) {
        // Back slot: same early return on a missing path and the same preview and tap handling.
        if (uploadViewModel.getBackImagePath() == null) {
            return;
        }
        if (isActivityAlive()) {
            WalletUtils.getComponentFromFragment(this).load(uploadViewModel
                    .getBackImagePath()).override(backIdPreview.getWidth(), backIdPreview.getHeight()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).into(backIdPreview);
        }
        uploadViewModel.setBackImageUrl(imageUrl);
        backIdPhotoChecklist.setVisibility(View.VISIBLE);
        uploadBackIdView.setVisibility(View.VISIBLE);
        uploadBackIdView.setText(getString(R.string.change_image));
        backIdPreview.setOnClickListener(v -> {
            String filePath = uploadViewModel.getBackImagePath();
            if (filePath != null) {
                Intent intent = new Intent(IdVerifUploadActivity.this, PhotoViewActivity.class);
                intent.putExtra("photo", Uri.fromFile(new File(filePath)));
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setStudentPermitImage(String imageUrl) {
        // Student permit slot, using the student receipt path and URL.
        if (uploadViewModel.getStudentReceiptImagePath() == null) {
            return;
        }
        if (isActivityAlive()) {
            WalletUtils.getComponentFromFragment(this).load(uploadViewModel
                    .getStudentReceiptImagePath()).override(studentPermitPreview.getWidth(), studentPermitPreview.getHeight()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).into(studentPermitPreview);
        }
        uploadViewModel.setStudentReceiptImageUrl(imageUrl);
        studentPermitPhotoChecklist.setVisibility(View.VISIBLE);
        uploadStudentPermitView.setVisibility(View.VISIBLE);
        uploadStudentPermitView.setText(getString(R.string.change_image));
        studentPermitPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath = uploadViewModel.getStudentReceiptImagePath();
                if (filePath != null) {
                    Intent intent = new Intent(IdVerifUploadActivity.this, PhotoViewActivity.class);
                    intent.putExtra("photo", Uri.fromFile(new File(filePath)));
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void setSupportingDocImage(String imageUrl) {
        // Supporting-document slot, using the supporting document path and URL.
        if (uploadViewModel.getSupportingDocPath() == null) {
            return;
        }
        if (isActivityAlive()) {
            WalletUtils.getComponentFromFragment(this).load(uploadViewModel
                    .getSupportingDocPath()).override(supportingDocPreview.getWidth(), supportingDocPreview.getHeight()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).into(supportingDocPreview);
        }
        uploadViewModel.setSupportingDocUrl(imageUrl);
        supportingDocPhotoChecklist.setVisibility(View.VISIBLE);
        uploadSupportingDocView.setVisibility(View.VISIBLE);
        uploadSupportingDocView.setText(getString(R.string.change_image));
        supportingDocPreview.setOnClickListener(v -> {
            String filePath = uploadViewModel.getSupportingDocPath();
            if (filePath != null) {
                Intent intent = new Intent(IdVerifUploadActivity.this, PhotoViewActivity.class);
                intent.putExtra("photo", Uri.fromFile(new File(filePath)));
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setReceipt1Error(boolean isVisible) {
        identityVerification.expired = isVisible;
        receipt1ErrorView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // Each error setter toggles its message and switches the slot's background between the
        // error and the normal drawable.
        receipt1Container.setBackgroundResource(isVisible ? R.drawable
                .bg_id_container_background_error : R.drawable
                .bg_id_container_background);
    }

    @Override
    public void setBackIdError(boolean isVisible) {
        identityVerification.approved = isVisible;
        backIdErrorView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        backIdContainer.setBackgroundResource(isVisible ? R.drawable.bg_id_container_background_error : R.drawable
                .bg_id_container_background);
    }

    @Override
    public void setSignatureDocError(boolean isVisible) {
        identityVerification.setFlagged(isVisible);
        signatureDocErrorView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        signatureDocContainer.setBackgroundResource(isVisible ? R.drawable
                .bg_id_container_background_error : R.drawable
                .bg_id_container_background);
    }

    @Override
    public void setSupportingDocError(boolean isVisible) {
        identityVerification.verified = isVisible;
        supportingDocErrorView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        supportingDocContainer.setBackgroundResource(isVisible ? R.drawable.bg_id_container_background_error :
                R.drawable
                .bg_id_container_background);
    }

    @Override
    public void setStudentPermitError(boolean isVisible) {
        identityVerification.locked = isVisible;
        studentPermitErrorView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        studentPermitContainer.setBackgroundResource(isVisible ? R.drawable.bg_id_container_background_error :
                R.drawable
                .bg_id_container_background);
    }

    @Override
    public void setIdType(String documentType) {
        // Setting the picker first makes getSelectedValue, which saveStateToIntent and
        // buildSubmitParams read, agree with the type applied to the form.
        idPicker.setSelectedValue(documentType);
        selectIdType(documentType);
    }

    @Override
    public void setIssuanceDateError(String error) {
        issuanceTextView.setError(error);
    }

    @Override
    public void setIssuanceCountryError(String error) {
        issuanceCountryView.setError(error);
    }

    @Override
    public void setIdNumberError(String error) {
        idNumberInput.setError(error);
    }

    @Override
    public void setIdNumberText(String text) {
        idNumberInput.setText(text);
    }

    @Override
    public void setNeedsReceipts(boolean pending) {
        // The expiry dialog is rebuilt on every call with its listener and opening date, and only
        // the minimum date depends on pending.
        idFlow.needsReceipts = pending;
        idFlow.view.setLicenseReceiptsVisible(pending);
        Calendar currentCalendar = Calendar.getInstance();
        expirationDatePicker = new SpinnerDatePickerDialog(this, expirationDateListener, currentCalendar.get
                (Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH) + 1);
        if (pending) {
            // For receipts the minimum is now minus 63120000000 ms, about 730.6 days, so past
            // dates become allowed; otherwise it is now plus about 30.4 days.
            expirationDatePicker.getDatePicker().setMinDate(currentCalendar.getTimeInMillis() - 63120000000L);
        } else {
            expirationDatePicker.getDatePicker().setMinDate(currentCalendar.getTimeInMillis() + 2630000000L);
        }
    }

    @Override
    public void setHasExpiry(boolean hasExpiry) {
        // The box is inverted: hasExpiry true unchecks "no expiry".
        noExpiryCheckBox.setChecked(!hasExpiry);
    }

    @Override
    public void setStudentPermitVisible(boolean visible) {
        studentPermitContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSignatureDocImage(String imageUrl) {
        // Signature slot, using the signature path and URL.
        if (uploadViewModel.getSignaturePath() == null) {
            return;
        }
        if (isActivityAlive()) {
            WalletUtils.getComponentFromFragment(this).load(uploadViewModel
                    .getSignaturePath()).override(signatureDocPreview.getWidth(), signatureDocPreview.getHeight()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).into(signatureDocPreview);
        }
        uploadViewModel.setSignatureImageUrl(imageUrl);
        signatureDocPhotoChecklist.setVisibility(View.VISIBLE);
        uploadSignatureDocView.setVisibility(View.VISIBLE);
        uploadSignatureDocView.setText(getString(R.string.change_image));
        signatureDocPreview.setOnClickListener(v -> {
            String filePath = uploadViewModel.getSignaturePath();
            if (filePath != null) {
                Intent intent = new Intent(IdVerifUploadActivity.this, PhotoViewActivity.class);
                intent.putExtra("photo", Uri.fromFile(new File(filePath)));
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setBackIdVisible(boolean isVisible) {
        backIdContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLicenseStatusVisible(boolean visible) {
        licenseStatusSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        licenseStatusLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLicenseReceiptsVisible(boolean visible) {
        licenseReceiptsView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setIssuanceDateVisible(boolean visible) {
        // Hiding the issuance row also blanks its text.
        issuanceTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) issuanceTextView.setText("");
        issuanceLabelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        issuanceTipView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setReceipt1Image(String imageUrl) {
        if (uploadViewModel.getReceipt1ImagePath() == null) {
            return;
        }
        if (isActivityAlive()) {
            WalletUtils.getComponentFromFragment(this).load(uploadViewModel
                    .getReceipt1ImagePath()).override(receipt1Preview.getWidth(), receipt1Preview.getHeight()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).into(receipt1Preview);
        }
        uploadViewModel.setReceipt1ImageUrl(imageUrl);
        receipt1PhotoChecklist.setVisibility(View.VISIBLE);
        uploadReceipt1View.setVisibility(View.VISIBLE);
        uploadReceipt1View.setText(getString(R.string.change_image));
        receipt1Preview.setOnClickListener(v -> {
            String filePath = uploadViewModel.getReceipt1ImagePath();
            if (filePath != null) {
                Intent intent = new Intent(IdVerifUploadActivity.this, PhotoViewActivity.class);
                intent.putExtra("photo", Uri.fromFile(new File(filePath)));
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setReceipt2Error(boolean isVisible) {
        // The receipt 2 error state is mirrored into identityVerification.archived.
        identityVerification.archived = isVisible;
        receipt2ErrorView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        receipt2Container.setBackgroundResource(isVisible ? R.drawable.bg_id_container_background_error :
                R.drawable
                .bg_id_container_background);
    }

    @Override
    public void setExpiryDateVisible(boolean visible) {
        expirationDateLabelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        expirationTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // When shown, the field is refilled from submittedDate in MMM d, yyyy form; when hidden,
        // it is emptied.
        if (!visible) {
            expirationTextView.setText("");
        } else if (identityVerification.submittedDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
            expirationTextView.setText(sdf.format(identityVerification.submittedDate));
        }
    }

    @Override
    public void selectLicenseStatus(int messageCode) {
        // The status is applied to idFlow and the view before the spinner moves.
        onLicenseStatusSelected(messageCode);
        licenseStatusSpinner.setSelection(messageCode);
        // An item id of -1 from the adapter marks a position without a valid item; only a valid
        // position is selected the second time.
        boolean invalidSelection = ((SpinnerItemAdapter) licenseStatusSpinner.getAdapter())
                .getItemId(messageCode) == -1;
        if (!invalidSelection) {
            licenseStatusSpinner.setSelection(messageCode);
        }
    }

    @Override
    public void setFrontIdError(boolean isVisible) {
        identityVerification.pending = isVisible;
        frontIdErrorView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        frontIdContainer.setBackgroundResource(isVisible ? R.drawable.bg_id_container_background_error :
                R.drawable
                .bg_id_container_background);
    }
}
