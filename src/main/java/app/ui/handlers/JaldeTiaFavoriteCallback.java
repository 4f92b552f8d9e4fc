package app.ui.handlers;

import com.braletix.coinsapp.views.JaldeTiaFavoriteActivity;

import coins.util.CoinsUtils;

import app.model.favorite.Transaction;
import app.base.task.Result2;
import app.base.task.ResultCallback;
import app.ui.alerts.ErrorAlertBuilder;

public class JaldeTiaFavoriteCallback implements ResultCallback<Transaction> {
    private final JaldeTiaFavoriteActivity activity;

    public JaldeTiaFavoriteCallback(JaldeTiaFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result2.SuccessResult<Transaction> result) {
        JaldeTiaFavoriteActivity activityRef = this.activity;
        // The progress dialog is dismissed only when it exists, is showing, and the activity isn't
        // finishing; both paths do the same.
        if (activityRef.progressDialog != null && !activityRef.isFinishing() && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        Transaction tx = result.value;
        // A null transaction counts as a failure and shows CoinsUtils.lastTag as the message.
        if (tx != null) {
            JaldeTiaFavoriteActivity blf = this.activity;
            // The sell order is archived and linked to the new favorite before the list opens. The
            // list opens with the counterparty's "phone_number_load" value.
            blf.sellOrder.archived = true;
            blf.sellOrder.favoriteId = tx.id;
            this.activity.openFavoriteList(tx.counterparty.getFieldValue("phone_number_load"));
            return;
        }
        ErrorAlertBuilder.of(activity, CoinsUtils.lastTag, ErrorAlertBuilder.ERROR).show();
    }

    @Override
    public void onError(Result2.ErrorResult error) {
        JaldeTiaFavoriteActivity activityRef = this.activity;
        if (activityRef.progressDialog != null && !activityRef.isFinishing() && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        ErrorAlertBuilder.of(this.activity, error.getMessage(), ErrorAlertBuilder.ERROR).show();
    }
}
