/*
 * Fetches the next page of wallet transactions and, for each qualifying one not yet in the shared
 * map, loads its order from the server and either stores it in the map or flags the transaction.
 * The map is mutated in place and keyed by confirmation code, so orders cached on one run are
 * skipped on later runs. The emitted boolean reports only whether the page fetch succeeded; a
 * failed order refresh leaves nothing behind and is attempted again next time.
 */
package app.auth.tasks;

import android.content.Context;
import android.text.TextUtils;

import app.account.Order;
import app.account.Transaction;
import app.account.Wallet;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.util.Map;

public class CryptoWalletSyncTask extends BaseRequest<Boolean> {

    /**
     * Shared with the caller, so entries added here are visible to whoever holds the same map.
     */
    public final Map<String, Order> walletCache;
    public final Wallet walletRepository;

    public final Context context;

    public CryptoWalletSyncTask(Context context, Map walletCache, Wallet wallet) {
        this.context = context;
        this.walletCache = walletCache;
        this.walletRepository = wallet;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {
            boolean success = false;
            String walletAddress  = this.walletRepository.getAddress(this.context);
            // Without an address nothing is fetched and false is emitted.
            if (walletAddress != null) {
                Wallet pbtcWallet = this.walletRepository;
                pbtcWallet.transactionCount = 0;
                success = pbtcWallet.fetchNextPage(pbtcWallet.currency, "exchange,transfer,route", pbtcWallet.transactions.size());
               if (success && this.walletRepository.transactions != null) {
                    for (Transaction transaction : this.walletRepository.transactions) {
                        // A transaction qualifies only with a non-empty confirmation code and with
                        // both wallet address and counterparty present and different from the
                        // fixed excluded account string.
                        boolean validTx = !TextUtils.isEmpty(transaction.confirmationCode) && transaction.walletAddress != null && !transaction.walletAddress.equals("ops+preissued@company.example") && transaction.counterparty != null && !transaction.counterparty.equals("ops+preissued@company.example");

                        if (validTx && !this.walletCache.containsKey(transaction.confirmationCode)) {
                            Order order = new Order();
                            order.orderId = transaction.confirmationCode;
                            if (order.refreshFromServer()) {
                                // Only orders whose outlet category is crypto_wallet are cached;
                                // any other order flags its transaction and stays out of the map,
                                // so it is looked up again on the next sync.
                                boolean isWalletTransaction = (order.outlet != null) ? order.outlet.categoryId != null && order.outlet.categoryId.equals("crypto_wallet") : false;
                                if (isWalletTransaction)
                                    this.walletCache.put(transaction.confirmationCode, order);
                                else
                                    transaction.setFlagged(true);
                            }

                        }
                    }
                }
            }

            return success;
        });
    }
}
