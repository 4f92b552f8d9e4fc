/*
 * Handles the result of saving a favorite sell order from FavoriteLabelActivity. It closes the
 * progress dialog and stores the returned Transaction on the activity. For a non-null value it
 * opens SetReminderSuccessActivity and finishes with RESULT_OK; otherwise it shows an alert.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;

import com.braletix.coinsapp.views.FavoriteLabelActivity;
import com.braletix.coinsapp.views.SetReminderSuccessActivity;

import wallet.util.WalletUtils;

import app.model.favorite.Transaction;
import app.base.task.Result;
import app.base.task.ResultCallback;

import com.devspark.appmsg.AppMsg;

public class FavoriteSellOrderCallback implements ResultCallback<Transaction> {

    public final FavoriteLabelActivity activity;

    public FavoriteSellOrderCallback(FavoriteLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Transaction> result) {
        if(activity.progressDialog != null && !activity.isFinishing() &&
                activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        activity.favoriteSellOrder = result.value;

        if (activity.favoriteSellOrder != null) {
            // The new screen receives the stored order under the favoriteSellOrder extra, so
            // Transaction must be Parcelable or Serializable for this putExtra to compile.
            Intent intent = new Intent(activity, SetReminderSuccessActivity.class);
            intent.putExtra("favoriteSellOrder", activity.favoriteSellOrder);
            activity.startActivity(intent);
            // The result is set before finish so that the calling screen receives RESULT_OK.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            // A null value shows the same WalletUtils.lastTag alert that onError uses.
            AppMsg.makeText(activity, WalletUtils.lastTag, AppMsg.STYLE_ALERT).show();
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if(activity.progressDialog != null && !activity.isFinishing() &&
                activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        AppMsg.makeText(activity, WalletUtils.lastTag, AppMsg.STYLE_ALERT).show();
    }
}
