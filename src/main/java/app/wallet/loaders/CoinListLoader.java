/*
 * Builds the supported coins from the info provider, then fetches each coin's PHP quote history,
 * plus its latest quote unless the interval is 1h. The results fill in each coin's price and
 * percent change. The interval code must be put in the symbol field before createObservable, which
 * copies it into quotesLoader.currency. concatMap handles one coin at a time, so the emitted list
 * keeps the info list's order.
 */
package app.wallet.loaders;

import com.braletix.coinsapp.services.crypto.network.dto.Quote;

import app.base.task.BaseRequest;
import app.crypto.CryptoInfoProvider;
import app.crypto.WalletConfig;
import app.wallet.config2.WalletConfigFactory;
import app.coin.model.Coin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class CoinListLoader extends BaseRequest<List<Coin>> {

    public final QuotesLoader quotesLoader;
    public final LatestQuoteLoader latestLoader;
    public String symbol;
    public CryptoInfoProvider settings;

    public CoinListLoader(QuotesLoader quotesLoader, LatestQuoteLoader latestLoader, CryptoInfoProvider settings) {
        this.quotesLoader = quotesLoader;
        this.latestLoader = latestLoader;
        this.settings = settings;
    }

    @Override
    public io.reactivex.Observable<List<Coin>> createObservable() {
        // Here symbol holds an interval code such as "1h", not a coin symbol; QuotesLoader passes
        // it to getQuotes as the interval argument.
        quotesLoader.currency = symbol;
        List<WalletConfig> infoList = settings.getInfoList();

        List<Coin> coinList = new ArrayList<>();
        for (WalletConfig config : infoList) {
            // Drops any configured coin whose name is not in WalletConfigFactory's supported list.
            if (WalletConfigFactory.isSupported(config.name)) {
                coinList.add(Coin.forSymbolAndName(config.name, config.longName));
            }
        }

        return io.reactivex.Observable.just(coinList)
                .flatMapIterable((io.reactivex.functions.Function<List<Coin>, List<Coin>>) ListUnwrapper.INSTANCE)
                .concatMap(it -> {
                    String coinSymbol = it.symbol;

                    String pair = String.format("%s-%s", coinSymbol, "PHP");

                    // Both loaders read symbol when their createObservable is called, so these
                    // must be set before the calls below.
                    quotesLoader.symbol = pair;
                    latestLoader.symbol = pair;

                    // LatestQuoteLoader takes the last point of the 1h series, which for the 1h
                    // interval is already the last history point, so only history is fetched.
                    if (symbol.equals("1h")) {
                        return quotesLoader.createObservable().map(new ListAttachFunction(it));
                    }
                    // If the latest-quote stream completes empty, combineLatest completes without
                    // emitting and this coin is missing from the final list.
                    return io.reactivex.Observable.combineLatest(quotesLoader.createObservable(),
                            latestLoader.createObservable(),
                            new QuoteCombiner(it));
                }).toList().toObservable();
    }

    @Override
    public void dispose() {
        super.dispose();
        quotesLoader.dispose();
        latestLoader.dispose();
    }

    /**
     * Price is the last quote's average and change is the percent move from the first quote. For
     * example, first 100 and last 105 give 5/100 = 0.0500, then 5.0000, then 5.00. An empty list
     * throws IndexOutOfBoundsException and a zero first average throws ArithmeticException.
     */
    public static Coin applyQuotesHistory(Coin coin, List<Quote> quotes) {
        coin.quotes = quotes;
        coin.price = quotes.get(quotes.size() - 1).getAverage();
        BigDecimal initialPrice = coin.quotes.get(0).getAverage();
        coin.change = coin.price.subtract(initialPrice)
                .divide(initialPrice, 4, RoundingMode.HALF_UP)
                .multiply(new BigDecimal(100))
                .setScale(2, RoundingMode.HALF_UP);
        return coin;
    }

    /**
     * Same percent formula as applyQuotesHistory, but the price comes from the separate latest
     * quote while the history still supplies the starting point.
     */
    public static Coin applyLatestQuote(Coin coin, List<Quote> quotes, Quote latest) {
        coin.quotes = quotes;
        coin.price = latest.getAverage();
        BigDecimal initialPrice = quotes.get(0).getAverage();
        coin.change = coin.price.subtract(initialPrice)
                .divide(initialPrice, 4, RoundingMode.HALF_UP)
                .multiply(new BigDecimal(100))
                .setScale(2, RoundingMode.HALF_UP);
        return coin;
    }

}
