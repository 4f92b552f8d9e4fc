package app.mobile.main.common.tasks.wallet;

import android.graphics.Bitmap;
import android.net.Uri;

import com.braletix.coinsapp.views.WalletReceiveActivity;

import app.auth.tasks.QrCodeTask;
import app.base.task.BaseRequest;
import app.config.ImageUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Draws the receive QR code (the payment URI of address, amount and phpAmount, as the screen
 * shows it) and saves it to the gallery, emitting the saved image's Uri. The fields are read when
 * the task is subscribed, so they must be set before each execute.
 */
public class QrImageSaveTask extends BaseRequest<Uri> {

    public static final int QR_SIZE = 700;

    public final WalletReceiveActivity activity;
    public String currency;
    public String address;
    public String amount;
    public String phpAmount;
    /** Whether the screen shares the image once it is saved. */
    public boolean shareAfterSave;

    public QrImageSaveTask(WalletReceiveActivity activity) {
        this.activity = activity;
    }

    public void setShareAfterSave(boolean shareAfterSave) {
        this.shareAfterSave = shareAfterSave;
    }

    @Override
    public Observable<Uri> createObservable() {
        QrCodeTask qrCodeTask = new QrCodeTask(activity);
        qrCodeTask.content = activity.buildPaymentUri(address, amount, phpAmount);
        qrCodeTask.width = QR_SIZE;
        qrCodeTask.height = QR_SIZE;
        return qrCodeTask.createObservable().map(new Function<Bitmap, Uri>() {
            @Override
            public Uri apply(Bitmap bitmap) throws Exception {
                return ImageUtils.saveBitmap(activity.getApplicationContext(), bitmap);
            }
        });
    }
}
