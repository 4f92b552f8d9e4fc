package app.wallet.card;

/**
 * Implemented by WalletsFragment's pager adapter; BalanceToggleListener casts it to call toggleWalletBalance.
 */
public interface BalanceChangeListener {
    void toggleWalletBalance();
}
