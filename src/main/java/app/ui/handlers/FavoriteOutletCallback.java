/*
 * Handles an outlet lookup for FavoriteListActivity. Both paths first close the progress dialog.
 * On success the outlet's disabled notice, if any, is shown as a short toast; otherwise JaldeTia
 * opens with the outlet and the Transaction filter given at construction. Errors show the error
 * message as a toast.
 */
package app.ui.handlers;

import android.text.TextUtils;
import android.widget.Toast;

import com.braletix.coinsapp.views.FavoriteListActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.model.favorite.Transaction;
import app.model.outlet.Outlet;

public class FavoriteOutletCallback implements ResultCallback<Outlet> {
  public final FavoriteListActivity activity;
  public final Transaction filter;

  public FavoriteOutletCallback(FavoriteListActivity activity, Transaction filter) {
    this.activity = activity;
    this.filter = filter;
  }

  @Override public void onSuccess(Result.SuccessResult<Outlet> result) {
    if (activity.progressDialog != null && !activity.isFinishing()
        && activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }

    Outlet outlet = result.value;

    // An outlet with an empty providerRegion is flagged with a fixed unavailability label.
    if (TextUtils.isEmpty(outlet.providerRegion)) {
      // The outlet object from the result is changed in place, so whatever receives it later sees
      // hasNotice and this label.
      outlet.hasNotice = true;
      outlet.label =
          "Please note that this outlet is temporarily unavailable. For updates, please visit http://status.wallet.example";
    }

    // A non-empty disabled notice stops the flow here: the user sees it as a toast and the outlet
    // is not opened.
    if (!outlet.isDisabledNoticeEmpty()) {
      Toast.makeText(activity, outlet.disabledNotice, Toast.LENGTH_SHORT).show();
    } else {
      // The filter stored at construction is passed on unchanged.
      activity.openJaldeTia(outlet, filter);
    }
  }

  @Override public void onError(Result.ErrorResult error) {
    if (activity.progressDialog != null && !activity.isFinishing()
        && activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }

    Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
  }
}
