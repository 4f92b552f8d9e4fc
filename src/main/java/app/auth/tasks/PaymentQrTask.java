/*
 * Builds a payment URI from the coin type, address and amounts, renders it as a 700-pixel QR code
 * and stamps the app logo near its bottom edge before saving the image and emitting its Uri.
 * makeQrBitmap does the encoding and returns null on failure; the logo step swallows its own
 * errors, so the null check afterwards is what turns a failed encode into an error. The public
 * fields are read inside the callable and must be set before subscribing.
 */
package app.auth.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import asia.coins.mobile.R;

import app.base.task.BaseRequest;
import app.config.ImageUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import fingerprint.cookie.ErrorLogger;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;

public class PaymentQrTask extends BaseRequest<Uri> {
    public final Context context;
    public final Resources resources;

    public String amount;
    public String coinType;
    public String amountPhp;
    public String address;

    public PaymentQrTask(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    @Override
    public Observable<Uri> createObservable() {
        return Observable.fromCallable(() -> {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Bitmap bitmap = null;

            try {
                bitmap = this.makeQrBitmap();
                // With a null bitmap this constructor throws, the catch swallows it, and the check
                // below raises IllegalStateException.
                Canvas canvas = new Canvas(bitmap);
                BitmapFactory.Options o = new BitmapFactory.Options();
                // Disabling scaling keeps the logo at its stored pixel size regardless of screen
                // density.
                o.inScaled = false;
                o.inDither = false;
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap logoBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.coins_logo2, o);
                Drawable logo = new BitmapDrawable(this.resources, logoBitmap);
                int logoWidth = logoBitmap.getWidth();
                int logoHeight = logoBitmap.getHeight();
                // Bottom-centred 10 pixels above the edge: a 120x40 logo on the 700x700 code gets
                // top 700-40-10 = 650 and left 350-60 = 290.
                int logoTop = bitmap.getHeight() - (logoHeight) - 10;
                int logoLeft = bitmap.getWidth() / 2 - logoWidth / 2;
                logo.setFilterBitmap(true);
                logo.setBounds(logoLeft, logoTop, logoLeft + logoWidth, logoTop + logoHeight);

                logo.draw(canvas);
            } catch (Exception e) {
                // the logo is optional; the plain QR code is used instead
            }
            if (bitmap == null)
                throw new IllegalStateException("QR code could not be generated");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

            return ImageUtils.saveBitmap(this.context, bitmap);
        });
    }


    public final Bitmap makeQrBitmap() {

        // the PHP amount is only encoded for PBTC
        String phpAmount = null;
        if (coinType.equals("PBTC"))
            phpAmount = amountPhp;


        // BCH uses bitcoincash: unless the address already contains a colon, in which case no
        // prefix is added; XRP uses ripple:; everything else, including BCH with a null address,
        // keeps bitcoin:.
        String type = "bitcoin:";
        if (coinType != null && coinType.equals("BCH")) {
            if (address != null) {
                if (!address.contains(":"))
                    type = "bitcoincash:";
                else
                    type = "";
            }
        } else if (coinType != null && coinType.equals("XRP"))
            type = "ripple:";
        String paymentUri = type + address;

        if (amount != null && !amount.trim().equals("")) {
            paymentUri = paymentUri + "?amount=" + amount;
        }


        if (phpAmount != null && !phpAmount.trim().equals("")) {
            String phpAmountTag = "amount_php=";
            // The PHP amount joins with & when an amount was already appended and with ?
            // otherwise, giving bitcoin:ADDR?amount=0.5&amount_php=100 or
            // bitcoin:ADDR?amount_php=100.
            paymentUri = paymentUri + ((amount != null && !amount.trim().equals("")) ? "&" : "?") + phpAmountTag + phpAmount;
        }
        String qrContent = paymentUri;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(qrContent, BarcodeFormat.QR_CODE, 700, 700);

            int WIDTH = 700;
            int HEIGHT = 700;
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            // BitMatrix.get takes x then y, so i walks columns and j rows, setting 490,000 pixels
            // one at a time.
            for (int i = 0; i < WIDTH; ++i) {
                for (int j = 0; j < HEIGHT; ++j) {
                    bitmap.setPixel(i, j, matrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }

        return null;
    }

}
