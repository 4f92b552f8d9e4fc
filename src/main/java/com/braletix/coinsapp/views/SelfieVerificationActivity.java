/*
 * Runs a full-screen front-camera selfie capture for a KYC step. onStart builds and starts a
 * Fotoapparat session, with resolutionSelector choosing the photo size, and closes the screen if
 * the front lens is missing or reports an error. onStop stops the camera and drops pending handler
 * posts. The capture button logs an analytics event, disables itself, shows a progress dialog and
 * calls capturePhoto. capturePhoto saves a numbered JPEG and, once it is written, posts
 * SelfieRetryRunnable while photoAttempt is below 2, or runs SelfieResultRunnable on the UI thread
 * otherwise.
 */
package com.braletix.coinsapp.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;

import app.ui.BaseActivity;

import app.ui.handlers.ResolutionAreaComparator;
import app.ui.handlers.SelfieResultRunnable;
import app.ui.handlers.SelfieRetryRunnable;

import app.config.AppUtils;

import wallet.util.WalletUtils;

import com.segment.analytics.Properties;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.FotoapparatBuilder;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.result.WhenDoneListener;
import io.fotoapparat.view.CameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SelfieVerificationActivity extends BaseActivity {

    public CameraView cameraView;
    public ImageView captureButton;
    public Fotoapparat fotoapparat;
    /**
     * Set to true when the button starts a capture; onResume calls capturePhoto again while it is
     * true, and only onCreate sets it back to false.
     */
    public boolean awaitingCapture;
    /**
     * Reset to 0 on each button press; it names the file (attempt 0 gives pic1.jpg) and decides
     * between retry and result in the save callback.
     */
    public int photoAttempt;
    /**
     * Stays 0 until a decoded bitmap reports rotationDegrees; once it is non-zero, capturePhoto no
     * longer decodes bitmaps.
     */
    public int photoRotation;
    /**
     * Written by resolutionSelector from the width of the last entry in the sorted resolution
     * list.
     */
    public int previewScale;
    public boolean isKycRefresher;
    public boolean showInstructionDialog;
    public ProgressDialog progressDialog;
    public Handler handler;

    // Picks the first sorted resolution that is at least 640 pixels wide, else the first one.
    public Function1<Iterable<Resolution>, Resolution> resolutionSelector = new Function1() {
        @Override
        public Object invoke(Object obj) {
            Iterable resolutions = (Iterable) obj;
            Resolution highResolution = null;
            if (resolutions != null) {
                List<Resolution> list = new ArrayList<Resolution>();
                for (Object resolution : resolutions) {
                    list.add((Resolution) resolution);
                }

                // The order comes from ResolutionAreaComparator, so which resolution is "first"
                // depends on that comparator.
                Collections.sort(list, new ResolutionAreaComparator(this));

                for (final Resolution res : list) {
                    if (res.width >= 640) {
                        highResolution = res;
                        break;
                    }
                }

                // Fallback when no resolution reaches 640 pixels wide; highResolution stays null
                // only when the list is empty or the input is null.
                if (highResolution == null && list.size() > 0) {
                    highResolution = list.get(0);
                }

                // Runs whenever a non-null resolution list arrives, so previewScale is refreshed
                // each time the camera asks for a size.
                previewScale = AppUtils.getPreviewScale(list.get(list.size() - 1).width);
            }
            return highResolution;
        }
    };

    /**
     * Runs when a captured photo is on disk. The retry and result steps it starts reach the screen
     * through activity.
     */
    public abstract class CaptureCallback implements WhenDoneListener<Unit> {
        public final SelfieVerificationActivity activity = SelfieVerificationActivity.this;
    }

    public void capturePhoto() {
        PhotoResult result = fotoapparat.takePicture();
        String photoName = new StringBuilder()
                .append("pic")
                .append(photoAttempt + 1)
                .append(".jpg")
                .toString();
        // Files go under filesDir/photos; for example, attempt 1 writes photos/pic2.jpg.
        File photoFile = new File(new File(getFilesDir(), "photos"), photoName);
        // An old file with the same name is deleted so saveToFile writes a fresh one; otherwise
        // the photos folder is created in case this is the first save.
        if (photoFile.exists()) {
            photoFile.delete();
        } else {
            photoFile.getParentFile().mkdirs();
        }

        result.saveToFile(photoFile).whenDone(new CaptureCallback() {
            @Override
            public void whenDone(@androidx.annotation.Nullable Unit item) {
                // Attempts 0 and 1 post a retry 300 ms later through handler, so onStop can cancel
                // it; attempt 2 and above hand off to the result runnable.
                if (photoAttempt < 2) {
                    Runnable r = new SelfieRetryRunnable(this);
                    handler.postDelayed(r, 300);
                } else {
                    runOnUiThread(new SelfieResultRunnable(this));
                }
            }
        });

        // The full-resolution bitmap is decoded only to read its rotation, and only while no
        // rotation has been recorded yet.
        if (photoRotation == 0) {
            result.toBitmap(io.fotoapparat.result.transformer.ResolutionTransformersKt.originalResolution())
                    .whenAvailable(new Function1() {
                        @Override
                        public Object invoke(Object obj) {
                            BitmapPhoto photo = (BitmapPhoto)obj;
                            if (photo != null) {
                                photoRotation = photo.rotationDegrees;
                            }
                            return null;
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 returning RESULT_OK passes success back to this screen's caller and
        // closes it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, null);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to run before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handler = new Handler();
        awaitingCapture = false;
        setContentView(R.layout.activity_selfie_verification2);
        cameraView = findViewById(R.id.cameraView);
        captureButton = findViewById(R.id.btnCapture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties params = new Properties();
                String id = AppSession.getInstance().getUserId(SelfieVerificationActivity.this);
                params.put("User ID", id);
                params.put("Category", "KYC Selfie");
                params.put("Label", "Captured Selfie");
                params.put("Step", "3");
                com.segment.analytics.Analytics.with(SelfieVerificationActivity.this).track("KYC Selfie Step", params, null);
                captureButton.setEnabled(false);
                progressDialog = ProgressDialog.show(SelfieVerificationActivity.this, null, "Processing...");
                // A capture starts only when the camera exists and the front lens is available;
                // photoAttempt is reset so numbering starts at pic1.jpg.
                if (fotoapparat != null && fotoapparat.isAvailable(io.fotoapparat.selector.LensPositionSelectorsKt.front())) {
                    awaitingCapture = true;
                    photoAttempt = 0;
                    capturePhoto();
                }
            }
        });

        showInstructionDialog = getIntent().getBooleanExtra("show_instruction_dialog", false);
        if (getIntent().hasExtra("IS_KYC_REFRESHER")) {
            // isKycRefresher keeps its default false when the extra is absent.
            isKycRefresher = getIntent().getBooleanExtra("IS_KYC_REFRESHER", false);
        }
        // The analytics label depends on whether a verificationId extra exists; the update case
        // also sends that id as Value.
        if(getIntent().getStringExtra("verificationId")==null){
            Properties params = new Properties();
            String id = AppSession.getInstance().getUserId(this);
            params.put("User ID", id);
            params.put("Category", "KYC Selfie");
            params.put("Label", "New selfie verification");
            params.put("Step", "3");
            com.segment.analytics.Analytics.with(SelfieVerificationActivity.this).track("KYC Selfie Step", params, null);
        }else{
            Properties params = new Properties();
            String id = AppSession.getInstance().getUserId(this);
            params.put("User ID", id);
            params.put("Category", "KYC Selfie");
            params.put("Label", "Update selfie verification");
            params.put("Value",getIntent().getStringExtra("verificationId"));
            params.put("Step", "3");
            com.segment.analytics.Analytics.with(SelfieVerificationActivity.this).track("KYC Selfie Step", params, null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (awaitingCapture) {
            capturePhoto();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The camera is rebuilt on every onStart and paired with stop in onStop, so each visible
        // period has its own session.
        FotoapparatBuilder builder = Fotoapparat.Companion.with(this)
                .into(cameraView)
                .scaleType(ScaleType.CenterCrop)
                .photoResolution(resolutionSelector)
                .lensPosition(io.fotoapparat.selector.LensPositionSelectorsKt.front())
                .cameraErrorCallback(new CameraErrorListener() {
                    @Override
                    public void onError(CameraException e) {
                        // A camera error reports the exception, shows the camera-not-found toast
                        // and finishes the screen.
                        WalletUtils.reportException(e);
                        e.printStackTrace();
                        Toast.makeText(SelfieVerificationActivity.this, getString(R.string.camera_not_found), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
        builder.logger(new Logger() {
            @Override
            public void log(String s) {
                // Every Fotoapparat log line is forwarded to WalletUtils.reportMessage with a
                // "Fotoapparat: " prefix.
                WalletUtils.reportMessage("Fotoapparat: " + s);
            }

            @Override
            public void recordMethod() {

            }
        });
        fotoapparat = builder.build();
        if (fotoapparat != null && fotoapparat.isAvailable(io.fotoapparat.selector.LensPositionSelectorsKt.front())) {
           fotoapparat.start();
        } else {
            Toast.makeText(this, getString(R.string.camera_not_found), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (fotoapparat != null && fotoapparat.isAvailable(io.fotoapparat.selector.LensPositionSelectorsKt.front())) {
            fotoapparat.stop();
        }
        if (handler != null) {
            // Passing null removes every pending callback and message, including queued
            // SelfieRetryRunnable posts, so no retry runs after the screen stops.
            handler.removeCallbacksAndMessages(null);
        }
    }

}
