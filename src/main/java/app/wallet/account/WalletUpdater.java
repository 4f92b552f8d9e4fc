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
     * Reloads the crypto accounts from the server and saves them as the session's wallets.
     * Blocking: call it from a background task. False on any failure, leaving the wallets as they were.
     */
    public static boolean update(Context context) {
        try {
            app.wallet.network.WalletApi api = ((com.braletix.coinsapp.MainApplication) context.getApplicationContext()).getClientFactory().getAssetService();
            List<Wallet> wallets = new CryptoWalletsUseCase(api, new app.wallet.mapper.AccountMapper()).createObservable().blockingFirst();
            wallet.util.WalletUtils.saveWallets(context, wallets);
            return true;
        } catch (Exception e) {
            wallet.util.WalletUtils.reportException(e);
            return false;
        }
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
