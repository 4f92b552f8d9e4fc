package app.exchange.check;

import android.content.Context;

import app.account.HistoryMerger;
import app.account.Wallet;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

/**
 * Emits true only when the last sync succeeded and at least minCount items are loaded, or all
 * there is. Otherwise it emits false.
 */
public class BalanceCheckTask extends BaseRequest<Boolean> {

    public final Context context;
    public final Wallet walletInfo;
    public final HistoryMerger checker;
    public boolean firstCheck;
    public int minCount = 0;


    public BalanceCheckTask(Context context, Wallet walletInfo, HistoryMerger checker) {
        this.context = context;
        this.walletInfo = walletInfo;
        this.checker = checker;
    }


    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable((Callable<Boolean>) () -> {

            // With no wallet or no address, the result is false and no sync is attempted.
            if (walletInfo == null || walletInfo.getAddress(context) == null) {
                return false;
            }

            boolean found;

            // The first check does a full sync. Later checks chain fetch, isDue and merge with &&,
            // so a failed step skips the rest.
            if (firstCheck) {
                found = checker.syncAll();
            } else {
                HistoryMerger historyMerger = checker;

                found = historyMerger.transactions.fetchTransactions(
                        historyMerger.transactions.currency, "exchange,transfer,route")
                        && historyMerger.orders.loadOrders(historyMerger.getLastTransactionDate())
                        && historyMerger.mergeHistory();


            }

            // Keep syncing until enough items are loaded, nothing more is left or a sync fails
            while (found) {
                int count = checker.items == null ? 0 : checker.items.size();
                // With minCount 0, one successful sync is enough. A null items list counts as 0.
                if (count >= minCount || !checker.hasMore()) {
                    break;
                }
                found = checker.syncAll();
            }
            return found;
        });
    }
}
