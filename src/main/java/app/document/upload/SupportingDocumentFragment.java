/*
 * Lets the user attach one supporting photo, taken with the camera or picked from the gallery. It
 * uploads the photo through an activity-scoped view model and hands the result to the host
 * activity. The upload button opens a two-choice dialog, and each choice goes through a
 * PermissionController that requests access if needed and then launches the camera (request 22) or
 * the picker (request 23). onActivityResult turns the result into a file path and starts the
 * upload. Observers of the view model show progress and messages and forward the uploaded id and
 * path to the listener.
 */
package app.document.upload;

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
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import app.auth.viewmodel.AuthState;
import app.config.ImageUtils;
import app.image.glide.GlideRequestBuilder;
import app.kyc.upload.UploadDocumentViewModel;
import app.permission.ui.CameraPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.permission.ui.ReadStorageRationale;
import app.ui.BaseFragment;
import app.config.AppUtils;
import app.verification.dialogs.SelfieViewModelFactory;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import fingerprint.cookie.ErrorLogger;

import java.io.File;
import com.devspark.appmsg.AppMsg;

public class SupportingDocumentFragment extends BaseFragment {

    /**
     * Obtained in onAttach from a provider scoped to the activity, so it outlives this fragment's
     * view and the upload state survives the view being rebuilt.
     */
    public SupportingDocumentViewModel viewModel;
    public OnSupportingDocumentUploadListener listener;
    /**
     * Both controllers are created in onViewCreated, and onRequestPermissionsResult uses them, so
     * that callback relies on the view having been created.
     */
    public PermissionController cameraController;
    public PermissionController galleryController;
    /**
     * Holds the dialog currently shown, so showProgress can dismiss it before opening another.
     */
    public ProgressDialog progressDialog;
    public AppMsg.Style toastStyle;

    /**
     * Path last given to setFilePath. Null means no preview has been set.
     */
    public String filePath;

    public TextView header;
    public TextView uploadButton;
    public TextView uploadError;
    public ImageView uploadPreview;
    public LinearLayout uploadContainer;

    /**
     * Button labels taken from the arguments: buttonText before an image is chosen,
     * uploadedButtonText after. Either stays null when its argument is absent.
     */
    public String buttonText;
    public String uploadedButtonText;

    public boolean uploadRequired;

    public void setFilePath(String imagePath) {
        // Before the view exists only the path is stored, and onViewCreated loads the preview
        // later.
        filePath = imagePath;
        if (getView() != null) {
            loadPreview(filePath);
        }
    }

    /**
     * Stored so onViewCreated can reapply it. The error text and container background are only
     * touched while the view exists.
     */
    public void setUploadRequired(boolean required) {
        uploadRequired = required;
        if (getView() != null) {
            uploadError.setText(getString(R.string.image_upload_required));
            uploadError.setVisibility(required ? View.VISIBLE : View.GONE);
            uploadContainer.setBackgroundResource(required ? R.drawable.bg_id_container_background_error : R.drawable.bg_id_container_background);
        }
    }

    public void showProgress(boolean show) {
        // Any dialog already showing is dismissed first, so repeated UPLOADING states never stack
        // dialogs. Calling with false only dismisses.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (show) {
            progressDialog = ProgressDialog.show(getContext(), null, "Uploading photo...");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 23 is the gallery picker started by galleryController. ImageUtils resolves the
        // returned Uri to a path, and a null path means the picked item cannot be uploaded.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            String imageUri = ImageUtils.getImagePath(getContext(), uri);
            if (imageUri == null) {
                AppMsg.makeText(getActivity(), "Unable to upload selected file", AppMsg.STYLE_ALERT).show();
            } else {
                viewModel.uploadDocument(imageUri);
            }
        } else if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            File photo = getPhotoFile(requestCode);
            viewModel.uploadDocument(photo.getAbsolutePath());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnSupportingDocumentUploadListener)) {
            throw new ClassCastException(context + " must implement SupportingDocumentFragment.OnSupportingDocumentUploadListener");
        }
        listener = (OnSupportingDocumentUploadListener) context;
        // getActivity() is non-null during onAttach. Scoping to the activity gives every fragment
        // using this provider the same view model instance.
        ViewModelProvider.Factory factory = new SelfieViewModelFactory(getActivity().getApplication());
        ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity(), factory);
        viewModel = viewModelProvider.get(SupportingDocumentViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so fields such as filePath and
        // uploadRequired survive while only the view is rebuilt.
        setRetainInstance(true);
        // Style for the success message: shown for 3000 ms with the turquoise color.
        toastStyle = new AppMsg.Style(3000, R.color.turquoise);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_supporting_document, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 25 and 26 are the codes passed by the camera and gallery handlers' requestPermission.
        // The user's answer is handed back to the matching controller.
        switch (requestCode) {
            case 25: cameraController.ensureGranted(); break;
            case 26: galleryController.ensureGranted(); break;
            default: break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        header = view.findViewById(R.id.title);
        uploadContainer = view.findViewById(R.id.uploadContainer);
        uploadPreview = view.findViewById(R.id.uploadPreview);
        uploadError = view.findViewById(R.id.uploadError);
        uploadButton = view.findViewById(R.id.upload);

        // Each argument is optional, and a missing one leaves the layout's own text in place.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("title")) {
                String headerTitle = arguments.getString("title");
                header.setText(headerTitle);
            }
            if (arguments.containsKey("button_text")) {
                buttonText = arguments.getString("button_text");
                uploadButton.setText(buttonText);
            }
            if (arguments.containsKey("button_text_uploaded")) {
                uploadedButtonText = arguments.getString("button_text_uploaded");
            }
        }

        // The rationales are built on the current view, so both controllers are recreated with
        // each new view.
        CameraPermissionRationale cameraPermissionRationale = new CameraPermissionRationale(view);
        cameraController = new PermissionController(cameraPermissionRationale, new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return AppUtils.checkCameraPermission(getActivity());
            }
            @Override
            public void onGranted() {
                // Once permission is granted, the camera is told to store its photo in the file
                // for request 22.
                openCamera(22);
            }
            @Override
            public void requestPermission() {
                AppUtils.requestCameraPermissionFragment(SupportingDocumentFragment.this, 25);
            }
        });

        ReadStorageRationale readStorageRationale = new ReadStorageRationale(view);
        galleryController = new PermissionController(readStorageRationale, new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return AppUtils.checkReadStoragePermission(getActivity());
            }
            @Override
            public void onGranted() {
                ImageUtils.pickImage(SupportingDocumentFragment.this, 23);
            }
            @Override
            public void requestPermission() {
                AppUtils.requestReadStorage(SupportingDocumentFragment.this, 26);
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's choices are matched by their text below, so these strings and the
                // comparisons must stay equal.
                final CharSequence[] items = {"Take Photo", "Choose from Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Upload Photo");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (items[which].equals("Take Photo")) {
                            // A failure in the permission check is logged and shown as a message
                            // instead of propagating out of the dialog click.
                            try {
                                cameraController.checkPermission();
                            } catch (final Exception e) {
                                ErrorLogger.log(e);
                                AppMsg.makeText(getActivity(), "Failed to open camera", AppMsg.STYLE_ALERT).show();
                            }
                        } else {
                            if (items[which].equals("Choose from Gallery")) {
                                try {
                                    galleryController.checkPermission();
                                } catch (final Exception e) {
                                    ErrorLogger.log(e);
                                    AppMsg.makeText(getActivity(), "Failed to open gallery", AppMsg.STYLE_ALERT).show();
                                }
                            }
                        }
                    }
                });
                builder.show();
            }
        });

        // Observed with the view's lifecycle as owner, so observers end when the view is destroyed.
        // Only these three states are handled; any other status leaves the dialog as it is.
        viewModel.getState().observe(getViewLifecycleOwner(), new Observer<AuthState<UploadDocumentViewModel.UploadState>>() {
            @Override
            public void onChanged(AuthState<UploadDocumentViewModel.UploadState> authState) {
                if (authState.status == UploadDocumentViewModel.UploadState.UPLOADING) {
                    showProgress(true);
                } else if (authState.status == UploadDocumentViewModel.UploadState.UPLOAD_SUCCESS) {
                    showProgress(false);
                    showUploadSuccess(getActivity());
                } else if (authState.status == UploadDocumentViewModel.UploadState.UPLOAD_FAILED) {
                    showProgress(false);
                    showUploadFailure(getActivity());
                }
            }
        });

        // Each upload result is passed on as id and path. Observing with the view's lifecycle
        // stops delivery before onDetach clears listener.
        viewModel.getUploadResult().observe(getViewLifecycleOwner(), new Observer<Pair<String, String>>() {
            @Override
            public void onChanged(Pair<String, String> result) {
                listener.onDocumentUploaded(result.first, result.second);
            }
        });

        // Reapplies state stored while there was no view: the preview for a retained filePath, and
        // the required flag.
        if (filePath != null) {
            loadPreview(filePath);
        }
        setUploadRequired(uploadRequired);
    }

    /**
     * Loads the image scaled to the preview's current size with both Glide caches bypassed, so a
     * file rewritten at the same path is read again. A null or empty path switches the button back
     * to buttonText.
     */
    public final void loadPreview(String imagePath) {
        ((GlideRequestBuilder) AppUtils.glideWith(getActivity()).asDrawable().load(imagePath))
                .override(uploadPreview.getWidth(), uploadPreview.getHeight())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(uploadPreview);
        uploadButton.setText(!TextUtils.isEmpty(imagePath) ? uploadedButtonText : buttonText);
    }

    public final File getPhotoFile(int requestCode) {
        // Builds <files dir>/photos/image_kyc_<code>.png. For example, code 22 gives
        // image_kyc_22.png, the same path openCamera writes and onActivityResult reads.
        File photo = new File(getContext().getFilesDir(), "photos");
        return new File(photo, "image_kyc_" + requestCode + ".png");
    }

    public final void openCamera(int requestCode) {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = getPhotoFile(requestCode);
            // A previous photo at this path is removed before capture; otherwise the photos folder
            // is created in case it does not yet exist.
            if (photoFile.exists()) {
                photoFile.delete();
            } else {
                photoFile.getParentFile().mkdirs();
            }
            // The camera app writes through a FileProvider content Uri, because it cannot open the
            // app's private files directory directly.
            Uri photoUri = FileProvider.getUriForFile(getContext(), "asia.coins.mobile.provider", photoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            cameraIntent.putExtra("android.intent.extra.screenOrientation", 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // Older platforms only pass the write grant along through the clip data.
                ClipData clip = ClipData.newUri(getContext().getContentResolver(), "A photo", photoUri);
                cameraIntent.setClipData(clip);
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivityForResult(cameraIntent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
            AppMsg.makeText(getActivity(), "Failed to open camera", AppMsg.STYLE_ALERT).show();
        }
    }

    public final void showUploadSuccess(Activity activity) {
        // The activity is null once the fragment is detached, so the message is skipped then.
        if (activity != null) {
            AppMsg.makeText(activity, "Upload successful", toastStyle).show();
        }
    }

    public final void showUploadFailure(Activity activity) {
        if (activity != null) {
            AppMsg.makeText(activity, "Failed to upload", AppMsg.STYLE_ALERT).show();
        }
    }

    /**
     * Implemented by the host activity. It receives the first and second values of the view
     * model's upload result.
     */
    public interface OnSupportingDocumentUploadListener {
        void onDocumentUploaded(String documentId, String filePath);
    }
}
