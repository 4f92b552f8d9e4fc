package app.core.main.scanner.camera;

import android.content.Context;

import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

/**
 * What the camera scanner looks for and whom it tells: the barcode formats (QR codes, as the
 * gallery scan in ScanQrActivity also asks for, plus Aztec) and the listener that gets each
 * decoded barcode.
 */
public class ScanConfig {

    /** Gets each barcode the scanner decodes from a camera frame, on the main thread. */
    public interface Listener {
        void onResult(Barcode barcode);
    }

    public final Context context;
    public Listener listener;
    public int formats = Barcode.FORMAT_QR_CODE | Barcode.FORMAT_AZTEC;

    public ScanConfig(Context context) {
        this.context = context;
    }

    public BarcodeScannerOptions getOptions() {
        return new BarcodeScannerOptions.Builder().setBarcodeFormats(formats).build();
    }

    /** Hands a decoded barcode to the listener, if one is set. */
    public void deliver(Barcode barcode) {
        if (listener != null && barcode != null) {
            listener.onResult(barcode);
        }
    }
}
