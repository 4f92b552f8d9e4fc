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
            Wallet sessionWallet = AppSession.getInstance().getWallet(wallet.currency);
            if (sessionWallet != null) {
                // Copy the new values onto the session wallets of the same currency
                Wallet[] sessionWallets = AppSession.getInstance().wallets;
                for (Wallet stored : sessionWallets) {
                    if (stored.currency.equals(wallet.currency)) {
                        // id and both addresses come through getters taking the context; the other
                        // fields are read directly.
                        stored.id = wallet.getId(this.context);
                        stored.name = wallet.name;
                        stored.address = wallet.getAddress(this.context);
                        stored.monitoredAddress = wallet.getMonitoredAddress(this.context);
                        stored.autoLoad = wallet.autoLoad;
                        stored.cached = wallet.cached;
                        stored.balance = wallet.balance;
                        stored.pendingBalance = wallet.pendingBalance;
                        stored.limit = wallet.limit;
                        stored.verified = wallet.verified;
                    }
                }
            }
        }
    }
}
