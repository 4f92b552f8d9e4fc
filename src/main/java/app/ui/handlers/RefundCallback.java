/*
 * Handles the refund request result for BeepTransactionActivity. Both outcomes dismiss the
 * progress dialog when it is showing and the activity is not finishing. Success reloads the
 * transaction so the screen shows its current state; failure shows a "Refund failed" alert.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.BeepTransactionActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import com.devspark.appmsg.AppMsg;

public class RefundCallback implements ResultCallback<Boolean> {
    public final BeepTransactionActivity activity;

    public RefundCallback(BeepTransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        if (activity.progressDialog != null && !activity.isFinishing()
                && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // The Boolean value is not inspected; any success reloads.
        activity.loadTransaction();
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        if (activity.progressDialog != null && !activity.isFinishing()
                && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        AppMsg.makeText(activity, "Refund failed",
                AppMsg.STYLE_ALERT).show();
    }
}
