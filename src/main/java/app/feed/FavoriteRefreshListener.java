/*
 * Handles the result of turning a bill reminder off. It first dismisses the adapter's progress
 * dialog. On a returned transaction, it replaces the favorite at the captured position and
 * refreshes the rows. On a null value or an error, it shows an alert with the text in
 * WalletUtils.lastTag.
 */
package app.feed;

import android.app.Activity;
import android.app.ProgressDialog;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.model.favorite.Transaction;
import wallet.util.WalletUtils;
import com.devspark.appmsg.AppMsg;

public class FavoriteRefreshListener implements ResultCallback<Transaction> {

    public final FavoriteAdapter owner;
    /**
     * The row index captured when the user confirmed the dialog.
     */
    public final int position;

    public FavoriteRefreshListener(FavoriteAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Transaction> success) {
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }

        Transaction sellOrder = success.value;
        if (sellOrder != null) {
            // Removing and then inserting at the same index keeps the row's place, so the updated
            // favorite shows where the old one was.
            owner.favorites.remove(position);
            owner.favorites.add(position, sellOrder);
            owner.notifyDataSetChanged();
        } else {
            AppMsg.makeText(((Activity) owner.context), WalletUtils.lastTag, AppMsg.STYLE_ALERT).show();
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
        AppMsg.makeText(((Activity) owner.context), WalletUtils.lastTag, AppMsg.STYLE_ALERT).show();
    }

}
