/*
 * Handles the outlet lookup for a wallet send: both outcomes first close the activity's progress
 * dialog if it is still showing, then success opens the cash-out screen with a red-envelope
 * request built from the returned outlet, and failure shows the error message in a message bar.
 */
package app.ui.handlers;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;
import com.braletix.coinsapp.views.WalletSendActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.model.outlet.Outlet;
import app.redenvelope.RedEnvelopeRequest;
import com.messagebar.widget.MessageBar;

public class WalletSendResultListener implements ResultCallback<Outlet> {
    public final WalletSendActivity activity;

    public WalletSendResultListener(WalletSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Outlet> data) {
        // Checked before dismissing so a result arriving after the activity starts finishing does
        // not touch its window.
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        Outlet detailsResponse = data.value;
        CashOutActivity.startCashOutForResult(activity, "Ang Pao", "fendatia", RedEnvelopeRequest.createRedEnvelope(detailsResponse), 3);
    }

    @Override
    public void onError(Result.ErrorResult errorResult) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        MessageBar.make(activity, errorResult.getMessage(), MessageBar.DEFAULT_STYLE).show();
    }
}
