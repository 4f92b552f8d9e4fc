/*
 * Completion handler for the history fragment's load-more request. While the fragment is attached,
 * it restores the load-more button. A true result then rebuilds the list from the wallet's
 * transactions, preferring cached orders, and refreshes the empty state and footer. A false result
 * or an error shows a Connection Error banner at the bottom.
 */
package app.ui.handlers;

import android.text.TextUtils;
import android.view.Gravity;

import app.account.HistoryItem;
import app.account.Transaction;
import app.base.task.Result;
import app.base.task.ResultCallback;

import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;

public class LoadMoreCallback implements ResultCallback<Boolean> {

    public final TransactionHistoryFragment historyFragment;

    public LoadMoreCallback(TransactionHistoryFragment historyFragment) {
        this.historyFragment = historyFragment;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        // A null activity means the fragment is detached, and the whole result is dropped,
        // including the button reset.
        if (historyFragment.getActivity() != null) {
            historyFragment.loadMoreButton.setText("Load more");
            historyFragment.loadMoreButton.setEnabled(true);
            if (result.value) {
                ArrayList<HistoryItem> refreshedItems = new ArrayList();
                for (Transaction tx : historyFragment.history.transactions) {
                    // A transaction with a non-empty confirmation code is replaced by the Order
                    // cached under that code. For example, a code with a non-null entry in
                    // cachedItems adds that Order, while an empty code or a missing entry adds the
                    // Transaction itself.
                    if (!TextUtils.isEmpty(tx.confirmationCode)) {
                        if (historyFragment.cachedItems != null && historyFragment.cachedItems.containsKey(tx.confirmationCode)
                                && historyFragment.cachedItems.get(tx.confirmationCode) != null) {

                            refreshedItems.add(historyFragment.cachedItems.get(tx.confirmationCode));
                            continue;
                        }
                    }
                    refreshedItems.add(tx);
                }

                historyFragment.updateEmptyState(false);
                // mergePending is true here, so updateList also reapplies the saved scroll
                // position.
                TransactionHistoryFragment.updateList(historyFragment, refreshedItems, true);
                historyFragment.updateFooter();
            } else if (historyFragment.getActivity() != null) {
                AppMsg alertDialogWithAction = AppMsg.makeText(historyFragment.getActivity(), "Connection Error", AppMsg.STYLE_ALERT);
                alertDialogWithAction.setLayoutGravity(Gravity.BOTTOM);
                alertDialogWithAction.show();
            }
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if (historyFragment.getActivity() != null) {
            AppMsg alertDialogWithAction = AppMsg.makeText(historyFragment.getActivity(), "Connection Error", AppMsg.STYLE_ALERT);
            alertDialogWithAction.setLayoutGravity(Gravity.BOTTOM);
            alertDialogWithAction.show();
        }
    }

}
