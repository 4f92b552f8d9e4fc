package app.ui.handlers;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.braletix.coinsapp.app.account.AppSession;
import app.base.task.Result2;
import app.base.task.ResultCallback;
import app.stats.PaymentRequest;
import com.braletix.coinsapp.views.P2PActivity;

import d.m.d.a0;

/**
 * Handles the result of sending a payment request. Both outcomes close the progress dialog first
 * if it is still showing.
 */
public class P2PRequestCallback implements ResultCallback<PaymentRequest> {

    public final P2PActivity activity;

    public P2PRequestCallback(P2PActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result2.SuccessResult<PaymentRequest> result) {
        ProgressDialog progressDialog = activity.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // The privacy choice is saved only after a successful send, so a failed request leaves the
        // stored setting unchanged.
        AppSession.getInstance().setPaymentPrivacy(activity, activity.privacy);
        Fragment host = new BottomSheetHost();
        Bundle args = new Bundle();
        args.putInt("mode", activity.mode);
        // The bottom sheet gets the screen mode and the returned request through its arguments.
        args.putSerializable("paymentRequest", result.value);
        host.setArguments(args);
        a0 transaction = activity.getSupportFragmentManager().a();
        transaction.a(0, host, "Sent", 1);
        transaction.b();
    }

    @Override
    public void onError(Result2.ErrorResult error) {
        ProgressDialog progressDialog = activity.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.viewUi.showErrorMessage(error.getMessage());
    }
}
