/*
 * Fetches markets with the argument 100 and emits their quotes as one list.
 */
package app.wallet.loaders;

import com.braletix.coinsapp.services.crypto.network.dto.MarketQuote;
import com.braletix.coinsapp.services.crypto.network.dto.MarketQuotesWrapper;

import app.base.task.BaseRequest;
import app.crypto.api.CryptoApi;

import java.util.List;

public class MarketQuotesLoader extends BaseRequest<List<MarketQuote>> {

    public final CryptoApi api;

    public MarketQuotesLoader(CryptoApi api) {
        this.api = api;
    }

    @Override
    public io.reactivex.Observable<List<MarketQuote>> createObservable() {
        // flatMapIterable then toList flattens the wrapper's quotes and gathers them again,
        // emitting once on completion; no quotes give an empty list.
        return api.getMarkets(100).flatMapIterable(MarketQuotesWrapper::getQuotes).toList().toObservable();
    }
}
