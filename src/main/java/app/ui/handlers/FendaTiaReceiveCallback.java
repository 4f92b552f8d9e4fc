/*
 * Handles a red-envelope receive request made from a TransactionHistoryFragment. Both paths first
 * close the host's progress dialog. A success that carries an item starts FendaTiaReceiveActivity
 * with it. Every other outcome shows a bottom "Connection Error" alert, and only while the
 * fragment still has an activity.
 */
package app.ui.handlers;

import android.view.Gravity;

import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.redenvelope.RedEnvelopeItem;
import com.devspark.appmsg.AppMsg;

public class FendaTiaReceiveCallback implements ResultCallback<RedEnvelopeItem> {
  public final TransactionHistoryFragment host;

  public FendaTiaReceiveCallback(TransactionHistoryFragment host) {
    this.host = host;
  }

  @Override public void onSuccess(Result.SuccessResult<RedEnvelopeItem> result) {
    // Unlike the activity-based callbacks, there is no finishing check here; the dialog is
    // dismissed whenever it exists and is showing.
    if (host.progressDialog != null && host.progressDialog.isShowing()) {
      host.progressDialog.dismiss();
    }

    RedEnvelopeItem redemption = result.value;
    // A success with no item gets the same connection-error alert as onError. Nothing opens once
    // the fragment is detached.
    if (redemption != null && host.getActivity() != null) {
      FendaTiaReceiveActivity.startWithRedemption(host.getActivity(), redemption);
    } else {
      if (host.getActivity() != null) {
        AppMsg alert =
            AppMsg.makeText(host.getActivity(), "Connection Error", AppMsg.STYLE_ALERT);
        // The alert is anchored to the bottom of the activity's window.
        alert.setLayoutGravity(Gravity.BOTTOM);
        alert.show();
      }
    }
  }

  /**
   * The error's own message is not shown; every failure gets the same generic alert.
   */
  @Override public void onError(Result.ErrorResult error) {
    if (host.progressDialog != null && host.progressDialog.isShowing()) {
      host.progressDialog.dismiss();
    }

    if (host.getActivity() != null) {
      AppMsg alert =
          AppMsg.makeText(host.getActivity(), "Connection Error", AppMsg.STYLE_ALERT);
      alert.setLayoutGravity(Gravity.BOTTOM);
      alert.show();
    }
  }
}
