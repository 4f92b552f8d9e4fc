/*
 * Declares the HTTP endpoints as a Retrofit interface, with RxJava types so each call runs when
 * subscribed. Relative paths resolve against the client's base URL, while the quote and market
 * endpoints carry absolute URLs that point at other hosts. The alert enable and disable calls
 * return Completable because only success or failure matters.
 */
package app.crypto.api;

import com.braletix.coinsapp.services.crypto.network.dto.CryptoPaymentFeesWrapper;
import com.braletix.coinsapp.services.crypto.network.dto.CryptoSymbolAlertsResponse;
import com.braletix.coinsapp.services.crypto.network.dto.MarketQuotesWrapper;
import com.braletix.coinsapp.services.crypto.network.dto.QuotesWrapper;

import io.reactivex.Completable;
import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CryptoApi {

    @GET(value = "v1/crypto-price-alerts/symbols")
    Observable<CryptoSymbolAlertsResponse> getSymbolAlerts();

    @PUT(value = "v1/crypto-price-alerts/symbols/{symbolId}/enable")
    Completable enableSymbolAlert(@Path("symbolId") String symbolId);

    @PUT(value = "v1/crypto-price-alerts/symbols/{symbolId}/disable")
    Completable disableSymbolAlert(@Path("symbolId") String symbolId);

    /**
     * An absolute URL in the annotation overrides the base URL; currencyPair fills the path
     * segment and resolution is sent as a query parameter.
     */
    @GET(value = "https://api.marketdata.example/v2/market-quotes/{currency_pair}")
    Observable<QuotesWrapper> getQuotes(@Path(value = "currency_pair") String
                                                    currencyPair, @Query(value = "resolution") String resolution);

    /**
     * encoded = true inserts the caller's string without escaping, so a full path or URL
     * containing slashes is requested as given.
     */
    @GET(value = "{url}")
    Observable<CryptoPaymentFeesWrapper> getPaymentFees(@Path(value = "url", encoded = true) String url);

    /**
     * pageSize becomes the per_page query value, which sets how many markets one response holds.
     */
    @GET(value = "https://quote.pricefeed.example/v1/markets")
    Observable<MarketQuotesWrapper> getMarkets(@Query(value = "per_page") int pageSize);

}
