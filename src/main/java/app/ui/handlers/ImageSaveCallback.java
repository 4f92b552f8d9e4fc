/*
 * Receives the result of saving the QR image for QRCodeTrustActivity. Both paths first dismiss the
 * progress dialog when it is showing and the activity is not finishing. A non-null Uri is stored
 * on the activity and shareQrImage is called after a toast; a null Uri or an error shows an alert
 * instead.
 */
package app.ui.handlers;

import android.net.Uri;
import android.widget.Toast;

import com.braletix.coinsapp.views.QRCodeTrustActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import com.devspark.appmsg.AppMsg;

public class ImageSaveCallback implements ResultCallback<Uri> {
    public final QRCodeTrustActivity activity;

    public ImageSaveCallback(QRCodeTrustActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Uri> result) {
        if (activity.progressDialog != null && !activity.isFinishing()
                && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        if (result.value != null) {
            Toast.makeText(activity, "Image Saved", Toast.LENGTH_SHORT).show();

            // Stored before shareQrImage is called, so it is already in place if that method reads
            // it.
            activity.imageUri = result.value;
            activity.shareQrImage();
        } else {
            // A successful task that returns a null Uri gets the same alert as an error.
            AppMsg.makeText(activity, "Failed to save" +
                            " image", AppMsg.STYLE_ALERT).show();
        }
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        if (activity.progressDialog != null && !activity.isFinishing()
                && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        AppMsg.makeText(activity, "Failed to save" +
                        " image", AppMsg.STYLE_ALERT).show();
    }
}
