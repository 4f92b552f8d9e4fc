/*
 * Times a wallet history load. It fetches the wallet's transactions for its currency, then fetches
 * the order for each qualifying transaction not yet in walletCache. Orders whose outlet category
 * is not crypto_wallet go into walletCache under their confirmation code. Any other successfully
 * refreshed order flags its transaction instead. walletCache belongs to the caller and is changed
 * in place on whatever thread the callable runs on.
 */
package app.auth.tasks;

import android.content.Context;
import android.text.TextUtils;

import app.account.Order;
import app.account.Transaction;
import app.account.Wallet;
import app.base.task.BaseRequest;
import app.perf.PerfTrace;

import io.reactivex.Observable;

import java.util.Map;

public class WalletHistoryTask extends BaseRequest<Boolean> {
    public final Context context;
    public final PerfTrace loadTimer;
    public final Map<String, Order> walletCache;
    public final Wallet userData;

    public WalletHistoryTask(Context context, String historyType, Map<String, Order> walletCache, Wallet userData) {
        this.context = context;
        // historyType is inserted into the trace name, so each history type is timed separately.
        this.loadTimer = PerfTrace.create(String.format("WalletTrancactionHistoryScreen.%s.LoadTime", historyType));
        this.walletCache = walletCache;
        this.userData = userData;
    }

    @Override
    public Observable<Boolean> createObservable() {
        // Timing starts when the observable is built, not when it is subscribed, so any delay
        // before subscribing is counted.
        loadTimer.start();
        return Observable.fromCallable(() -> {
            String address = userData.getAddress(context);
            // A null address skips the fetch and gives false. Only exchange, transfer and route
            // transactions are requested.
            boolean result = address != null && userData.fetchTransactions(userData.currency, "exchange,transfer,route");
            if (result && userData.transactions != null) {
                for (Transaction tx : userData.transactions) {
                    // A transaction qualifies only with a confirmation code and a non-null wallet
                    // address and counterparty, neither of which equals the fixed account string
                    // below.
                    boolean flag =
                            !TextUtils.isEmpty(tx.confirmationCode) &&
                            tx.walletAddress != null &&
                            !tx.walletAddress.equals("ops+preissued@wallet.example") &&
                            tx.counterparty != null &&
                            !tx.counterparty.equals("ops+preissued@wallet.example");
                    if (flag && !walletCache.containsKey(tx.confirmationCode)) {
                        Order order = new Order();
                        order.orderId = tx.confirmationCode;
                        // When the refresh fails, nothing is cached or flagged, so the same
                        // transaction is tried again on the next load.
                        if (order.refreshFromServer()) {
                            // A missing outlet or category is treated like crypto_wallet and flags
                            // the transaction.
                            flag = order.outlet != null && order.outlet.categoryId != null &&
                                    !order.outlet.categoryId.equals("crypto_wallet");
                            if (flag) {
                                walletCache.put(tx.confirmationCode, order);
                            } else {
                                tx.setFlagged(true);
                            }
                        }
                    }
                }
            }
            return result;
        }).map(result -> {
            // The timer stops only when a result is emitted. An error skips this map and leaves
            // the trace running.
            loadTimer.stop();
            return result;
        });
    }
}
