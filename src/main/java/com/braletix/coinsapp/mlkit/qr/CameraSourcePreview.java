/*
 * A ViewGroup that fills itself with one SurfaceView and starts the scanner's camera on it only
 * once two conditions meet: a start request and a live surface. start() records the request and
 * the surface callback records the surface, and whichever comes second triggers startIfReady().
 * The two boolean flags are the only state shared between these paths.
 */
package com.braletix.coinsapp.mlkit.qr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.core.main.scanner.camera.QrScanner;

import java.io.IOException;

/**
 * Holds the camera preview surface. start() waits for the surface if it is not there yet, then
 * starts the scanner's camera on it; stop() stops the camera (the scanner stays usable).
 */
public class CameraSourcePreview extends ViewGroup {

    private final SurfaceView surfaceView;
    /**
     * Stays true from start() until the camera has actually started or stop() runs, so a surface
     * that appears later still starts the camera.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;
    private QrScanner scanner;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * With a null scanner, stop() runs before the field is replaced, so it stops the scanner that
     * was set before; nothing is left pending.
     */
    public void start(QrScanner scanner, GraphicOverlay overlay) throws IOException {
        if (scanner == null) {
            stop();
        }
        this.scanner = scanner;
        this.overlay = overlay;
        if (scanner != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (scanner != null) {
            scanner.stop();
        }
        startRequested = false;
    }

    private void startIfReady() throws IOException {
        // startRequested is cleared only after scanner.start returns, so if start throws
        // IOException the request stays pending and the next surfaceCreated tries again.
        if (startRequested && surfaceAvailable) {
            scanner.start(surfaceView.getHolder());
            if (overlay != null) {
                overlay.clear();
            }
            startRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each child gets the full bounds; the surface view is the only child added here, so the
        // preview is stretched to this view's size.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                // The callback cannot throw IOException, so a failed start is only printed and
                // startRequested stays true.
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The scanner is not stopped here; clearing the flag only keeps startIfReady from
            // using a surface that is gone.
            surfaceAvailable = false;
        }
    }
}
