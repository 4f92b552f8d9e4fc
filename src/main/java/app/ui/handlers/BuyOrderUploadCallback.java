/*
 * Result callback for an attachment upload started from BuyOrderSentActivity. Both outcomes first
 * close the activity's progress dialog and then show an AppMsg banner, an info banner on success
 * or an alert on failure.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.BuyOrderSentActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;

import com.devspark.appmsg.AppMsg;

public class BuyOrderUploadCallback implements ResultCallback<Boolean> {

    public final BuyOrderSentActivity activity;

    public BuyOrderUploadCallback(BuyOrderSentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        // The null, finishing and showing checks let dismiss run only on a visible dialog of an
        // activity that is not finishing.
        if(activity.progressDialog != null && !activity.isFinishing() &&
                activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        AppMsg.makeText(activity, "Upload successful", AppMsg.STYLE_INFO).show();
        // Only success hides the attachment view; on error it stays as it was.
        activity.attachmentView.setVisibility(View.GONE);
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if(activity.progressDialog != null && !activity.isFinishing() &&
                activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        AppMsg.makeText(activity, "Failed to upload", AppMsg.STYLE_ALERT).show();
    }
}
