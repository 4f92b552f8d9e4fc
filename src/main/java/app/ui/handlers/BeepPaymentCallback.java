/*
 * Receives the result of a payment status check for BeepActivity. On success it stores the
 * returned order id and status text on the activity's top-up order. For final statuses it returns
 * to the welcome view and shows a success or clarification dialog. On error it offers to retry the
 * check.
 */
package app.ui.handlers;

import android.util.Pair;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.BeepActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;

public class BeepPaymentCallback implements ResultCallback<Pair<String, String>> {
    public final BeepActivity activity;

    public BeepPaymentCallback(BeepActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess(Result.SuccessResult<Pair<String, String>> result) {
        // The loading dialog is closed only while the activity is not finishing.
        if (activity.loadingDialog != null && !activity.isFinishing() && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }

        Pair<String, String> resp = result.value;
        activity.topUpOrder.orderId = resp.first;
        activity.topUpOrder.description = resp.second;

        // Only these four status strings end the flow and reset mode to 0. Any other status leaves
        // the view and mode unchanged.
        if (activity.topUpOrder.description.equals("success_confirmed")) {
            activity.showWelcomeView();
            activity.showSuccessDialog();
            activity.mode = 0;
        } else if (activity.topUpOrder.description.equals("failed")
                || activity.topUpOrder.description.equals("success_unconfirmed")
                || activity.topUpOrder.description.equals("refunded")) {
            activity.showWelcomeView();
            activity.showErrorDialog(activity.getString(R.string.beep_clarify));
            activity.mode = 0;
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if (activity.loadingDialog != null && !activity.isFinishing() && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }

        activity.showRetryCheckDialog();
    }
}
