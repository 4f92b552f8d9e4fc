/*
 * Draws a QR code for content at width by height, then stamps the ic_qr_national drawable over the
 * centre. The drawable is scaled to a square 24% of the width on a white backing. Error correction
 * level Q is requested, higher than ZXing's default level L. content, width and height are public
 * fields read when the callable runs and must be set before subscribing.
 */
package app.auth.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import asia.coins.mobile.R;

import app.base.task.BaseRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import io.reactivex.Observable;

import java.util.Hashtable;
import java.util.Map;

public class QrCodeTask extends BaseRequest<Bitmap> {
    public final Context context;
    public String content;
    public int width;
    public int height;

    public QrCodeTask(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Bitmap> createObservable() {
        return Observable.fromCallable(() -> {
            MultiFormatWriter writer = new MultiFormatWriter();
            Map<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, this.width, this.height, hints);
            int width = this.width;
            int height = this.height;
            Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    ret.setPixel(x, y, bitMatrix.get(x,y) ? Color.BLACK : Color.WHITE);
                }
            }
            // Example: width 400 gives a 96-pixel square logo. The side is based on width alone,
            // even when height differs.
            int embeddedW = (int)(this.width * (0.24f));
            int embeddedH = embeddedW;
            Resources resources = context.getResources();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only fills outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, R.drawable.ic_qr_national, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            int inSampleSize = 1;
            // inSampleSize doubles while the halved dimensions divided by it still reach the
            // target. Example: a 1024x1024 drawable with a 96 target goes through 1, 2, 4 and 8,
            // then stops because 512/8 = 64 < 96. The decode then yields 128x128, which stays at
            // least the target size.
            if (imageHeight > embeddedH || imageWidth > embeddedW) {
                final int halfHeight = imageHeight / 2;
                final int halfWidth = imageWidth / 2;
                while ((halfHeight / inSampleSize) >= embeddedH
                        && (halfWidth / inSampleSize) >= embeddedW) {
                    inSampleSize *= 2;
                }
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            Bitmap full = BitmapFactory.decodeResource(resources, R.drawable.ic_qr_national, options);
            // This is scaled exactly to the square, so a non-square drawable is stretched.
            Bitmap sized = Bitmap.createScaledBitmap(full, embeddedW, embeddedH, true);
            Bitmap logo = Bitmap.createBitmap(embeddedW, embeddedH, sized.getConfig());
            Canvas logoCanvas = new Canvas(logo);
            // The white fill shows through any transparent parts of the drawable.
            logoCanvas.drawColor(Color.WHITE);
            logoCanvas.drawBitmap(sized, 0, 0, null);

            Bitmap combined = Bitmap.createBitmap(ret.getWidth(), ret.getHeight(), ret.getConfig());
            Canvas canvas = new Canvas(combined);
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            // The code is copied unchanged at the origin by the identity Matrix.
            canvas.drawBitmap(ret, new Matrix(), null);

            // Integer centring. Example: a 400 canvas with a 96 logo places it at (400 - 96) / 2 =
            // 152.
            int centreX = ((canvasWidth - logo.getWidth()) / 2);
            int centreY = ((canvasHeight - logo.getHeight()) / 2);
            canvas.drawBitmap(logo, centreX, centreY, null);
            return combined;
        });
    }
}
