package app.wallet.account;

import android.content.Context;

import app.mobile.core.account.AppSession;
import app.account.Wallet;

import java.util.List;

/**
 * Copies a freshly loaded wallet onto the AppSession wallets of the same currency.
 */
public class WalletUpdater {

    public Context context;

    public WalletUpdater(Context context) {
        this.context = context;
    }

    /**
     * Does nothing if wallet or context is null or the session has no wallet for that currency.
     * Every matching session wallet is overwritten, not only the first.
     */
    public void updateWallet(Wallet wallet) {
        if (wallet != null && context != null) {
            Wallet session_wallet = AppSession.getInstance().getWallet(wallet.currency);
            if (session_wallet != null) {
                // Copy the new values onto the session wallets of the same currency
                Wallet[] l = AppSession.getInstance().wallets;
                for (Wallet t : l) {
                    if (t.currency.equals(wallet.currency)) {
                        // id and both addresses come through getters taking the context; the other
                        // fields are read directly.
                        t.id = wallet.getId(this.context);
                        t.name = wallet.name;
                        t.address = wallet.getAddress(this.context);
                        t.monitoredAddress = wallet.getMonitoredAddress(this.context);
                        t.autoLoad = wallet.autoLoad;
                        t.cached = wallet.cached;
                        t.balance = wallet.balance;
                        t.pendingBalance = wallet.pendingBalance;
                        t.limit = wallet.limit;
                        t.verified = wallet.verified;
                    }
                }
            }
        }
    }
}
