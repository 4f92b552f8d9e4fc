package app.ui.handlers;

import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveActivity;

import app.base.task.Result2;
import app.base.task.ResultCallback;
import app.redenvelope.RedEnvelopeItem;
import f.f.a.a;

/**
 * Result of a red-envelope redemption lookup started from the history list.
 */
public class FendaTiaReceiveCallback implements ResultCallback<RedEnvelopeItem> {
  public final TransactionHistoryFragment host;

  public FendaTiaReceiveCallback(TransactionHistoryFragment host) {
    this.host = host;
  }

  @Override public void onSuccess(Result2.SuccessResult<RedEnvelopeItem> result) {
    // The progress dialog is dismissed first so it does not remain over the next screen or the
    // alert.
    if (host.progressDialog != null && host.progressDialog.isShowing()) {
      host.progressDialog.dismiss();
    }

    RedEnvelopeItem redemption = result.value;
    // A success with no item gets the same connection-error alert as onError.
    if (redemption != null) {
      FendaTiaReceiveActivity.startWithRedemption(host.getActivity(), redemption);
    } else {
      if (host.getActivity() != null) {
        a alert =
            a.a(host.getActivity(), "Connection Error", a.j);
        alert.a(80);
        alert.b();
      }
    }
  }

  @Override public void onError(Result2.ErrorResult error) {
    if (host.progressDialog != null && host.progressDialog.isShowing()) {
      host.progressDialog.dismiss();
    }

    if (host.getActivity() != null) {
      a alert =
          a.a(host.getActivity(), "Connection Error", a.j);
      alert.a(80);
      alert.b();
    }
  }
}
