/*
 * Collects an identity card's dry-seal answer, its expiration date and, when there is no dry seal,
 * a photo, and reports each one to the hosting activity through OnCedulaUploadListener. Photos
 * come from the camera or the gallery after runtime permission checks and go to the
 * activity-scoped CedulaViewModel for upload. The view model's state and result LiveData then
 * drive a progress dialog, messages and a listener callback. User input is only forwarded to the
 * host. What the screen shows comes from the public setters, which cache values in fields so
 * onViewCreated can reapply them after the view is rebuilt, and setRetainInstance keeps those
 * fields.
 */
package app.kyc.cedula;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import asia.coins.mobile.R;

import wallet.util.WalletUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.permission.ui.ReadStorageRationale;
import app.config.ImageUtils;
import app.verification.dialogs.SelfieViewModelFactory;
import fingerprint.cookie.ErrorLogger;
import app.datepicker.dialog.SpinnerDatePickerDialog;
import app.ui.BaseFragment;
import app.permission.ui.CameraPermissionRationale;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionState;
import app.auth.viewmodel.AuthState;
import app.kyc.upload.UploadDocumentViewModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import com.devspark.appmsg.AppMsg;

public class CedulaFragment extends BaseFragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach. It is package-private so
     * ExpirationDateListener can reach it, and it is null between detach and the next attach.
     */
    OnCedulaUploadListener listener;
    private CedulaViewModel viewModel;
    /**
     * Dialog shown while uploading; each showProgress(true) replaces it, and onDestroyView drops
     * it.
     */
    private ProgressDialog progressDialog;
    /**
     * Success messages use this style; failure messages use STYLE_ALERT.
     */
    private AppMsg.Style toastStyle;

    private RadioGroup hasDrySealGroup;
    private TextView hasDrySealError;
    private TextView title;
    /**
     * Kept so that a second tap on the date field can dismiss the previous dialog before a new one
     * opens.
     */
    private SpinnerDatePickerDialog expirationDatePicker;
    private TextView expirationText;
    private TextView expirationTextError;
    /**
     * Cached copy of the value pushed by setExpirationDate; onViewCreated reapplies it, so a date
     * set while no view exists still shows once the view is built.
     */
    private Date expirationDate;
    private TextView uploadHeader;
    private LinearLayout uploadContainer;
    private ImageView uploadPreview;
    private TextView uploadError;
    private TextView uploadButton;
    private PermissionController cameraPicker;
    private PermissionController galleryPicker;
    private String imageUrl;
    /**
     * Labels read from the arguments; loadImage switches between them depending on whether the
     * image URL is empty. Each stays null when its argument is absent.
     */
    private String uploadButtonText;
    private String uploadedButtonText;
    private String hasDrySeal;
    /**
     * Cached error flags, stored by their setters and reapplied in onViewCreated, like the values
     * above.
     */
    private boolean drySealErrorShown;
    private boolean expirationErrorShown;
    private boolean imageError;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback interface; attaching to any other context fails at
        // once with ClassCastException.
        if (context instanceof OnCedulaUploadListener) {
            listener = (OnCedulaUploadListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement CedulaFragment.OnCedulaUploadListener");
        }

        SelfieViewModelFactory factory = new SelfieViewModelFactory(getActivity().getApplication());
        // Scoped to the activity rather than the fragment, so every caller asking the activity for
        // CedulaViewModel gets the same instance and an upload in progress outlives this view.
        viewModel = ViewModelProviders.of(getActivity(), factory).get(CedulaViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, and with it the cached fields, across configuration changes instead
        // of recreating it.
        setRetainInstance(true);

        toastStyle = new AppMsg.Style(3000, R.color.turquoise);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cedula, container, false);
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not outlive the destroyed view's window; showProgress
        // relies on the null check when the view returns.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that callbacks arriving after detach, such as the one in
        // ExpirationDateListener, see null and do nothing.
        listener = null;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hasDrySealGroup = view.findViewById(R.id.cedulaHasDrySealRadioGroup);
        hasDrySealError = view.findViewById(R.id.cedulaHasDrySealError);

        title = view.findViewById(R.id.title);

        expirationText = view.findViewById(R.id.expirationText);
        expirationTextError = view.findViewById(R.id.expirationTextError);

        uploadHeader = view.findViewById(R.id.uploadHeader);
        uploadContainer = view.findViewById(R.id.uploadContainer);
        uploadPreview = view.findViewById(R.id.uploadPreview);
        uploadError = view.findViewById(R.id.uploadError);
        uploadButton = view.findViewById(R.id.upload);

        // get arguments
        Bundle args = getArguments();
        // Every argument is optional. A missing title keeps the layout's text, and a missing
        // button_text leaves the layout's label with a null uploadButtonText.
        if (args != null) {
            if (args.containsKey("title")) {
                title.setText(args.getString("title"));
            }

            if (args.containsKey("button_text")) {
                uploadButtonText = args.getString("button_text");
                uploadButton.setText(uploadButtonText);
            }

            if (args.containsKey("button_text_uploaded")) {
                uploadedButtonText = args.getString("button_text_uploaded");
            }
        }

        // Camera flow: the handler supplies the permission check, a request with code 15 that
        // onRequestPermissionsResult routes back to this controller, and the granted action, which
        // starts a capture with request code 12.
        cameraPicker = new PermissionController(new CameraPermissionRationale(view), new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkCameraPermission((Activity) getActivity());
            }

            @Override
            public void onGranted() {
                openCamera(12);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestCameraPermissionFragment(CedulaFragment.this, 15);
            }
        });

        // Same pattern for the gallery: the permission request uses code 16 and the picker uses
        // request code 13.
        galleryPicker = new PermissionController(new ReadStorageRationale(view), new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkReadStoragePermission(getActivity());
            }

            @Override
            public void onGranted() {
                ImageUtils.pickImage(CedulaFragment.this, 13);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestReadStorage(CedulaFragment.this, 16);
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen item is matched by its label text, so these strings must stay in step
                // with the comparisons below.
                final CharSequence[] options = {"Take Photo", "Choose from Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Upload Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (options[i].equals("Take Photo")) {
                            // A failure starting either flow is logged and shown as an alert
                            // instead of propagating out of the dialog callback.
                            try {
                                cameraPicker.checkPermission();
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                                AppMsg.makeText(getActivity(), "Failed to open camera", AppMsg.STYLE_ALERT).show();
                            }
                        } else if (options[i].equals("Choose from Gallery")) {
                            try {
                                galleryPicker.checkPermission();
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                                AppMsg.makeText(getActivity(), "Failed to open gallery", AppMsg.STYLE_ALERT).show();
                            }
                        }
                    }
                });
                builder.show();
            }
        });

        // Ready viewModel
        viewModel.getState().observe(getViewLifecycleOwner(), new Observer<AuthState>() {
            @Override
            public void onChanged(@Nullable AuthState state) {
                // UPLOADING shows the progress dialog, while success and failure both hide it
                // before showing their message. Any other status leaves the dialog as it is.
                if (state.status == UploadDocumentViewModel.UploadState.UPLOADING) {
                    showProgress(true);
                } else if (state.status == UploadDocumentViewModel.UploadState.UPLOAD_SUCCESS) {
                    showProgress(false);
                    showUploadSuccess(getActivity());
                } else if (state.status == UploadDocumentViewModel.UploadState.UPLOAD_FAILED) {
                    showProgress(false);
                    showUploadFailure(getActivity());
                }
            }
        });

        viewModel.getUploadResult().observe(getViewLifecycleOwner(), new Observer<Pair<String, String>>() {
            @Override
            public void onChanged(Pair<String, String> upload) {
                // Passes the local and remote paths from the result pair to the host; the fragment
                // does not update its own preview here.
                listener.onCedulaPhotoUploaded(upload.first, upload.second);
            }
        });

        // Restores state held in fields, which may have been set before this view existed or kept
        // across recreation by setRetainInstance.
        if (imageUrl != null) {
            loadImage(imageUrl);
        }

        setHasDrySeal(hasDrySeal);
        setExpirationDate(expirationDate);

        // Registered after setHasDrySeal restores the cached choice, so the restore does not reach
        // the host as a new user choice.
        hasDrySealGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only reports the choice; hasDrySeal and the upload section change only when the
                // host calls setHasDrySeal. Any id other than R.id.yes counts as no.
                if (listener != null) {
                    listener.onDrySealChecked(checkedId == R.id.yes);
                }
            }
        });

        setDrySealErrorVisible(drySealErrorShown);
        setExpirationErrorVisible(expirationErrorShown);
        setImageError(imageError);

        // With no movement method or key listener the field cannot be typed into, so a tap opens
        // the picker instead.
        expirationText.setMovementMethod(null);
        expirationText.setKeyListener(null);
        expirationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.clearFocus();

                // Only one picker is kept; an open one is closed before the new one is built.
                if (expirationDatePicker != null && expirationDatePicker.isShowing()) {
                    expirationDatePicker.dismiss();
                }

                Calendar calendar = Calendar.getInstance();
                // The picker starts at tomorrow's date.
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH) + 1;

                expirationDatePicker = new SpinnerDatePickerDialog(getContext(),
                    new ExpirationDateListener(CedulaFragment.this), currentYear, currentMonth, currentDay);
                expirationDatePicker.setTitle(getString(R.string.enter_expiration_date));
                expirationDatePicker.show();
            }
        });
    }

    private void loadImage(String url) {
        // Loads the image into the preview at the view's current size and skips both the disk and
        // the memory cache, so each call fetches the image again rather than reusing a cached
        // copy.
        WalletUtils.getComponentFromFragment(getActivity())
                .asDrawable()
                .load(url)
                .override(uploadPreview.getWidth(), uploadPreview.getHeight())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(uploadPreview);

        // A null or empty URL restores the upload label, and any other URL shows the uploaded
        // label.
        uploadButton.setText(TextUtils.isEmpty(url) ? uploadButtonText : uploadedButtonText);
    }

    public void setHasDrySeal(String hasDrySeal) {
        this.hasDrySeal = hasDrySeal;

        // Without a view only the field is updated, and onViewCreated applies it later. A null
        // value leaves the radio group and the upload section untouched.
        if (getView() != null && hasDrySeal != null) {
            // Only "yes" checks the yes button and any other value checks no, but the upload
            // section shows only for exactly "no". A value such as "unknown" therefore checks no
            // and still hides the upload section.
            hasDrySealGroup.check(hasDrySeal.equals("yes") ? R.id.yes : R.id.no);

            uploadHeader.setVisibility(hasDrySeal.equals("no") ? View.VISIBLE : View.GONE);
            uploadContainer.setVisibility(hasDrySeal.equals("no") ? View.VISIBLE : View.GONE);
        }
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;

        // Guarded on the activity rather than on the view; a null date clears the text. The
        // pattern uses the default locale: abbreviated month, day, then a four-digit year.
        if (getActivity() != null) {
            if (expirationDate != null) {
                SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy");
                expirationText.setText(df.format(expirationDate));
            } else {
                expirationText.setText("");
            }
        }
    }

    /**
     * The flag is stored first so that onViewCreated can reapply it when the view is rebuilt.
     */
    public void setDrySealErrorVisible(boolean visible) {
        drySealErrorShown = visible;
        if (getActivity() != null) {
            hasDrySealError.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setExpirationErrorVisible(boolean visible) {
        expirationErrorShown = visible;
        if (getActivity() != null) {
            expirationTextError.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setImageError(boolean visible) {
        this.imageError = visible;
        if (getActivity() != null) {
            // The message text is set on every call, overwriting any other text on uploadError;
            // visible also switches the container to the error background.
            uploadError.setText(getString(R.string.image_upload_required));
            uploadError.setVisibility(visible ? View.VISIBLE : View.GONE);
            uploadContainer.setBackgroundResource(visible ?
                    R.drawable.bg_id_container_background_error : R.drawable.bg_id_container_background);
        }
    }

    /**
     * Stored for onViewCreated and loaded at once if attached; loadImage also updates the button
     * label.
     */
    public void setImageUrl(String url) {
        imageUrl = url;
        if (getActivity() != null) {
            loadImage(url);
        }
    }

    /**
     * The request code selects the output file, so the camera writes to the same path that
     * onActivityResult later reads for that code.
     */
    private void openCamera(int requestCode) {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File photoFile = getPhotoFile(requestCode);
            // A leftover file from an earlier capture is removed so it is not taken for the new
            // photo. When no file exists, the photos directory is created so the camera has
            // somewhere to write.
            if (photoFile.exists()) {
                photoFile.delete();
            } else {
                photoFile.getParentFile().mkdirs();
            }

            // The file is exposed as a FileProvider content URI under this authority, which must
            // match the provider the app declares.
            Uri uri = FileProvider.getUriForFile(getContext(), "provider.wallet.example", photoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            // Fix orientation to portrait
            cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // From Lollipop on, the platform copies EXTRA_OUTPUT into the intent's clip data, so
            // the write grant covers it. Before that, the URI is added as ClipData by hand (Jelly
            // Bean and later) so the grant reaches the camera app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    cameraIntent.setClipData(ClipData.newUri(getContext().getContentResolver(), "A photo", uri));
                }
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // Any failure building or launching the intent, including there being no app to handle
            // the capture, ends in the catch below.
            startActivityForResult(cameraIntent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
            AppMsg.makeText(getActivity(), "Failed to open camera", AppMsg.STYLE_ALERT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 13 is the gallery pick. The returned content URI must resolve to a file path; otherwise
        // the user is told and nothing is uploaded.
        if (requestCode == 13 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();

            String path = ImageUtils.getImagePath(getContext(), uri);
            if (path == null) {
                AppMsg.makeText(getActivity(), "Unable to upload selected file", AppMsg.STYLE_ALERT).show();
                return;
            } else {
                viewModel.uploadDocument(path);
            }
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            File photoFile = getPhotoFile(requestCode);
            viewModel.uploadDocument(photoFile.getAbsolutePath());
        }
    }

    /**
     * Example: request code 12 gives photos/image_kyc_12.png under the app's private files
     * directory.
     */
    private File getPhotoFile(int requestCode) {
        File directory = new File(getContext().getFilesDir(), "photos");
        return new File(directory, "image_kyc_" + requestCode + ".png");
    }

    private void showUploadSuccess(Activity activity) {
        // The activity is null once the fragment is detached, and then no message is shown.
        if (activity != null) {
            AppMsg.makeText(activity, "Upload successful", toastStyle).show();
        }
    }

    private void showUploadFailure(Activity activity) {
        if (activity != null) {
            AppMsg.makeText(activity, "Failed to upload", AppMsg.STYLE_ALERT).show();
        }
    }

    public void showProgress(boolean show) {
        // Any open dialog is closed first, so repeated UPLOADING states never stack dialogs and
        // showProgress(false) only hides.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (show) {
            progressDialog = ProgressDialog.show(getContext(), null, "Uploading photo...");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are not read here; the controller that made the request decides
        // through ensureGranted. Other codes are ignored.
        switch (requestCode) {
            case 15: {
                cameraPicker.ensureGranted();
                break;
            }

            case 16: {
                galleryPicker.ensureGranted();
                break;
            }
        }
    }

    /**
     * Implemented by the host activity, as onAttach requires; each method carries one user input
     * out of the fragment.
     */
    public interface OnCedulaUploadListener {
        void onCedulaPhotoUploaded(String localPath, String remotePath);
        void onDrySealChecked(boolean hasDrySeal);
        void onExpirationDateSet(Date date);
    }
}
