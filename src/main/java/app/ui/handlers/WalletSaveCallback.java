/*
 * Handles the result of saving the wallet image for WalletPrintActivity. On both paths the
 * progress dialog is closed first. A non-null path means the save worked: a toast confirms it, the
 * media scanner is told about the file, the file URI is kept in shareUri, and shareQrCode runs
 * when the activity is in share mode. A null path or an error shows a failure message.
 */
package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.base.task.Result;
import app.base.task.ResultCallback;
import com.braletix.coinsapp.views.WalletPrintActivity;
import com.devspark.appmsg.AppMsg;

public class WalletSaveCallback implements ResultCallback<String> {

    public final WalletPrintActivity activity;

    public WalletSaveCallback(WalletPrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<String> result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (result.value != null) {
            Toast.makeText(activity, "Image Saved", Toast.LENGTH_SHORT).show();
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + result.value)));
            activity.shareUri = "file://" + result.value;
            if (activity.shareMode) {
                activity.shareQrCode();
            }
        } else {
            AppMsg.makeText(activity, "Failed to save image", AppMsg.STYLE_ALERT).show();
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        AppMsg.makeText(activity, "Failed to save image", AppMsg.STYLE_ALERT).show();
    }

}
