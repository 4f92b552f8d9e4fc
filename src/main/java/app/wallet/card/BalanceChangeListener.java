package app.wallet.card;

/**
 * Marker with no methods; BalanceToggleListener casts it to call toggleWalletBalance.
 */
public interface BalanceChangeListener {
}
