/*
 * Handles the result of removing a favorite by dismissing the adapter's progress dialog and
 * passing the outcome to the adapter's ResultListener, if one is set.
 */
package app.feed;

import android.app.ProgressDialog;

import app.base.task.Result;
import app.base.task.ResultCallback;

public class ToggleResultListener implements ResultCallback<Boolean> {

    public final FavoriteAdapter owner;

    public ToggleResultListener(FavoriteAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> success) {
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
        FavoriteAdapter.ResultListener listener = owner.listener;
        if (listener != null) {
            // The success value is unboxed and forwarded, so the server's boolean decides what the
            // listener is told.
            listener.onResult(success.value.booleanValue());
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
        FavoriteAdapter.ResultListener listener = owner.listener;
        if (listener != null) {
            // Any error is reported to the listener as a plain false.
            listener.onResult(false);
        }
    }

}
