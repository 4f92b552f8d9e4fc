/*
 * Screen in a KYC flow where the user supplies a supporting-document photo, taken with the camera
 * or picked as a file, and hands its path to a view model for upload. onCreate sets up the view
 * model observers, reads the verification object and flow flags from the intent, and builds the
 * navigator and two permission controllers. The upload dialog sends the user to one of those
 * controllers, whose granted callback starts the camera or the file picker. onActivityResult turns
 * the returned file or the camera output path into an upload call. The observers then update the
 * view and record the uploaded path and id on the verification object, which the navigator passes
 * on to the next or previous screen.
 */
package com.braletix.coinsapp.kyc.refresher.supportingdocument;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.PhotoViewActivity;

import wallet.util.WalletUtils;

import app.ui.BaseActivity;
import fingerprint.cookie.ErrorLogger;
import app.coins.core.base.data.Resource;
import app.core.main.base.viewui.ViewUiArgs;
import app.permission.ui.PermissionState;
import app.coins.core.helper.pickimage.PickImageCallback;
import app.coins.core.helper.pickimage.PickImageFromGalleryHelper;
import app.permission.ui.PermissionController;
import app.permission.ui.CameraPermissionRationale;
import app.coins.core.kyc.KycViewModelFactory;
import app.kyc.idverif.flow.navigation.IdVerifFlowNavigator;
import app.coins.core.kyc.refresher.supportingdocument.UploadSupportingDocumentViewModel;
import app.coins.core.kyc.refresher.supportingdocument.UploadSupportingDocumentViewUi;
import app.coins.core.util.FileUtils;
import app.mobile.core.account.AppSession;
import app.verification.KycVerification;

import java.io.File;
import com.devspark.appmsg.AppMsg;

public class UploadSupportingDocumentActivity extends BaseActivity implements UploadSupportingDocumentViewUi.Listener {

    /**
     * REQUEST_SUPPORTING_DOC_PHOTO also names the camera output file through getPhotoFile, so
     * takePhoto and onActivityResult must use the same code to reach the same file.
     */
    private static final int REQUEST_SUPPORTING_DOC_PHOTO = 2;
    private static final int REQUEST_FILE = 3;
    public static final int REQUEST_PREVIEW_IMAGE = 10;

    /**
     * Passed to the WalletUtils camera and storage permission requests respectively.
     */
    private static final int REQUEST_PRECLICK_CAMERA = 5;
    private static final int REQUEST_PRECLICK_GALLERY = 6;

    public UploadSupportingDocumentViewModel viewModel;
    public UploadSupportingDocumentViewUi viewUi;
    public PermissionController takePhotoHandler;
    public PermissionController pickFromGalleryHandler;
    public IdVerifFlowNavigator navigator;
    public KycVerification identityVerification;
    /**
     * Stays false unless the intent carries the refresher extra; onCreate copies it to
     * navigator.refresher.
     */
    public boolean isKycRefresher;

    @Override
    public void onUploadClicked() {
        // The listener picks the action by comparing the clicked label text, so these strings must
        // match the literals checked below.
        final CharSequence[] items = new CharSequence[] {"Take Photo", "Choose from Gallery"};

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Upload Photo");
        b.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals("Take Photo")) {
                    // Any exception from the permission check is logged and shown as an alert
                    // instead of propagating out of the dialog callback.
                    try {
                        takePhotoHandler.checkPermission();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        AppMsg.makeText(UploadSupportingDocumentActivity.this, "Failed to open camera", AppMsg.STYLE_ALERT).show();
                    }
                } else if (items[which].equals("Choose from Gallery")) {
                    try {
                        pickFromGalleryHandler.checkPermission();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        AppMsg.makeText(UploadSupportingDocumentActivity.this, "Failed to open gallery", AppMsg.STYLE_ALERT).show();
                    }
                }
            }
        });
        b.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned Uri is resolved to a filesystem path by FileUtils.getPath; a null path
        // shows an alert and nothing is uploaded.
        if (requestCode == REQUEST_FILE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            String filePath = FileUtils.getPath(this, uri);

            if (filePath == null) {
                AppMsg.makeText(this, "Unable to upload selected file", AppMsg.STYLE_ALERT).show();
            } else {
                viewModel.uploadImage(filePath);
            }

        } else if (requestCode == REQUEST_SUPPORTING_DOC_PHOTO && resultCode == Activity.RESULT_OK) {
            viewModel.uploadImage(getPhotoFile(requestCode).getAbsolutePath());
        }
    }

    @Override
    public void setUpViewUi() {
        ViewUiArgs viewUiArgs = new ViewUiArgs(this, getLayoutInflater());
        // onCreate uses viewUi right after super.onCreate, so it must already be set up by then.
        viewUi = new UploadSupportingDocumentViewUiImpl(viewUiArgs.lifecycleOwner, viewUiArgs.inflater, null);
        setContentView(viewUi.getRootView());
    }

    @Override
    public void onPreviewClicked(String filePath) {
        // Opens the local file in PhotoViewActivity as a file Uri, together with the session pin.
        Intent i = new Intent(this, PhotoViewActivity.class);
        Uri photoUri = Uri.fromFile(new File(filePath));
        i.putExtra("photo", photoUri);
        AppSession dataHolderBean = AppSession.getInstance();
        i.putExtra("pin", dataHolderBean.pin);
        startActivity(i);
    }

    @Override
    public void observeViewModel() {
        // The factory is given the Application; both observers below are tied to this activity's
        // lifecycle.
        viewModel = ViewModelProviders.of(this, new KycViewModelFactory(getApplication())).get(UploadSupportingDocumentViewModel.class);
        viewModel.getUploadedImage().observe(this, new Observer() {
            @Override
            public void onChanged(Object resp) {
                // first is used as the local image path and second as the document id; null
                // emissions and events after the activity is no longer alive are ignored.
                Pair<String, String> response = (Pair) resp;
                if (response == null)
                    return;

                if (!isActivityAlive())
                    return;

                viewUi.showImage(response.first);
                viewUi.setUploadButtonText(getString(R.string.change_image));
                // Storing the path on identityVerification lets onCreate restore the preview and
                // enable Next when the screen is reopened with this object, and the navigator
                // intents carry it forward.
                identityVerification.setSupportingDocumentUploaded(true);
                identityVerification.supportingDocumentPath = response.first;
                identityVerification.supportingDocumentId = response.second;


            }
        });

        viewModel.getUploadStatus().observe(this, new Observer() {
            @Override
            public void onChanged(Object resp) {
                // Only these three statuses change the UI; Next is enabled only on success, and a
                // failure leaves it as it was.
                Resource resource = (Resource) resp;
                Enum stat = resource.status;

                if(stat == UploadSupportingDocumentViewModel.UploadStatus.UPLOADING){
                    viewUi.showProgress(true);
                } else if (stat == UploadSupportingDocumentViewModel.UploadStatus.UPLOAD_SUCCESS){
                    viewUi.showProgress(false);
                    viewUi.showUploadSuccess(UploadSupportingDocumentActivity.this, "Upload successful") ;
                    viewUi.setNextButtonEnabled(true);
                }else if (stat == UploadSupportingDocumentViewModel.UploadStatus.UPLOAD_FAILED){
                    viewUi.showProgress(false);
                    viewUi.showUploadFailed(UploadSupportingDocumentActivity.this, "Failed to upload");

                }


            }
        });

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setShowBackButton(true);
        super.onCreate(savedInstanceState);
        observeViewModel();
        setToolbarTitle(getString(R.string.general_information));
        // Defaults to the short flow when there is no intent or the extra is absent.
        boolean isShortFlow = true;

        if (getIntent() != null){
            Intent i = getIntent();
            // An existing supportingDocumentPath means a document was already uploaded, so its
            // preview is shown and Next is enabled; otherwise Next stays disabled until an upload
            // succeeds.
            identityVerification = (KycVerification) i.getSerializableExtra("EXTRA_IDENTITY_VERIFICATION");

            isShortFlow = i.getBooleanExtra("EXTRA_IS_SHORT_FLOW", true);

            if(i.hasExtra("EXTRA_IS_KYC_REFRESHER")){
                isKycRefresher = i.getBooleanExtra("EXTRA_IS_KYC_REFRESHER", false);
            }

            if (identityVerification.supportingDocumentPath != null) {
                viewUi.showImage(identityVerification.supportingDocumentPath);
                viewUi.setNextButtonEnabled(true);
            } else {
                viewUi.setNextButtonEnabled(false);
            }

            viewUi.showProgress(false);
        }

        // Built after the extras are read so that it sees the flow and refresher flags; the
        // address-verified flag comes from the session.
        navigator = IdVerifFlowNavigator.create(isShortFlow);
        navigator.refresher = isKycRefresher;
        navigator.addressVerified = AppSession.getInstance().isAddressVerified(this);


        // Both controllers follow one callback shape: getPermissionStatus reports the current
        // state, requestPermission asks the system, and onPermissionGranted performs the action.
        // Here that action is takePhoto with the code onActivityResult expects.
        CameraPermissionRationale pickImageHelper = new CameraPermissionRationale(viewUi.getRootView());
        takePhotoHandler = new PermissionController(pickImageHelper, new PickImageCallback(){

            @Override
            public void requestPermission() {
                WalletUtils.requestCameraPermission(UploadSupportingDocumentActivity.this, REQUEST_PRECLICK_CAMERA);
            }

            @Override
            public void onPermissionGranted() {
                takePhoto(REQUEST_SUPPORTING_DOC_PHOTO);
            }

            @Override
            public PermissionState getPermissionStatus() {
                return WalletUtils.checkCameraPermission(UploadSupportingDocumentActivity.this);
            }
        });

        PickImageFromGalleryHelper pickImageFromGalleryHelper = new PickImageFromGalleryHelper(viewUi.getRootView());
        pickFromGalleryHandler = new PermissionController(pickImageFromGalleryHelper, new PickImageCallback(){

            @Override
            public void requestPermission() {
                WalletUtils.requestReadStoragePermission(UploadSupportingDocumentActivity.this, REQUEST_PRECLICK_GALLERY);
            }

            @Override
            public void onPermissionGranted() {
                // The picker's result returns as REQUEST_FILE and is handled in onActivityResult.
                FileUtils.pickFile(UploadSupportingDocumentActivity.this, REQUEST_FILE);
            }

            @Override
            public PermissionState getPermissionStatus() {
                return WalletUtils.checkReadStoragePermission(UploadSupportingDocumentActivity.this);
            }
        });


    }

    /**
     * Reuses one fixed output file, shares it with the camera app through FileProvider, and starts
     * the capture for a result. The authority string must match the FileProvider authority the app
     * declares, or getUriForFile throws and the alert is shown.
     */
    public final void takePhoto(int requestCode){
        try {

            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File outFile = getPhotoFile(requestCode);

            // A stale file is deleted so the reused path holds only the new capture; if there is
            // no file, the photos directory may not exist yet, so it is created.
            if(outFile.exists()){
                outFile.delete();
            } else {
                outFile.getParentFile().mkdirs();
            }

            Uri outUri = FileProvider.getUriForFile(this, "asia.coins.mobile.provider", outFile);
            i.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            i.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Both branches grant write access. Below Lollipop the Uri is also set as ClipData,
            // because the grant flags cover only Uris in the intent data or ClipData, and on older
            // releases EXTRA_OUTPUT is not moved there automatically.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                ClipData clip = ClipData.newUri(getContentResolver(), "A photo", outUri);
                i.setClipData(clip);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivityForResult(i, requestCode);
        } catch (Exception e){
            e.printStackTrace();
            ErrorLogger.log(e);
            AppMsg.makeText(this, "Failed to open camera", AppMsg.STYLE_ALERT).show();
        }
    }

    public final File getPhotoFile(int requestCode){
        // For example, code 2 gives files/photos/image_kyc_2.png in internal storage; the same
        // code always yields the same file, so each capture overwrites the last.
        File outFile = new File(new File(getFilesDir(), "photos"), "image_kyc_" + requestCode + ".png");
        return outFile;
    }

    @Override
    public void onBackPressed() {
        // The navigator may return null, in which case no screen is started; this activity
        // finishes in either case.
        Intent i = navigator.buildBackIntent("info_supporting_doc", this, identityVerification);
        if(i != null){
            startActivity(i);
        }

        finish();
    }

    @Override
    public void onNextClicked() {
        WalletUtils.logEvent(this, "KYC Refresher",
                new Pair<>("type", "ID"),
                new Pair<>("action", "Supporting Doc- User Uploads Image"));
        // The event is logged before the navigator builds the next screen's intent with the
        // current verification object.
        Intent intent = navigator.buildNextIntent("info_supporting_doc", this, identityVerification);

        startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);

    }
}
