/*
 * Delivers a loaded payment request to PaymentRequestDetailsActivity. On both paths the progress
 * dialog is closed first, if it is showing and the activity is not finishing. Success stores the
 * request and calls bindRequestDetails, while errors call showLoadError.
 */
package app.ui.handlers;

import app.base.task.Result;
import app.base.task.ResultCallback;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import com.braletix.coinsapp.views.PaymentRequestDetailsActivity;

public class PaymentRequestDetailsCallback implements ResultCallback<PaymentRequest> {

    public final PaymentRequestDetailsActivity activity;

    public PaymentRequestDetailsCallback(PaymentRequestDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<PaymentRequest> result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // The value is stored on the activity with no null check before the details are bound.
        activity.paymentRequest = result.value;
        activity.bindRequestDetails();
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.showLoadError();
    }

}
