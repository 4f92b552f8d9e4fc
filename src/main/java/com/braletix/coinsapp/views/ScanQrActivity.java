/*
 * Lets the user get a code from the live camera or from a picked image, and returns its raw value
 * to the caller in the "address" extra. Live scanning runs through a QrScanner that has this
 * activity as its listener. The scanner is started on the camera preview in onResume, stopped in
 * onPause and released in onDestroy, and onResult receives each detected barcode. The upload
 * button opens an image picker with request code 1, and onActivityResult runs the ML Kit barcode
 * scanner on the chosen image. The intent extras "should-print" and "scan-to-pay-copy" only change
 * the prompt text and whether a screen view is sent to analytics.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import asia.coins.mobile.R;

import com.braletix.coinsapp.mlkit.qr.CameraSourcePreview;
import com.braletix.coinsapp.mlkit.qr.GraphicOverlay;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import fingerprint.cookie.ErrorLogger;
import app.core.main.scanner.camera.QrScanner;
import app.core.main.scanner.camera.ScanConfig;
import app.config.ImageUtils;

import java.io.IOException;
import java.util.List;

public class ScanQrActivity extends Activity implements ScanConfig.Listener {
    public Vibrator vibrator;
    public QrScanner scanner = null;
    public CameraSourcePreview cameraPreview;
    public ProgressDialog progressDialog;
    public Button uploadButton;

    public GraphicOverlay graphicOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        cameraPreview = (CameraSourcePreview) findViewById(R.id.qrcodeWrapper);
        graphicOverlay = (GraphicOverlay) findViewById(R.id.qrOverlay);

        TextView tvScanQrToPay = (TextView) findViewById(R.id.scanQrToPay);

        uploadButton = (Button) findViewById(R.id.uploadQr);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        boolean shouldPrint = false;
        Intent intent = getIntent();
        if (intent != null) {
            shouldPrint = getIntent().getBooleanExtra("should-print", false);
            if (shouldPrint) {
                tvScanQrToPay.setVisibility(View.GONE);
            }
            String scanQrToPayCopy = getIntent().getStringExtra("scan-to-pay-copy");
            if (!TextUtils.isEmpty(scanQrToPayCopy)) {
                tvScanQrToPay.setText(scanQrToPayCopy);
            }
        }
        if (!shouldPrint) {
            com.segment.analytics.Analytics.with(this).screen(null, ScanQrActivity.class.getSimpleName(),
                    null, null);
        }

        // Request code 1 is the one onActivityResult matches; a different code, a cancelled pick
        // or null data is ignored there.
        uploadButton.setOnClickListener(v -> ImageUtils.pickImage(this, 1));
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three conditions must hold; otherwise nothing happens and the camera screen stays
        // open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != data) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            // The dialog is shown before the image loads, and every listener and catch block below
            // dismisses it, each checking first that the activity is not finishing.
            progressDialog.show();

            try {
                Uri imageUri = ImageUtils.getImageUri(this, data.getData());
                com.google.mlkit.vision.common.InputImage image = com.google.mlkit.vision.common.InputImage.fromFilePath(this, imageUri);

                // Combine the requested barcode formats into one bit mask
                int format = 256;
                // With this single optional entry the mask becomes 256 | 4096 = 4352; more formats
                // are added by extending the array.
                int[] optionalFormats = new int[] {4096};
                for (int optionalFormat : optionalFormats) {
                    format |= optionalFormat;
                }

                // The client is closed in the complete listener, which runs whether detection
                // succeeds or fails.
                final com.google.mlkit.vision.barcode.BarcodeScanner barcodeScanner = com.google.mlkit.vision.barcode.BarcodeScanning.getClient(new com.google.mlkit.vision.barcode.BarcodeScannerOptions.Builder().setBarcodeFormats(format).build());
                barcodeScanner.process(image)
                        .addOnSuccessListener(new OnSuccessListener<List<com.google.mlkit.vision.barcode.Barcode>>() {
                            @Override
                            public void onSuccess(List<com.google.mlkit.vision.barcode.Barcode> barcode) {
                                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                                    progressDialog.dismiss();
                                }
                                String barcodeText = "";
                                // Only the first detected barcode is used; a null or empty list
                                // leaves the address as an empty string, which is still returned
                                // with RESULT_OK.
                                if (barcode != null && barcode.size() > 0) {
                                    barcodeText = barcode.get(0).getRawValue();
                                }
                                Intent intent = new Intent();
                                intent.putExtra("address", barcodeText);
                                setResult(Activity.RESULT_OK, intent);

                                finish();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                                    progressDialog.dismiss();
                                }

                                Intent intent = new Intent();
                                // A detection failure also returns RESULT_OK with an empty
                                // address, so the caller has to treat an empty value as no result.
                                intent.putExtra("address", "");
                                setResult(Activity.RESULT_OK, intent);

                                finish();

                            }
                        })
                        .addOnCompleteListener(task -> barcodeScanner.close());
            } catch (IOException e) {
                // If reading the image fails, the trace is logged and the dialog is dismissed, but
                // the activity stays open so the user can scan or pick again.
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalStateException e) {
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(this, "Something went wrong, please restart the app and try again.", Toast.LENGTH_LONG).show();
                // The IllegalStateException and generic paths, unlike the IOException path, show a
                // toast and close the screen with RESULT_CANCELED.
                setResult(Activity.RESULT_CANCELED);
                finish();
            } catch (Exception e) {
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }

                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("data:" + data.getData());
                ErrorLogger.report(e);

                Toast.makeText(this, "Something went wrong, please try again.", Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop camera on pause
        cameraPreview.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scanner survives pause and resume and is rebuilt only when null, that is on first
        // start or after the camera failed to start; each resume attaches a fresh ScanConfig.
        if (scanner == null) {
            scanner = new QrScanner(this, graphicOverlay);
        }
        ScanConfig config = new ScanConfig(this);
        config.listener = this;
        scanner.setConfig(config);

        if (scanner != null) {
            try {
                cameraPreview.start(scanner, graphicOverlay);
            } catch (IOException e) {
                // When the camera cannot start, the scanner is released and cleared so the next
                // onResume creates a new one.
                scanner.release();
                scanner = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scanner != null) {
            scanner.release();
        }
    }

    @Override
    public void onResult(com.google.mlkit.vision.barcode.Barcode barcode) {
        // Null or blank values are ignored without stopping the camera, so later frames keep being
        // checked.
        if (barcode.getRawValue() == null || barcode.getRawValue().trim().equals("")) {
            return;
        }
        // Stop because we found a barcode.
        cameraPreview.stop();

        Intent intent = new Intent();
        intent.putExtra("address", barcode.getRawValue());
        setResult(Activity.RESULT_OK, intent);

        vibrator.vibrate(50);
        MediaPlayer player = MediaPlayer.create(this, R.raw.scan);
        // The player releases itself when the sound ends, since finish() runs right after start().
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
        finish();
    }
}
