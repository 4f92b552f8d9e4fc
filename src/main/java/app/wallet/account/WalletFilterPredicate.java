package app.wallet.account;

import app.wallet.config2.CurrencyItem;

import j.e.n.g_2;

/**
 * Keeps only visible currency configs. Any object that is not a CurrencyItem throws
 * ClassCastException.
 */
public final class WalletFilterPredicate implements g_2 {
    public static final WalletFilterPredicate INSTANCE = new WalletFilterPredicate();

    private WalletFilterPredicate() {
    }

    @Override
    public final boolean a(Object obj) {
        return ((CurrencyItem) obj).visible;
    }
}
