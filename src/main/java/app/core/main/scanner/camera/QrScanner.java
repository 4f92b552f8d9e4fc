package app.core.main.scanner.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.braletix.coinsapp.mlkit.qr.GraphicOverlay;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The camera side of the QR scan screen. start() opens the back camera and shows its preview on
 * the given surface; each preview frame, one at a time, goes to an ML Kit barcode scanner built
 * from the ScanConfig, which hands every barcode found to its listener. stop() closes the camera
 * (the scanner can be started again); release() also closes the barcode scanner.
 */
public class QrScanner {

    public final Activity activity;
    public final GraphicOverlay overlay;
    public ScanConfig config;
    public BarcodeScanner barcodeScanner;
    public Camera camera;
    /** True while a frame is being decoded; frames that arrive meanwhile are dropped. */
    public boolean processing;

    public QrScanner(Activity activity, GraphicOverlay overlay) {
        this.activity = activity;
        this.overlay = overlay;
    }

    public void setConfig(ScanConfig config) {
        this.config = config;
        if (barcodeScanner != null) {
            barcodeScanner.close();
        }
        barcodeScanner = BarcodeScanning.getClient(config.getOptions());
    }

    public void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
            }
        }
        if (cameraId < 0) {
            throw new IOException("No back-facing camera");
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open the camera", e);
        }
        // The frames come in the sensor's orientation; this is how far they must turn to match
        // the screen.
        int screenDegrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        final int rotation = (info.orientation - screenDegrees + 360) % 360;
        camera.setDisplayOrientation(rotation);
        final Camera.Size size = camera.getParameters().getPreviewSize();
        if (overlay != null) {
            boolean upright = rotation % 180 == 0;
            overlay.setCameraInfo(upright ? size.width : size.height, upright ? size.height : size.width, info.facing);
        }
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                process(data, size.width, size.height, rotation);
            }
        });
        camera.startPreview();
    }

    /** Decodes one NV21 preview frame, unless the previous one is still being decoded. */
    public void process(byte[] data, int width, int height, int rotation) {
        if (processing || barcodeScanner == null || data == null) {
            return;
        }
        processing = true;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, jpeg);
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        if (frame == null) {
            processing = false;
            return;
        }
        barcodeScanner.process(InputImage.fromBitmap(frame, rotation))
                .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                    @Override
                    public void onSuccess(List<Barcode> barcodes) {
                        for (Barcode barcode : barcodes) {
                            if (config != null) {
                                config.deliver(barcode);
                            }
                        }
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                    @Override
                    public void onComplete(Task<List<Barcode>> task) {
                        processing = false;
                    }
                });
    }

    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        processing = false;
    }

    public void release() {
        stop();
        if (barcodeScanner != null) {
            barcodeScanner.close();
            barcodeScanner = null;
        }
    }
}
