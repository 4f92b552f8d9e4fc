package app.ui.handlers;

import android.graphics.Bitmap;

import com.braletix.coinsapp.views.QRCodeTrustActivity;

import app.base.task.Result2;
import app.base.task.ResultCallback;
import f.f.a.a;

public class QrBitmapCallback implements ResultCallback<Bitmap> {

    public final QRCodeTrustActivity activity;

    public QrBitmapCallback(QRCodeTrustActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result2.SuccessResult<Bitmap> result) {
        final Bitmap logoBitmap = result.value;
        // A null bitmap keeps the current image. Only an error shows the failure message.
        if (logoBitmap != null) {
            activity.qrImageView.setImageBitmap(logoBitmap);
        }
    }

    @Override
    public void onError(Result2.ErrorResult error) {
        a.a(activity, "Failed to create QR", a.j).b();
    }
}
