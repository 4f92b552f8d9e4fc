/*
 * Handles one transfer-status poll for TransactionCompleteActivity. A non-empty status is stored
 * on the transfer and shown formatted, and polling stops on any status other than "pending".
 * Errors and empty statuses change nothing, so polling keeps running.
 */
package app.ui.handlers;

import android.text.TextUtils;

import com.braletix.coinsapp.views.TransactionCompleteActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.config.AppUtils;

public class TransactionCompleteCallback implements ResultCallback<String> {

    public final TransactionCompleteActivity activity;

    public TransactionCompleteCallback(TransactionCompleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<String> successResult) {
        String status = successResult.value;

        if(TextUtils.isEmpty(status) == false) {
            activity.transfer.status = status;
            activity.transferStatusView.setText(AppUtils.formatStatus(status));
            if (!status.equals("pending")) {
                activity.statusPoller.stop();
            }
        }
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        // do nothing
    }
}
