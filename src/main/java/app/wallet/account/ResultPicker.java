package app.wallet.account;

import app.account.Wallet;

import io.reactivex.functions.BiFunction;

import java.util.List;

// Combines the quote update with the wallets, keeping only the wallets
public final class ResultPicker implements BiFunction<Boolean, List<Wallet>, List<Wallet>> {
    public static final ResultPicker INSTANCE = new ResultPicker();

    private ResultPicker() {}

    /**
     * The Boolean is ignored and the wallets pass through as given, so an empty list stays empty.
     */
    @Override
    public List<Wallet> apply(Boolean quotesRefreshed, List<Wallet> wallets) {

        return wallets;
    }
}
