/*
 * Encodes the content string as a 700-pixel QR code, compresses it to PNG in memory and writes
 * those bytes to a fixed subfolder of external storage, emitting the file's absolute path.
 * Encoding errors are logged and rethrown, and file errors propagate, so every failure reaches the
 * subscriber as an error.
 */
package app.auth.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import app.base.task.BaseRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import fingerprint.cookie.ErrorLogger;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SaveQrCodeTask extends BaseRequest<String> {
    public boolean useCustomFileName;
    public String content;
    public String fileName;

    public SaveQrCodeTask(Context context) {
        context.getResources();
    }

    @Override
    public Observable<String> createObservable() {
        return Observable.fromCallable(() -> {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Bitmap bitmap = null;
            String qrContent = this.content;
            try {
                MultiFormatWriter writer = new MultiFormatWriter();
                BitMatrix matrix = writer.encode(qrContent, BarcodeFormat.QR_CODE, 700, 700);

                int WIDTH = 700;
                int HEIGHT = 700;
                bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                for (int i = 0; i < WIDTH; ++i) {
                    for (int j = 0; j < HEIGHT; ++j) {
                        bitmap.setPixel(i, j, matrix.get(i, j) ? Color.BLACK : Color.WHITE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(e);
                throw e;
            }

            // The PNG bytes are produced once here and written to disk further down.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

            Calendar cal = Calendar.getInstance();
            // The timestamp has one-second resolution, so two saves in the same second get the
            // same name and the second replaces the first.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String currentDateTime = sdf.format(cal.getTime());
            String name = useCustomFileName || TextUtils.isEmpty(this.fileName) ? currentDateTime : this.fileName;
            name = name + ".png";

            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Coins_QR");
            // The mkdirs result is ignored; if the folder cannot be created, opening the stream
            // below throws.
            file.mkdirs();

            File mypath = new File(Environment.getExternalStorageDirectory() + File.separator + "Coins_QR" + File.separator + name);

            // createNewFile returns false for an existing file, and FileOutputStream then
            // truncates it, so an existing file is replaced.
            mypath.createNewFile();

            FileOutputStream fos = new FileOutputStream(mypath);
            try {
                fos.write(bos.toByteArray());
            } finally {
                // Closing in finally releases the file even when the write fails.
                fos.close();
            }
            return mypath.getAbsolutePath();
        });
    }
}
