/*
 * Produces a fixed list of four coins (BTC, ETH, BCH, XRP) with each coin's PHP alert attached. It
 * emits again whenever the alerts stream emits. Disposing also disposes the wrapped alerts loader.
 */
package app.wallet.loaders;

import com.braletix.coinsapp.services.crypto.network.dto.CryptoSymbolAlert;

import app.base.task.BaseRequest;
import app.coin.model.Coin;

import java.util.ArrayList;
import java.util.List;

public class AlertsLoader extends BaseRequest<List<Coin>> {


    public final SymbolAlertsLoader alertsLoader;

    public AlertsLoader(SymbolAlertsLoader alertsLoader) {
        this.alertsLoader = alertsLoader;
    }

    /**
     * Mutates and returns the same list. Each alert goes to the first coin whose symbol pairs with
     * PHP, so a later alert for that coin overwrites an earlier one. Coins with no match keep
     * their existing alert.
     */
    public static List mergeAlerts(List<Coin> list, List<CryptoSymbolAlert> alerts) {
        for (CryptoSymbolAlert alert : alerts) {
            for (Coin coin : list) {
                boolean forCurrency = alert.isForCurrencyPair(coin.symbol, "PHP");
                if (forCurrency) {
                    coin.alert = alert;
                    break;
                }
            }
        }
        return list;
    }

    @Override
    public io.reactivex.Observable<List<Coin>> createObservable() {
        List<Coin> coinList = new ArrayList<>();
        coinList.add(Coin.forSymbol("BTC"));
        coinList.add(Coin.forSymbol("ETH"));
        coinList.add(Coin.forSymbol("BCH"));
        coinList.add(Coin.forSymbol("XRP"));
        return io.reactivex.Observable.combineLatest(
                io.reactivex.Observable.just(coinList),
                alertsLoader.createObservable(),
                AlertMerger.INSTANCE
        );
    }

    @Override
    public void dispose() {
        super.dispose();
        alertsLoader.dispose();
    }
}
