/*
 * Completes a peer-to-peer payment request for P2PActivity. On success it closes the progress
 * dialog, saves the chosen payment privacy in AppSession, and adds a SendSuccessFragment that
 * carries the mode and the returned PaymentRequest. On error it closes the dialog and shows the
 * error message through the activity's viewUi.
 */
package app.ui.handlers;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.mobile.core.account.AppSession;
import app.base.task.Result;
import app.base.task.ResultCallback;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import com.braletix.coinsapp.views.P2PActivity;

import androidx.fragment.app.FragmentTransaction;

public class P2PRequestCallback implements ResultCallback<PaymentRequest> {

    public final P2PActivity activity;

    public P2PRequestCallback(P2PActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<PaymentRequest> result) {
        ProgressDialog progressDialog = activity.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        AppSession.getInstance().setPaymentPrivacy(activity, activity.privacy);
        Fragment host = new SendSuccessFragment();
        Bundle args = new Bundle();
        args.putInt("mode", activity.mode);
        // The request is passed as a Serializable argument, so the fragment still has it after
        // re-creation.
        args.putSerializable("paymentRequest", result.value);
        host.setArguments(args);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The fragment is added by tag with no container, and the commit allows state loss, so a
        // result that arrives after the activity has saved its state does not throw.
        transaction.add(host, "Sent");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onError(Result.ErrorResult error) {
        ProgressDialog progressDialog = activity.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.viewUi.showMessageDialog(error.getMessage());
    }
}
