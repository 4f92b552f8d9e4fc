/*
 * Handles the result of saving a favorite from FavoriteLabelActivity. It closes the progress
 * dialog and stores the returned Transaction on the activity. It then either confirms with a toast
 * and finishes with RESULT_OK, or shows an alert.
 */
package app.ui.handlers;

import android.app.Activity;
import android.widget.Toast;

import com.braletix.coinsapp.views.FavoriteLabelActivity;

import wallet.util.WalletUtils;

import app.model.favorite.Transaction;
import app.base.task.Result;
import app.base.task.ResultCallback;

import com.devspark.appmsg.AppMsg;

public class FavoriteSaveCallback implements ResultCallback<Transaction> {

    public final FavoriteLabelActivity activity;

    public FavoriteSaveCallback(FavoriteLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Transaction> result) {
        if(activity.progressDialog != null && !activity.isFinishing() &&
                activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        activity.favoriteSellOrder = result.value;

        // A success result can still carry a null value. That case is treated like a failure: the
        // activity stays open and shows the text held in WalletUtils.lastTag.
        if (activity.favoriteSellOrder != null) {
            Toast.makeText(activity, "Bill saved as favorite!", Toast.LENGTH_LONG).show();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            AppMsg.makeText(activity, WalletUtils.lastTag, AppMsg.STYLE_ALERT).show();
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if(activity.progressDialog != null && !activity.isFinishing() &&
                activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // The alert text comes from WalletUtils.lastTag, not from the error result passed in.
        AppMsg.makeText(activity, WalletUtils.lastTag, AppMsg.STYLE_ALERT).show();
    }
}
