/*
 * Plain holder for the data loaded for a cashout screen: wallets, payment methods, per-outlet rate
 * requests, a note and a title.
 */
package app.cashout.enteramount;

import app.account.Wallet;
import app.cashout.network.OrderRequest;
import app.model.outlet.DatedValue;

import java.util.List;

public class CashoutDetails {
        public List<Wallet> getWallets() {
            return wallets;
        }

        public List<Wallet> wallets;
        public List<DatedValue> paymentMethods;

        public List<OrderRequest> rates;

        public String note;
        public String title;
    }
