/*
 * Renders content as a black-on-white QR code bitmap of exactly width by height pixels with ZXing,
 * passing no error-correction hint. All three values are read when the callable runs, so call the
 * setters before subscribing.
 */
package app.auth.tasks;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.base.task.BaseRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import io.reactivex.Observable;

public class QrCodeBitmapTask extends BaseRequest<Bitmap> {
    public String content;
    public int width;
    public int height;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public Observable<Bitmap> createObservable() {
        return Observable.fromCallable(() -> {
            Bitmap ret;
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, this.width, this.height);
            int width = this.width;
            int height = this.height;
            ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // The loop covers the requested size. ZXing's matrix is at least that large,
                    // so get stays in range.
                    ret.setPixel(x, y, bitMatrix.get(x,y) ? Color.BLACK : Color.WHITE);
                }
            }
            return ret;
        });
    }
}
