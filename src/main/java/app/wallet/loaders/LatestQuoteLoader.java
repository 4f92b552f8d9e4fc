package app.wallet.loaders;

import com.braletix.coinsapp.services.crypto.network.dto.Quote;

import app.base.task.BaseRequest;
import app.crypto.api.CryptoApi;

public class LatestQuoteLoader extends BaseRequest<Quote> {
    public String symbol;
    public final CryptoApi api;

    public LatestQuoteLoader(CryptoApi api) {
        this.api = api;
    }

    @Override
    public io.reactivex.Observable<Quote> createObservable() {
        // Emits the last 1h quote, or completes without emitting when the list is null or empty.
        // Callers must handle the empty case.
        return api.getQuotes(symbol, "1h").flatMap(it -> {
            int quotesSize = it.getQuotes() != null ? it.getQuotes().size() : 0;
            Quote latest = null;
            if (quotesSize > 0)
                latest = it.getQuotes().get(quotesSize - 1);
            return latest != null ? io.reactivex.Observable.just(latest) : io.reactivex.Observable.<Quote>empty();
        });
    }
}
