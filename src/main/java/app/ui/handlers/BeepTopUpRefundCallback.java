/*
 * Handles the result of a beep top-up refund request; both outcomes first dismiss the loading
 * dialog if it is showing and the activity is not finishing. Success returns to the welcome view,
 * resets mode to 0 and shows an info message; with showToast it also shows a toast and closes the
 * activity.
 */
package app.ui.handlers;

import android.widget.Toast;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.BeepActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import com.devspark.appmsg.AppMsg;

public class BeepTopUpRefundCallback implements ResultCallback<Boolean> {
    public final BeepActivity activity;
    public final boolean showToast;

    public BeepTopUpRefundCallback(BeepActivity activity, boolean showToast) {
        this.activity = activity;
        this.showToast = showToast;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {

        //dismiss progress dialog
        if (activity.loadingDialog != null && !activity.isFinishing() && activity.loadingDialog
                .isShowing()) {
            activity.loadingDialog.dismiss();
        }

        activity.showWelcomeView();
        activity.mode = 0;

        AppMsg.makeText(activity,"Refund Successful", AppMsg.STYLE_INFO).show();

        if(showToast){
            Toast.makeText(activity, "Refund Successful", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        //dismiss progress dialog
        if (activity.loadingDialog != null && !activity.isFinishing() && activity.loadingDialog
                .isShowing()) {
            activity.loadingDialog.dismiss();
        }

        // An error code containing "invalid" opens a dialog with the invalid-refund text. Any
        // other code shows the activity's topUpOrder message as an alert, not the error result's
        // own message.
        if(errorResult.getCode().contains("invalid"))
            activity.showErrorDialog(activity.getString(R.string.beep_refund_invalid));
        else
            AppMsg.makeText(activity,activity.topUpOrder.message, AppMsg.STYLE_ALERT).show();
    }
}
