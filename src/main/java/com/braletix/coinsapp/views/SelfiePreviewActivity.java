/*
 * Loads a saved selfie from the app's files directory, checks its quality and lets the user either
 * upload it or take another. onCreate decodes the image and may rotate it, then measures its
 * average brightness against limits read through RemoteConfigCache. It either shows the failure
 * state directly or runs ML Kit face detection, whose listeners receive this activity.
 * showValidationState maps a status string to a message and wires the two buttons. uploadSelfie
 * runs SelfieUploadTask on an IO thread, handles its result on the main thread and reports each
 * step to Segment analytics. The static request methods let the separate listener classes call
 * this activity's methods.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import com.google.android.gms.common.internal.Preconditions;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import app.mobile.core.account.AppSession;
import app.account.SelfieUploader;
import app.ui.handlers.SelfieConfirmListener;
import app.ui.handlers.SelfieRetakeListener;
import app.ui.handlers.SelfiePreviewClickListener;
import app.ui.handlers.SelfiePreviewSubmitListener;
import app.ui.handlers.SelfiePreviewFailureListener;
import app.ui.handlers.SelfieFaceCheckListener;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.tasks.SelfieUploadTask;
import kyc.status.model.EyeSettings;
import kyc.status.model.IntPair;
import kyc.status.model.RemoteConfigCache;
import kyc.status.model.VerificationDecision;

import java.io.File;

public class SelfiePreviewActivity extends Activity {

    public View validationContainer;
    public View actionContainer;
    public TextView validationStatus;
    public TextView validationMessage;
    public Button primaryButton;
    public Button secondaryButton;
    public RemoteConfigCache remoteConfig;

    /**
     * Holds the brightness pair and eye settings, and collects the status and a log of measured
     * values; its decision and log are sent with the upload analytics events.
     */
    public VerificationDecision selfieValidator;

    public SelfieUploader uploadHelper;
    public SelfieUploadTask faceUploader;
    public ProgressDialog progressDialog;
    /**
     * Stays false unless the intent carries IS_KYC_REFRESHER; it is copied into the uploader at
     * each upload.
     */
    public boolean isKycRefresher;
    /**
     * Kept in a field so the dialog's button handlers can dismiss it; each showErrorDialog call
     * replaces it.
     */
    public AlertDialog errorDialog;

    public static void requestValidationState(SelfiePreviewActivity activity, String status) {
        activity.showValidationState(status);
    }

    public static void requestUpload(SelfiePreviewActivity activity) {
        activity.uploadSelfie();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_preview);

        // The image is read from photos/pic1.jpg under internal storage. If that file is missing,
        // decoding, validation and the preview are all skipped, while the uploader objects below
        // are still created.
        File root = new File(getFilesDir(), "photos");
        final File path = new File(root, "pic1.jpg");

        ImageView preview = (ImageView) findViewById(R.id.preview);
        validationContainer = findViewById(R.id.validationMessageContainer);
        actionContainer = findViewById(R.id.actionContainer);
        validationStatus = (TextView) findViewById(R.id.validationStatus);
        validationMessage = (TextView) findViewById(R.id.validationMessage);
        primaryButton = (Button) findViewById(R.id.btn1);
        secondaryButton = (Button) findViewById(R.id.btn2);

        remoteConfig = new RemoteConfigCache();

        if (path.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
            // The bitmap is rotated by the negative of the extra, so a value of 90 turns it 90
            // degrees counter-clockwise; createBitmap with filtering on produces the rotated copy.
            if (getIntent() != null && getIntent().getIntExtra("rotation", 0) != 0) {
                Matrix m = new Matrix();
                m.postRotate(-getIntent().getIntExtra("rotation", 0));
                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(),
                        m, true);

                boolean showInstructionDialog = getIntent().getBooleanExtra("show_instruction_dialog", false);
            }
            if (getIntent() != null && getIntent().hasExtra("IS_KYC_REFRESHER")) {
                this.isKycRefresher = getIntent().getBooleanExtra("IS_KYC_REFRESHER", false);
            }

            // A non-empty "min_face_size" value replaces the 0.4 default and must parse as a
            // float.
            float minFaceSize = remoteConfig.values != null && !TextUtils.isEmpty(remoteConfig.values.get("min_face_size")) ? Float.parseFloat(remoteConfig.values.get("min_face_size")) : 0.4f;
            // Classification mode ALL makes the detector report eye-open and smiling
            // probabilities, and landmark mode ALL reports facial landmarks.
            FaceDetectorOptions options = new FaceDetectorOptions.Builder().setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                    .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                    .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                    .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                    .setMinFaceSize(minFaceSize).build();

            // Scales the 0–255 average to a 0–100 percentage with truncation: an average of 128
            // gives 128/255*100 ≈ 50.2, stored as 50.
            int brightness = (int) (((double) computeBrightness(myBitmap, 1) / 255.0) * 100);

            selfieValidator = new VerificationDecision(new IntPair(
                    remoteConfig.getInt("min_brightness_limit", 20),
                    remoteConfig.getInt("max_brightness_limit", 85)
            ), new EyeSettings(
                    remoteConfig.getInt("min_eye_open_probability", 55),
                    remoteConfig.getInt("max_head_rotation_angle", 20),
                    remoteConfig.getInt("max_head_tilt_angle", 35),
                    remoteConfig.getInt("min_head_up_down_angle", -20),
                    remoteConfig.getInt("max_head_up_down_angle", 15)
            ));

            /*
             * brightness
             * head rotation (left/right)
             * head tilt (sideways)
             * head up down
             * eye open probability
             * too many faces
             * no face
             */
            selfieValidator.log.append(String.format("[brightness: %d]", brightness));
            IntPair brightnessLimits = selfieValidator.pair;
            // Below pair.first gives "too_dark", above pair.second gives "too_bright", anything
            // else "ok". With the default limits 20 and 85, a value of 15 is too dark and 90 too
            // bright, while 20 and 85 themselves pass.
            selfieValidator.status = brightness < brightnessLimits.first ? "too_dark"
                    : brightness > brightnessLimits.second ? "too_bright" : "ok";
            if (selfieValidator.status.equals("ok")) {
                // Any dialog still showing is dismissed before the field is replaced, so an older
                // dialog is not left on screen with no reference to it.
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressDialog = ProgressDialog.show(SelfiePreviewActivity.this, null, "Processing");
                long frameStartMs = SystemClock.elapsedRealtime();
                // Rotation 0 is passed because the bitmap was already turned upright above.
                com.google.mlkit.vision.common.InputImage image = com.google.mlkit.vision.common.InputImage.fromBitmap(myBitmap, 0);

                Preconditions.checkNotNull(options, "You must provide a valid FaceDetectorOptions.");
                com.google.mlkit.vision.face.FaceDetector detector = com.google.mlkit.vision.face.FaceDetection.getClient(options);
                // Detection is asynchronous: the success and failure listeners receive this
                // activity to carry on, and the detector is closed once the task completes either
                // way.
                detector.process(image)
                        .addOnSuccessListener(
                                new SelfieFaceCheckListener(this))
                        .addOnFailureListener(
                                new SelfiePreviewFailureListener(this))
                        .addOnCompleteListener(task -> detector.close());
            } else {
                // Show the failure information.
                showValidationState(selfieValidator.status);
            }

            // The preview shows the bitmap straight away, possibly rotated, while detection may
            // still be running.
            preview.setImageBitmap(myBitmap);
        }

        uploadHelper = new SelfieUploader();
        // Created whether or not the photo exists; onDestroy disposes the task.
        faceUploader = new SelfieUploadTask(this, uploadHelper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (faceUploader != null) {
            faceUploader.dispose();
        }
    }

    public final void showValidationState(final String status) {
        // The action area is made visible on every call, for the upload prompt and the failure
        // prompt alike.
        actionContainer.setVisibility(View.VISIBLE);

        String message = "";
        switch (status) {
            case "too_dark":
                message = "We cannot recognize your face because your selfie is too dark. Make sure that your face is clearly seen when taking a selfie.";
                break;
            case "too_bright":
                message = "We cannot recognize your face because your selfie is too bright. Make sure that your face is clearly seen when taking a selfie.";
                break;
            case "no_face":
                message = "We cannot recognize your face. Make sure to position the camera in front of your face.";
                break;
            case "too_many_faces":
                message = "Looks like someone is with you in your selfie. Make sure you are alone when taking a selfie.";
                break;
            case "head_rotated":
                message = "We cannot recognize your face clearly. Make sure to look straight at the camera when taking a selfie.";
                break;
            case "head_titled":
                message = "We cannot recognize your face because your head is leaning to the side. Make sure that your face is in upright position when taking a selfie.";
                break;
            case "head_up_down":
                message = "We cannot recognize your face. Make sure to position the camera in front of your face when taking a selfie.";
                break;
            case "eye_closed":
                message = "We cannot recognize your face. Make sure to look straight at the camera when taking a selfie.";
                break;
            default:
                message = "";
        }

        // A status with no case, including "ok", leaves the message empty and selects the upload
        // prompt; each listed failure status selects the retake layout and shows its message.
        if (TextUtils.isEmpty(message)) {
            actionContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.virtual_card_dialog));
            validationContainer.setVisibility(View.GONE);
            validationStatus.setText("Submit selfie for verification?");
            primaryButton.setText("Upload selfie");
            secondaryButton.setText("Retake selfie");
            primaryButton.setOnClickListener(new SelfiePreviewClickListener(this));
            secondaryButton.setOnClickListener(new SelfiePreviewSubmitListener(this));
        } else {
            actionContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_kyc_prompt_card_no_action));
            validationContainer.setVisibility(View.VISIBLE);
            validationStatus.setText("Please take another selfie");
            primaryButton.setText("Take another selfie");
            secondaryButton.setText("Submit selfie anyway");

            validationMessage.setText(message);

            primaryButton.setOnClickListener(new SelfieConfirmListener(this));
            secondaryButton.setOnClickListener(new SelfieRetakeListener(this));
        }
    }

    public final void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Retry sends a step 4 analytics event, starts the upload again and then dismisses this
        // dialog.
        builder.setPositiveButton("Retry", (dialog, id) -> {
            com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(this);
            com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
            String userId = AppSession.getInstance().getUserId(this);
            properties.put("User ID", userId);
            properties.put("Category", "KYC Selfie");
            properties.put("Label", "Selfie Upload Retry");
            properties.put("Step", "4");
            tracker.track("KYC Selfie Step", properties, null);

            uploadSelfie();
            errorDialog.dismiss();
        });
        // Cancel sends a step 0 "User Gave Up" event, dismisses the dialog and finishes the
        // activity.
        builder.setNegativeButton("Cancel", (dialog, id) -> {
            com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(this);
            com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
            String userId = AppSession.getInstance().getUserId(this);
            properties.put("User ID", userId);
            properties.put("Category", "KYC Selfie");
            properties.put("Label", "User Gave Up");
            properties.put("Step", "0");
            tracker.track("KYC Selfie Step", properties, null);
            errorDialog.dismiss();
            finish();
        });
        builder.setMessage(message);

        errorDialog = builder.create();
        errorDialog.show();
    }

    public static void requestFinish(SelfiePreviewActivity activity) {
        activity.finish();
    }

    public final void uploadSelfie() {
        // A dialog from face detection may still be showing; it is dismissed so only the upload
        // dialog remains.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(SelfiePreviewActivity.this, null, getString(R.string.selfie_uploading));
        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(this);
        com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
        String userId = AppSession.getInstance().getUserId(this);
        properties.put("User ID", userId);
        properties.put("Category", "KYC Selfie");
        properties.put("Label", "Selfie Upload Started");
        properties.put("Step", "4");
        tracker.track("KYC Selfie Step", properties, null);

        // Copied before each run so the task sees the current refresher flag.
        this.uploadHelper.regularKycRefresh = this.isKycRefresher;
        this.faceUploader
                .subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<Boolean> result) {
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // True marks the session's selfie as pending and finishes with RESULT_OK.
                        // False takes the error path, logging the uploader's errorMessage and
                        // showing its errorText in the retry dialog.
                        if (result.value) {
                            AppSession.getInstance().selfiePending = true;
                            com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(SelfiePreviewActivity.this);
                            com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
                            String userId = AppSession.getInstance().getUserId(SelfiePreviewActivity.this);
                            properties.put("User ID", userId);
                            properties.put("Category", "KYC Selfie");
                            properties.put("Label", "Selfie Upload Success");
                            properties.put("Step", "4");
                            String decision = selfieValidator.getDecision();
                            properties.put("status", decision);
                            String details = selfieValidator.log.toString();
                            properties.put("parameters", details);
                            tracker.track("KYC Selfie Step", properties, null);

                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(SelfiePreviewActivity.this);
                            com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
                            String userId = AppSession.getInstance().getUserId(SelfiePreviewActivity.this);
                            properties.put("User ID", userId);
                            properties.put("Category", "KYC Selfie");
                            properties.put("Label", "Selfie Upload Error");
                            String errorMessage = uploadHelper.errorMessage;
                            properties.put("Value", errorMessage);
                            properties.put("Step", "4");
                            String decision = selfieValidator.getDecision();
                            properties.put("status", decision);
                            String details = selfieValidator.log.toString();
                            properties.put("parameters", details);
                            tracker.track("KYC Selfie Step", properties, null);
                            showErrorDialog(uploadHelper.errorText);
                        }
                    }

                    @Override
                    public void onError(Result.ErrorResult err) {
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A task error shows the same retry dialog as a false result but sends no
                        // analytics event.
                        showErrorDialog(uploadHelper.errorText);
                    }
                });
    }


    /**
     * Averages all three colour channels over every stride-th entry of the row-major pixel array;
     * stride 1 visits each pixel. For a two-pixel bitmap of white (255,255,255) and black (0,0,0),
     * the sum 765 is divided by 2*3, giving 127.
     */
    public int computeBrightness(Bitmap bm, int stride) {
        int height = bm.getHeight();
        int width = bm.getWidth();
        int r, g, b;
        int count = 0;
        long redSum = 0, greenSum = 0, blueSum = 0;
        // Copies the whole bitmap as one int per pixel, so a 1000x1000 image needs a 4 MB array.
        int[] pixels = new int[width * height];
        bm.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i += stride) {
            int color = pixels[i];
            r = Color.red(color);
            g = Color.green(color);
            b = Color.blue(color);
            redSum += r;
            greenSum += g;
            blueSum += b;
            count++;
        }
        // Integer division truncates, so the result is a whole number from 0 to 255.
        return (int) ((redSum + blueSum + greenSum) / (count * 3));
    }


}
