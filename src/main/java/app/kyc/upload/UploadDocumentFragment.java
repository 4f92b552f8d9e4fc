/*
 * Screen for uploading one KYC document photo. The photo comes from the camera or the gallery, and
 * each source is guarded by a permission controller. Picking a source starts the camera or the
 * image picker. The result in onActivityResult is turned into a file path and passed to the
 * activity-scoped UploadDocumentViewModel. The view model's state drives a progress dialog and
 * toast-style messages. Its result pair goes to the host through OnDocumentUploadListener. Fields
 * such as imageUrl and uploadRequired are set before or between views, and are re-applied in
 * onViewCreated.
 */
package app.kyc.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import asia.coins.mobile.R;

import wallet.util.WalletUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.ui.BaseFragment;
import fingerprint.cookie.ErrorLogger;
import app.auth.viewmodel.AuthState;
import app.permission.ui.CameraPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.permission.ui.ReadStorageRationale;
import app.config.ImageUtils;
import app.verification.dialogs.SelfieViewModelFactory;

import java.io.File;
import com.devspark.appmsg.AppMsg;

public class UploadDocumentFragment extends BaseFragment {

    public TextView titleView;
    public LinearLayout uploadContainer;
    public ImageView previewImage;
    public TextView errorText;
    public TextView uploadButton;

    public OnDocumentUploadListener listener;
    public AppMsg.Style feedbackStyle;

    public UploadDocumentViewModel uploadViewModel;

    public String buttonText;

    public String uploadedButtonText;

    public ProgressDialog progressDialog;

    public PermissionController cameraPicker;
    public PermissionController galleryPicker;

    public String imageUrl;

    public boolean uploadRequired;

    public UploadDocumentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so imageUrl, uploadRequired and
        // the text fields survive for the next onViewCreated.
        setRetainInstance(true);

        // This style is used only for the success message. Failures use the standard alert style.
        feedbackStyle = new AppMsg.Style(3000, R.color.turquoise);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload_document, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Codes 5 and 6 must match the codes passed to the permission requests below. Any other
        // request code is ignored.
        switch (requestCode) {

            case 5:
                cameraPicker.ensureGranted();
                break;


            case 6:
                galleryPicker.ensureGranted();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        uploadContainer = view.findViewById(R.id.uploadContainer);
        previewImage = view.findViewById(R.id.uploadPreview);
        errorText = view.findViewById(R.id.uploadError);
        uploadButton = view.findViewById(R.id.upload);

        // Arguments are optional. A missing "button_text" leaves buttonText null, and loadPreview
        // then sets a null label when no image is loaded.
        Bundle args = getArguments();
        if(args != null){
            if(args.containsKey("title")){
                titleView.setText(args.getString("title"));
            }

            if(args.containsKey("button_text")){
                buttonText = args.getString("button_text");
                uploadButton.setText(buttonText);
            }

            if(args.containsKey("button_text_uploaded")){
                uploadedButtonText = args.getString("button_text_uploaded");
            }
        }

         // The camera uses permission request code 5 and activity request code 2. Code 2 also
         // names the temp photo file in getPhotoFile.
         cameraPicker = new PermissionController(new CameraPermissionRationale(view), new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkCameraPermission((Activity) getActivity());
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestCameraPermissionFragment(UploadDocumentFragment.this, 5);
            }

            @Override
            public void onGranted() {
                launchCamera(UploadDocumentFragment.this, 2);
            }
        });

        // The gallery uses permission request code 6 and activity request code 3. onActivityResult
        // branches on code 3.
        galleryPicker = new PermissionController(new ReadStorageRationale(view), new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkReadStoragePermission(getActivity());
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestReadStorage(UploadDocumentFragment.this, 6);
            }

            @Override
            public void onGranted() {
                ImageUtils.pickImage(UploadDocumentFragment.this, 3);
            }
        });


        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CharSequence[] items = {"Take Photo", "Choose from Gallery"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Upload Photo");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // The tapped entry is recognised by comparing labels with the same items
                        // array, so changing a label here keeps both sides in step.
                        if (items[item].equals("Take Photo")) {
                            try{
                                // An exception while checking or requesting permission is logged
                                // and shown as a message, and the dialog closes normally.
                                cameraPicker.checkPermission();
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                                AppMsg.makeText(UploadDocumentFragment.this.getActivity(), "Failed to open camera", AppMsg.STYLE_ALERT).show();
                            }
                        } else if (items[item].equals("Choose from Gallery")) {
                            try {
                                galleryPicker.checkPermission();
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                                AppMsg.makeText(UploadDocumentFragment.this.getActivity(), "Failed to open gallery", AppMsg.STYLE_ALERT).show();
                            }
                        }
                    }
                });
                builder.show();
            }
        });

        // Bound to the view lifecycle. Because the view model is activity-scoped, a recreated view
        // receives the current state again. The status is compared by identity with the
        // UploadState constants, and any other value is ignored.
        uploadViewModel.getState().observe(getViewLifecycleOwner(), new Observer<AuthState>() {
            @Override
            public void onChanged(AuthState state) {
                Enum status = state.status;
                if (status == UploadDocumentViewModel.UploadState.UPLOADING) {
                    showProgress(true);
                } else if (status == UploadDocumentViewModel.UploadState.UPLOAD_SUCCESS) {
                    showProgress(false);
                    showSuccessMessage(getActivity());
                } else if (status == UploadDocumentViewModel.UploadState.UPLOAD_FAILED) {
                    showProgress(false);
                    showFailureMessage(getActivity());
                }
            }
        });

        // pair.first is the local file path. pair.second is the value returned by the upload task,
        // which is passed on as the document id.
        uploadViewModel.getUploadResult().observe(getViewLifecycleOwner(), new Observer<Pair<String, String>>() {
            @Override
            public void onChanged(Pair<String, String> pair) {
                listener.onFrontDocumentUploaded(pair.first, pair.second);
            }
        });

        // Restores a preview that was set before this view existed or before a recreation.
        if(imageUrl != null){
            loadPreview(imageUrl);
        }

        showUploadError(uploadRequired);
    }

    /**
     * Forwards to openCamera, so the permission callback starts the capture with request code 2.
     */
    public static void launchCamera(UploadDocumentFragment fragment, int requestCode) {
        fragment.openCamera(requestCode);
    }

    /**
     * The URL is always stored. It is loaded at once only while attached, and otherwise by
     * onViewCreated later.
     */
    public void setImageUrl(String url) {
        imageUrl = url;

        if (getActivity() != null) {
            loadPreview(url);
        }
    }

    public final void loadPreview(String imageUrl) {

        // Both caches are skipped, so a new image at the same URL is fetched fresh rather than
        // showing the earlier copy. The size is taken from the preview view's current dimensions.
        WalletUtils.getComponentFromFragment(getActivity())
                .asDrawable()
                .load(imageUrl)
                .override(previewImage.getWidth(), previewImage.getHeight())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(previewImage);

        // A non-empty URL switches the button to the "uploaded" label. An empty or null URL
        // restores the plain label.
        uploadButton.setText(!TextUtils.isEmpty(imageUrl) ? uploadedButtonText : buttonText);
    }

    public void showUploadError(boolean show) {

        // The flag is saved even when detached, so onViewCreated can re-apply the error state.
        uploadRequired = show;

        if (getActivity() != null) {
            errorText.setText(getString(R.string.image_upload_required));

            errorText.setVisibility(show ? View.VISIBLE : View.GONE);

            uploadContainer.setBackgroundResource(
                    show
                            ? R.drawable.bg_id_container_background_error
                            : R.drawable.bg_id_container_background
            );
        }

    }

    public void showProgress(boolean show) {

        // Any visible dialog is dismissed first, so repeated UPLOADING states replace the dialog
        // instead of stacking new ones.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        if (show) {
            progressDialog = ProgressDialog.show(getContext(), null, "Uploading photo...");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so no upload starts.
        if (resultCode == Activity.RESULT_OK) {

            // Gallery picks carry the image URI in the intent. The camera writes to the
            // EXTRA_OUTPUT file instead, so its path is rebuilt from the same request code.
            if (requestCode == 3 && data != null) {
                Uri uri = data.getData();
                String selectedImagePath = ImageUtils.getImagePath(getContext(), uri);
                // A URI that ImageUtils cannot resolve to a path only shows a message. No upload
                // is attempted.
                if (selectedImagePath == null) {
                    AppMsg.makeText(getActivity(), "Unable to upload selected file", AppMsg.STYLE_ALERT).show();
                } else {
                    uploadViewModel.uploadDocument(selectedImagePath);
                }
            } else if (requestCode == 2) {
                uploadViewModel.uploadDocument(getPhotoFile(requestCode).getAbsolutePath());
            }
        }
    }

    public final void openCamera(int requestCode) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Any earlier capture at this path is deleted so it cannot be reused. If the file does
            // not exist, its photos directory is created instead.
            File tempFile = getPhotoFile(requestCode);
            if (tempFile.exists()) {
                tempFile.delete();
            } else {
                tempFile.getParentFile().mkdirs();
            }

            // The FileProvider authority must match a provider declared by the app, or
            // getUriForFile throws an exception, which the catch below reports.
            Uri outputFileUri = FileProvider.getUriForFile(getContext(),
                    "asia.coins.mobile.provider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            // ask the camera app for portrait orientation
            intent.putExtra("android.intent.extra.screenOrientation", 1);


            // Both branches grant the camera app write access. Before Lollipop the URI is also
            // attached as ClipData, because the grant is not carried from EXTRA_OUTPUT by itself
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                ClipData clip = ClipData.newUri(getContext().getContentResolver(), "A photo", outputFileUri);
                intent.setClipData(clip);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // Any failure while building or starting the intent is logged and shown as "Failed to
            // open camera".
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
            AppMsg.makeText(getActivity(), "Failed to open camera", AppMsg.STYLE_ALERT).show();
        }
    }

    public final File getPhotoFile(int requestCode) {
        // The path depends only on the request code. For example, code 2 gives
        // files/photos/image_kyc_2.png, so openCamera and onActivityResult must use the same code.
        File photoDir = new File(getContext().getFilesDir(), "photos");
        return new File(photoDir, "image_kyc_" + requestCode + ".png");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching throws an exception. The
        // view model comes from the activity scope, so it survives view recreation along with its
        // task.
        if (context instanceof OnDocumentUploadListener) {
            listener = (OnDocumentUploadListener) context;

            SelfieViewModelFactory factory = new SelfieViewModelFactory(getActivity().getApplication());
            uploadViewModel = ViewModelProviders.of(getActivity(), factory).get(UploadDocumentViewModel.class);
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement UploadDocumentFragment.OnDocumentUploadListener");
        }
    }

    @Override
    public void onDestroyView() {
        // The state observer shows the dialog again for the new view while an upload is running.
        showProgress(false);
        // Dropped after dismissal so the next view does not keep a dialog tied to the old one.
        progressDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, while the host may be going away.
        listener = null;
    }

    public final void showSuccessMessage(Activity activity) {
        // A null activity, for example after detaching, skips the message silently.
        if (activity != null) {
            AppMsg.makeText(activity, "Upload successful", feedbackStyle).show();
        }
    }

    public final void showFailureMessage(Activity activity) {
        if (activity != null) {
            AppMsg.makeText(activity, "Failed to upload", AppMsg.STYLE_ALERT).show();
        }
    }

    public interface OnDocumentUploadListener {

        /**
         * filePath is the local path that was uploaded. documentId is the value returned by the
         * upload task.
         */
        void onFrontDocumentUploaded(String filePath, String documentId);
    }

}
