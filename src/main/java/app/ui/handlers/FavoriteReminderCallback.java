/*
 * Handles the result of saving a favorite's reminder frequency for
 * FavoriteReminderFrequencyActivity. On both paths the activity's progress dialog is closed first,
 * if it is still showing and the activity is not finishing. A returned transaction is stored on
 * the activity and passed on to SetReminderSuccessActivity, and the activity then finishes with
 * RESULT_OK so that its caller can tell the reminder was set.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.model.favorite.Transaction;
import wallet.util.WalletUtils;
import com.braletix.coinsapp.views.FavoriteReminderFrequencyActivity;
import com.braletix.coinsapp.views.SetReminderSuccessActivity;
import com.devspark.appmsg.AppMsg;

public class FavoriteReminderCallback implements ResultCallback<Transaction> {

    public final FavoriteReminderFrequencyActivity activity;

    public FavoriteReminderCallback(FavoriteReminderFrequencyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Transaction> result) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (result.value != null) {
            activity.favoriteSellOrder = result.value;
            Intent intent = new Intent(activity, SetReminderSuccessActivity.class);
            // The transaction goes into the intent under "favoriteSellOrder", so Transaction must
            // be Serializable or Parcelable for putExtra to accept it.
            intent.putExtra("favoriteSellOrder", activity.favoriteSellOrder);
            activity.startActivity(intent);
            // setResult is called before finish so that the result reaches the calling activity.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            // A null result shows WalletUtils.lastTag and keeps the screen open. Errors show the
            // error's own message instead.
            AppMsg.makeText(activity, WalletUtils.lastTag, AppMsg.STYLE_ALERT).show();
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        AppMsg.makeText(activity, error.getMessage(), AppMsg.STYLE_ALERT).show();
    }
}
