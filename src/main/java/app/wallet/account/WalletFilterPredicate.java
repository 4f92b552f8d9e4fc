/*
 * Stateless shared filter for building the wallet list: keeps a CurrencyItem only when shouldShow
 * is set.
 */
package app.wallet.account;

import app.wallet.config2.CurrencyItem;

import io.reactivex.functions.Predicate;

public final class WalletFilterPredicate implements Predicate {
    public static final WalletFilterPredicate INSTANCE = new WalletFilterPredicate();

    private WalletFilterPredicate() {
    }

    @Override
    public final boolean test(Object item) {
        // Any other item type throws ClassCastException, since the raw Predicate accepts Object.
        return ((CurrencyItem) item).shouldShow;
    }
}
