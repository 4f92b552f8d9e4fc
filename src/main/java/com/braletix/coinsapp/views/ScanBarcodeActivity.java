/*
 * Wraps a ZBar camera scanner in an activity that returns the first non-blank decoded text to its
 * caller. onCreate builds the scanner view with a custom viewfinder and inserts it into the
 * wrapper layout. onResume registers this activity as the result handler and starts the camera,
 * and onPause stops it, so the camera is held only while the screen is in the foreground.
 * handleResult either resumes the preview after a blank scan or returns the text in the
 * "barcode_text" extra, vibrates, plays a sound and finishes.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.ui.handlers.ScannerFramingView;

import me.dm7.barcodescanner.core.IViewFinder;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScanBarcodeActivity extends Activity implements ZBarScannerView.ResultHandler {
    public ZBarScannerView scannerView;
    public FrameLayout scannerWrapper;
    public Vibrator vibrator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);
        scannerWrapper = (FrameLayout) findViewById(R.id.qrcodeWrapper);

        TextView backView = (TextView) findViewById(R.id.back);
        // Converts 64 dp to pixels for the current screen density; at density 2.0 this gives 128
        // px. Both sizes go to the viewfinder as its frame width and height.
        final int frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        final int frameHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());

        scannerView = new ZBarScannerView(this) {
            @Override
            public IViewFinder createViewFinderView(Context context) {
                return new ScannerFramingView(context, scannerWrapper, frameWidth, frameHeight);
            }
        };
        // Index 0 puts the scanner behind any children already in the wrapper, so they are drawn
        // over the camera image.
        scannerWrapper.addView(scannerView, 0);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanBarcodeActivity.this.finish();
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        scannerView.setResultHandler(this);

        scannerView.setAutoFocus(true);
        // Start camera on resume
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop camera on pause
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // A null or blank scan is not returned to the caller. Instead the camera preview is resumed,
        // so the user keeps scanning.
        if (rawResult.getContents() == null ||
                rawResult.getContents().trim().equals("")) {
            scannerView.resumeCameraPreview(this);
            return;
        }
        String barcodeText = rawResult.getContents();
        Intent intent = new Intent();
        intent.putExtra("barcode_text", barcodeText);
        // The result is set before finish() so the caller receives RESULT_OK with the text when
        // this activity closes.
        setResult(Activity.RESULT_OK, intent);

        vibrator.vibrate(50);
        MediaPlayer player = MediaPlayer.create(this, R.raw.scan);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player releases itself when the sound ends, because the activity has already
                // called finish() by then.
                mp.release();
            }
        });
        player.start();
        finish();
    }

}
