/*
 * Shows a generated bitmap in WalletPrintActivity's QR image view and keeps it in qrBitmap.
 */
package app.ui.handlers;

import android.graphics.Bitmap;

import app.base.task.Result;
import app.base.task.ResultCallback;
import com.braletix.coinsapp.views.WalletPrintActivity;

public class WalletBitmapCallback implements ResultCallback<Bitmap> {

    public final WalletPrintActivity activity;

    public WalletBitmapCallback(WalletPrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Bitmap> result) {
        Bitmap bitmap = result.value;
        if (bitmap != null) {
            activity.qrImageView.setImageBitmap(bitmap);
            // qrBitmap is replaced only when a bitmap arrives, so a null result or an error leaves
            // the earlier one in place.
            activity.qrBitmap = bitmap;
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
    }
}
