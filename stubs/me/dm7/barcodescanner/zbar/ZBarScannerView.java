// Stand-in for barcodescanner-zbar 1.9.8's me.dm7.barcodescanner.zbar.ZBarScannerView (me.dm7.barcodescanner:zbar,
// whose ZBar decoder is native code that does not load on a JVM): called members only. Like the library's view
// it shows the camera's preview under the view finder (barcodescanner-core's, from createViewFinderView) and,
// while the camera runs, decodes its frames and hands the first code found to the result handler on the main
// thread (the preview then stays on that frame until startCamera or resumeCameraPreview). The camera is the stand-in device's back
// lens (io.fotoapparat.hardware.StandInCamera); frames are decoded with ZXing instead of ZBar.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.hardware.StandInCamera;
import io.fotoapparat.parameter.Resolution;

import java.util.EnumMap;
import java.util.Map;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

public class ZBarScannerView extends FrameLayout {
    /** How often the running camera hands the decoder a frame. */
    private static final long FRAME_MILLIS = 200;

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final ImageView preview;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile ResultHandler resultHandler;
    private volatile Thread camera;

    public ZBarScannerView(Context context) {
        super(context);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        IViewFinder viewFinder = createViewFinderView(context);
        if (viewFinder instanceof View) {
            addView((View) viewFinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    protected IViewFinder createViewFinderView(Context context) {
        return new ViewFinderView(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** The stand-in camera focuses by itself. */
    public void setAutoFocus(boolean autoFocus) {
    }

    /** Opens the back lens: its frames show as the preview and go to the decoder until stopCamera. */
    public void startCamera() {
        stopCamera();
        final Thread frames = new Thread(new Runnable() {
            @Override
            public void run() {
                while (camera == Thread.currentThread()) {
                    final Bitmap frame = StandInCamera.picture(LensPosition.Back.INSTANCE, new Resolution(640, 480));
                    final String text = decode(frame);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            preview.setImageBitmap(frame);
                        }
                    });
                    final ResultHandler handler = resultHandler;
                    if (text != null && handler != null) {
                        // as the library does: one result, then no more until the camera starts again
                        resultHandler = null;
                        camera = null;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                Result result = new Result();
                                result.setContents(text);
                                handler.handleResult(result);
                            }
                        });
                    }
                    try {
                        Thread.sleep(FRAME_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "scanner-camera");
        frames.setDaemon(true);
        camera = frames;
        frames.start();
    }

    /** As the library's: the handler is set again and the camera's frames go to the decoder again. */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        startCamera();
    }

    public void stopCamera() {
        Thread frames = camera;
        camera = null;
        if (frames != null) {
            frames.interrupt();
        }
    }

    /** The text of the code in a frame, or null when there is none. */
    private static String decode(Bitmap frame) {
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels))), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
