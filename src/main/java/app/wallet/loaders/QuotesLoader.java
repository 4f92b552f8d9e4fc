/*
 * Fetches quote history for symbol over the interval held in currency and emits it as a single
 * list.
 */
package app.wallet.loaders;

import com.braletix.coinsapp.services.crypto.network.dto.Quote;
import com.braletix.coinsapp.services.crypto.network.dto.QuotesWrapper;

import app.base.task.BaseRequest;
import app.crypto.api.CryptoApi;

import java.util.List;

public class QuotesLoader extends BaseRequest<List<Quote>> {
    public String symbol;
    public String currency;
    public final CryptoApi api;

    public QuotesLoader(CryptoApi api) {
        this.api = api;
    }

    @Override
    public io.reactivex.Observable<List<Quote>> createObservable() {
        // Both fields are read when createObservable is called; CoinListLoader sets them before
        // each call.
        return api.getQuotes(symbol, currency).flatMapIterable(QuotesWrapper::getQuotes).toList().toObservable();
    }
}
