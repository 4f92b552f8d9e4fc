/*
 * Builds the list of crypto wallets to display by joining locally configured currencies with the
 * accounts returned by the server. The configured currency codes become CurrencyItems filtered by
 * shouldShow; combineLatest pairs that list with the remote account list, keeps and orders the
 * wanted currencies, and copies remote account data onto matching wallets. Each resulting wallet
 * is passed to the optional updater before the list is emitted.
 */
package app.wallet.account;

import com.braletix.coinsapp.core.wallet.data.network.CryptoAccountDto;
import com.braletix.coinsapp.core.wallet.data.network.response.GetCryptoAccountsResponse;

import app.account.Wallet;
import app.base.task.BaseRequest;
import app.wallet.config2.CurrencyItem;
import app.wallet.config2.ValueComparator;
import app.wallet.config2.WalletConfigFactory;
import app.wallet.mapper.AccountMapper;
import app.wallet.network.WalletApi;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CryptoAccountsUseCase extends BaseRequest<List<Wallet>> {

    public final WalletApi api;
    public final AccountMapper mapper;
    /**
     * Optional; when null, wallets are emitted without being pushed anywhere. Set it before
     * subscribing.
     */
    public WalletUpdater updater;
    public WalletConfigFactory currencyMapper;

    public CryptoAccountsUseCase(WalletApi api, AccountMapper mapper, WalletConfigFactory currencyMapper) {
        this.api = api;
        this.mapper = mapper;
        this.currencyMapper = currencyMapper;
    }

    @Override
    public Observable<List<Wallet>> createObservable() {
        final String[] currencies = WalletConfigFactory.SUPPORTED_CURRENCIES;

        // toList gathers every surviving item, so this emits a single list once all supported
        // codes are mapped and filtered.
        Observable<List<CurrencyItem>> configObservable = Observable.fromArray(currencies)
                .map(code -> currencyMapper.createConfig(code))
                .filter(WalletFilterPredicate.INSTANCE)
                .toList()
                .toObservable();

        Observable<List<CryptoAccountDto>> cryptoObservable = api.getCryptoAccounts()
                .map(GetCryptoAccountsResponse::getWallets);

        // Keeps the configured currencies that have a remote account or are always shown,
        // then fills them with the remote account data
        Observable<List<Wallet>> mapObservable = Observable.combineLatest(configObservable, cryptoObservable, (config, remotes) -> {
            List<Wallet> mapped = new ArrayList<>();
            // Sorts the collected config list in place with ValueComparator, which fixes the order
            // of the emitted wallets.
            Collections.sort(config, new ValueComparator());
            List<CurrencyItem> serverList = new ArrayList<>();

            // Example: config BTC, ETH, XRP with only XRP marked presentInWalletConfig, remote
            // accounts BTC and DOGE: BTC is kept for its account, XRP for its flag, ETH is
            // dropped, and DOGE never appears because nothing in config matches it.
            for (CurrencyItem item : config) {
                boolean itemInConfigList = false;
                for (CryptoAccountDto remoteItem : remotes) {
                    if (remoteItem.getCurrency().equals(item.symbol)) {
                        itemInConfigList = true;
                        break;
                    }
                }
                if (itemInConfigList || item.presentInWalletConfig) {
                    serverList.add(item);
                }
            }

            for (CurrencyItem item : serverList) {
                // Every kept currency starts as a bare wallet holding only its symbol; kept
                // currencies without a remote account stay that way.
                Wallet wallet = new Wallet(item.symbol, false);
                mapped.add(wallet);
            }

            for (CryptoAccountDto remoteItem : remotes) {
                // Only the first wallet with the same currency is filled; if two remote accounts
                // share a currency, the later one overwrites the earlier one's values.
                for (Wallet walletItem : mapped) {
                    if (walletItem.currency.equals(remoteItem.getCurrency())) {
                        Wallet cachedItem = mapper.map(remoteItem); // This is just a mapping
                        walletItem.id = cachedItem.id;
                        walletItem.name = cachedItem.name;
                        walletItem.address = cachedItem.address;
                        walletItem.monitoredAddress = cachedItem.monitoredAddress;
                        walletItem.autoLoad = cachedItem.autoLoad;
                        walletItem.cached = cachedItem.cached;
                        walletItem.balance = cachedItem.balance;
                        walletItem.pendingBalance = cachedItem.pendingBalance;
                        walletItem.limit = cachedItem.limit;
                        walletItem.verified = cachedItem.verified;
                        break;
                    }
                }
            }
            return mapped;
        });

        return mapObservable
                .doOnNext(wallets -> {
                    // updater is read for each wallet as the list passes, so a value set later
                    // applies to later emissions.
                    for (Wallet wallet : wallets) {
                        if (updater != null) {
                            updater.updateWallet(wallet);
                        }
                    }
                });
    }
}
