/*
 * Fetches the market quote list and counts each successful response in page. shouldRetry allows
 * repeats until page reaches pageSize.
 */
package app.wallet.loaders;

import com.braletix.coinsapp.services.crypto.network.dto.MarketQuote;
import com.braletix.coinsapp.services.crypto.network.dto.MarketQuotesWrapper;

import app.base.task.RetryableRequest;
import app.crypto.api.CryptoApi;

import java.util.List;

public class MarketQuotesPager extends RetryableRequest<List<MarketQuote>> {

    public final CryptoApi api;

    public int page;
    public int pageSize;

    public MarketQuotesPager(CryptoApi api) {
        this.api = api;
        // With these defaults, shouldRetry turns false after ten counted responses.
        page = 0;
        pageSize = 10;
    }

    @Override
    public io.reactivex.Observable<List<MarketQuote>> createObservable() {
        return api.getMarkets(100).map(MarketQuotesWrapper::getQuotes).map(it -> {
            // The count rises only when a response arrives, so failed requests do not use up the
            // limit.
            page++;
            return it;
        });
    }

    @Override
    public boolean shouldRetry() {
        return page < pageSize;
    }
}
