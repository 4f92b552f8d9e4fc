/*
 * Handles a pull-to-refresh on a TransactionHistoryFragment and does nothing once the fragment has
 * no activity. It always stops the refresh spinner. A true result rebuilds the list from
 * host.history.transactions, swapping in cached entries keyed by confirmation code, then updates
 * the footer and either loads another page or settles the empty state. A false result or an error
 * shows a bottom "Connection Error" alert.
 */
package app.ui.handlers;

import android.text.TextUtils;
import android.view.Gravity;

import app.account.Transaction;
import app.base.task.Result;
import app.base.task.ResultCallback;
import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;

public class HistoryRefreshCallback implements ResultCallback<Boolean> {
  public final TransactionHistoryFragment host;

  public HistoryRefreshCallback(TransactionHistoryFragment host) {
    this.host = host;
  }

  @Override public void onSuccess(Result.SuccessResult<Boolean> result) {
    if (host.getActivity() != null) {
      host.refreshLayout.setRefreshing(false);
      // result.value is a Boolean that gets unboxed here, so a null value would throw a
      // NullPointerException.
      if (result.value) {
        ArrayList latestHistory = new ArrayList<>();

        // Prefer the cached entry for a transaction with a known confirmation code.
        for (Transaction transaction : host.history.transactions) {
          // The fresh transaction is kept when it has no code, there is no cache, the code is
          // absent, or the code maps to null. For example, code "A1" with cachedItems {"A1": x}
          // yields x, while a transaction with an empty code is added as is.
          if (TextUtils.isEmpty(transaction.confirmationCode)
              || host.cachedItems == null
              || !host.cachedItems.containsKey(transaction.confirmationCode)
              || host.cachedItems.get(transaction.confirmationCode) == null) {
            latestHistory.add(transaction);
          } else {
            latestHistory.add(host.cachedItems.get(transaction.confirmationCode));
          }
        }

        TransactionHistoryFragment.updateList(host, latestHistory, true);
        host.updateFooter();
        // host.loading is set to true on both branches below, not only when loadMore is called.
        host.loading = true;
        // For example, 8 rebuilt entries with visibleItems 20 trigger loadMore, while 20 or more
        // call updateEmptyState(false) instead.
        if (latestHistory.size() < host.visibleItems) {
          TransactionHistoryFragment.loadMore(host);
        } else {
          host.updateEmptyState(false);
        }
      } else {
        if (host.getActivity() != null) {
          AppMsg alert =
              AppMsg.makeText(host.getActivity(), "Connection Error", AppMsg.STYLE_ALERT);
          alert.setLayoutGravity(Gravity.BOTTOM);
          alert.show();
        }
      }
    }
  }

  @Override public void onError(Result.ErrorResult error) {
    if (host.getActivity() != null) {
      host.refreshLayout.setRefreshing(false);
      AppMsg alert =
          AppMsg.makeText(host.getActivity(), "Connection Error", AppMsg.STYLE_ALERT);
      alert.setLayoutGravity(Gravity.BOTTOM);
      alert.show();
    }
  }
}
