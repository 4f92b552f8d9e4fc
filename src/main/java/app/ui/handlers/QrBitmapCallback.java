/*
 * Puts a generated QR bitmap into QRCodeTrustActivity's qrImage, or shows a "Failed to create QR"
 * alert when the request reports an error.
 */
package app.ui.handlers;

import android.graphics.Bitmap;

import com.braletix.coinsapp.views.QRCodeTrustActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import com.devspark.appmsg.AppMsg;

public class QrBitmapCallback implements ResultCallback<Bitmap> {

    public final QRCodeTrustActivity activity;

    public QrBitmapCallback(QRCodeTrustActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Bitmap> result) {
        final Bitmap logoBitmap = result.value;
        // A null bitmap on success is ignored, so the image view keeps its content and no alert is
        // shown.
        if (logoBitmap != null) {
            activity.qrImage.setImageBitmap(logoBitmap);
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        AppMsg.makeText(activity, "Failed to create QR", AppMsg.STYLE_ALERT).show();
    }
}
