/*
 * Handles the result of declining a payment request. Both outcomes close the decline dialog when
 * it is showing and the activity is not finishing, then show a bottom alert.
 */
package app.ui.handlers;

import android.view.Gravity;
import android.view.View;

import com.braletix.coinsapp.views.PaymentRequestDetailsActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import com.devspark.appmsg.AppMsg;

public class DeclineRequestCallback implements ResultCallback<Boolean> {
    public final PaymentRequestDetailsActivity activity;

    public DeclineRequestCallback(PaymentRequestDetailsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        if(activity.declineDialog != null && activity.declineDialog.isShowing() && ! activity.isFinishing())
            activity.declineDialog.dismiss();

        AppMsg requestAlert = AppMsg.makeText(activity,"Payment request declined", AppMsg.STYLE_INFO);
        requestAlert.setLayoutGravity(Gravity.BOTTOM);
        requestAlert.show();

        // The buttons panel is hidden only on success, so its buttons stay available after a
        // failed attempt.
        activity.buttonsPanel.setVisibility(View.GONE);
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        if(activity.declineDialog != null && activity.declineDialog.isShowing() && ! activity.isFinishing())
            activity.declineDialog.dismiss();

        // Failures show this fixed message; the error result's own message is not used.
        AppMsg requestAlert = AppMsg.makeText(activity,"Unable to decline payment request", AppMsg.STYLE_ALERT);
        requestAlert.setLayoutGravity(Gravity.BOTTOM);
        requestAlert.show();
    }
}
