/*
 * Handles the red envelope lookup that PesoBitcoinHistoryFragment starts when a transaction with a
 * payment type is tapped, closing the fragment's progressDialog and then opening the redemption or
 * showing an alert.
 */
package app.ui.handlers;

import android.view.Gravity;

import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveActivity;

import app.redenvelope.RedEnvelopeItem;
import app.base.task.Result;
import app.base.task.ResultCallback;
import com.devspark.appmsg.AppMsg;

/**
 * Dismisses the dialog the history screen showed on tap, then opens the redemption or shows a
 * connection error. It assumes the host is still attached.
 */
public class PesoBitcoinFendaTiaReceiveCallback implements ResultCallback<RedEnvelopeItem> {

    public final PesoBitcoinHistoryFragment host;

    public PesoBitcoinFendaTiaReceiveCallback(PesoBitcoinHistoryFragment host) {
        this.host = host;
    }

    @Override
    public void onSuccess(Result.SuccessResult<RedEnvelopeItem> result) {
        // Returns early while the fragment is detached, because every later step needs its
        // activity.
        if (host.getActivity() == null) {
            return;
        }
        if (host.progressDialog != null && !host.getActivity().isFinishing() && host.progressDialog.isShowing()) {
            host.progressDialog.dismiss();
        }

        // result.value is the envelope found for the id the fragment put on the use case before
        // subscribing.
        FendaTiaReceiveActivity.startWithRedemption(host.getActivity(), result.value);
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if (host.getActivity() == null) {
            return;
        }
        if (host.progressDialog != null && !host.getActivity().isFinishing() && host.progressDialog.isShowing()) {
            host.progressDialog.dismiss();
        }
        // The same bottom alert as the fragment's own load errors; the error's code and message
        // are not shown.
        AppMsg alert = AppMsg.makeText(host.getActivity(), "Connection Error", AppMsg.STYLE_ALERT);
        alert.setLayoutGravity(Gravity.BOTTOM);
        alert.show();
    }
}
