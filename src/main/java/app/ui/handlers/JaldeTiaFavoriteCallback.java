/*
 * Finishes a favorite-saving request on the favorite screen. Both outcomes first dismiss the
 * progress dialog if it is still up. A non-null transaction marks the activity's sell order
 * archived, records the transaction id as its favoriteId, and opens the favorite list for the
 * counterparty's phone number field. A null transaction or an error result shows an error
 * MessageBar instead.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.JaldeTiaFavoriteActivity;

import wallet.util.WalletUtils;

import app.model.favorite.Transaction;
import app.base.task.Result;
import app.base.task.ResultCallback;
import com.messagebar.widget.MessageBar;

public class JaldeTiaFavoriteCallback implements ResultCallback<Transaction> {
    private final JaldeTiaFavoriteActivity activity;

    public JaldeTiaFavoriteCallback(JaldeTiaFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Transaction> result) {
        JaldeTiaFavoriteActivity activityRef = this.activity;
        // The dialog is only dismissed when it exists, the activity is not finishing and the
        // dialog is showing, so a screen that is closing is left alone.
        if (activityRef.progressDialog != null && !activityRef.isFinishing() && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        Transaction tx = result.value;
        // A null transaction counts as a failure and shows WalletUtils.lastTag as the message.
        if (tx != null) {
            JaldeTiaFavoriteActivity blf = this.activity;
            blf.sellOrder.archived = true;
            blf.sellOrder.favoriteId = tx.id;
            this.activity.openFavoriteList(tx.counterparty.getFieldValue("phone_number_load"));
            // Returning here skips the error bar below.
            return;
        }
        MessageBar.make(activity, WalletUtils.lastTag, MessageBar.ERROR).show();
    }

    @Override
    public void onError(Result.ErrorResult error) {
        JaldeTiaFavoriteActivity activityRef = this.activity;
        if (activityRef.progressDialog != null && !activityRef.isFinishing() && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        // Here the error's own message is shown, unlike the null-value case.
        MessageBar.make(this.activity, error.getMessage(), MessageBar.ERROR).show();
    }
}
