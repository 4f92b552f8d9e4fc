/*
 * Creates a crypto wallet for a currency on the server and maps the reply to a Wallet. The POST
 * path defaults to "v4/crypto-accounts" unless the currency settings give their own creation URL.
 * When an updater is set, each created wallet is also copied onto the session's stored wallets
 * before it reaches the subscriber.
 */
package app.wallet.account;

import android.text.TextUtils;

import com.braletix.coinsapp.core.wallet.data.network.request.CreateWalletRequest;
import com.braletix.coinsapp.core.wallet.data.network.response.CryptoAccountResponse;

import app.account.Wallet;
import app.base.task.BaseRequest;
import app.wallet.config2.CurrencyItem;
import app.wallet.mapper.AccountMapper;
import app.wallet.network.WalletApi;

import io.reactivex.Observable;

public class WalletCreator extends BaseRequest<Wallet> {

    public final WalletApi walletApi;
    public final AccountMapper accountMapper;
    /**
     * Optional; when null, the created wallet is only emitted and no session wallets change.
     */
    public WalletUpdater updater;

    public String currency;
    public CurrencyItem settings;

    public WalletCreator(WalletApi walletApi, AccountMapper accountMapper) {
        this.walletApi = walletApi;
        this.accountMapper = accountMapper;
    }

    @Override
    public Observable<Wallet> createObservable() {
        // Prepare request
        final CreateWalletRequest request = new CreateWalletRequest();
        // currency is read when createObservable is called, so it must be assigned beforehand;
        // later changes affect only later observables.
        request.setCurrency(currency);

        String path = "v4/crypto-accounts";
        // An empty creation URL in the settings counts as absent and keeps the default path.
        if (settings != null && !TextUtils.isEmpty(settings.internalWalletCreationPostUrl)) {
            path = settings.internalWalletCreationPostUrl;
        }
        // Response to wallet DTO, then DTO to Wallet via AccountMapper, which returns null for a
        // null DTO.
        return walletApi.createWallet(path, request)
                .map(CryptoAccountResponse::getWallet)
                .map(accountMapper::map)
                .doOnNext(wallet -> {
                    // Update caller's wallet setting
                    if (updater != null) {
                        // Runs before subscribers receive the wallet, so the session already holds
                        // the new values when onNext arrives.
                        updater.updateWallet(wallet);
                    }
                });
    }

    public void setUpdater(WalletUpdater updater) {
        this.updater = updater;
    }

    public void setSettings(CurrencyItem settings) {
        this.settings = settings;
    }
}
