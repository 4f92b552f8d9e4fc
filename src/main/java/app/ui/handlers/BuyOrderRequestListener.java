/*
 * Report-issue callback bound to a BuyOrderSentActivity. Success finishes the activity only when
 * finishOnSuccess was set, errors show their message as a short toast, and the finish hook closes
 * the activity's pending dialog.
 */
package app.ui.handlers;

import android.widget.Toast;

import com.braletix.coinsapp.views.BuyOrderSentActivity;

import helpcenter.issues.report.ReportIssueHelper;

public class BuyOrderRequestListener implements ReportIssueHelper.ReportIssueCallback {

    public final BuyOrderSentActivity activity;
    public final boolean finishOnSuccess;

    public BuyOrderRequestListener(BuyOrderSentActivity activity, boolean finishOnSuccess) {
        this.activity = activity;
        this.finishOnSuccess = finishOnSuccess;
    }

    @Override
    public void onSuccess() {
        if(finishOnSuccess) {
            activity.finish();
        }
    }

    @Override
    public void onError(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        // The dialog is dismissed only when it exists, is still showing and the activity is not
        // finishing; otherwise onFinish does nothing.
        if(activity.pendingDialog != null && activity.pendingDialog.isShowing() &&
                !activity.isFinishing()) {
            activity.pendingDialog.dismiss();
        }
    }
}
