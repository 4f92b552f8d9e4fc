package app.coins.client.util;

import app.mobile.core.account.AppSession;

/**
 * Tells whether the user's wallets are in memory (WalletUtils.saveWallets puts them in the session
 * after the session loader ran), so a deep link can be routed without loading them again.
 */
public class WalletCache {
    private static final WalletCache instance = new WalletCache();

    public static WalletCache getInstance() {
        return instance;
    }

    public boolean isLoaded() {
        return AppSession.getInstance().wallets != null && AppSession.getInstance().wallets.length > 0;
    }
}
