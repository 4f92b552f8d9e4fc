package app.ui.handlers;

import android.view.Gravity;
import android.view.View;

import com.braletix.coinsapp.views.PaymentRequestDetailsActivity;

import app.base.task.Result2;
import app.base.task.ResultCallback;
import f.f.a.a;

/**
 * Handles declining a payment request. Both paths close the decline dialog and show a bottom
 * alert.
 */
public class DeclineRequestCallback implements ResultCallback<Boolean> {
    public final PaymentRequestDetailsActivity activity;

    public DeclineRequestCallback(PaymentRequestDetailsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result2.SuccessResult<Boolean> result2) {
        if(activity.declineDialog != null && activity.declineDialog.isShowing() && ! activity.isFinishing())
            activity.declineDialog.dismiss();

        a requestAlert = a.a(activity,"Payment request declined", a.l);
        requestAlert.a(Gravity.BOTTOM);
        requestAlert.b();

        // The buttons panel is hidden only on success. After an error it stays visible.
        activity.buttonsPanel.setVisibility(View.GONE);
    }

    @Override
    public void onError(Result2.ErrorResult errorResult) {
        if(activity.declineDialog != null && activity.declineDialog.isShowing() && ! activity.isFinishing())
            activity.declineDialog.dismiss();

        a requestAlert = a.a(activity,"Unable to decline payment request", a.j);
        requestAlert.a(Gravity.BOTTOM);
        requestAlert.b();
    }
}
