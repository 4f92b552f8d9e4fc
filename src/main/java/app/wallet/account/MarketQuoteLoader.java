/*
 * Loads the wallets, first refreshing the shared market quotes in QuoteService when they are
 * missing, zero or a refresh is forced. The quote download and the wallet load from fallbackLoader
 * run as two streams combined with zip. ResultPicker then discards the quote flag and keeps the
 * wallets. Otherwise only the fallback loader's wallets are returned.
 */
package app.wallet.account;

import com.braletix.coinsapp.services.crypto.network.dto.MarketQuote;
import com.braletix.coinsapp.services.crypto.network.dto.MarketQuotesWrapper;

import app.account.MarketTicker;
import app.account.QuoteService;
import app.account.Wallet;
import app.base.task.BaseRequest;
import app.crypto.api.CryptoApi;
import app.wallet.mapper.AccountMapper;
import app.wallet.network.WalletApi;

import io.reactivex.Observable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MarketQuoteLoader extends BaseRequest<List<Wallet>> {

    public final CryptoApi marketApi;
    public final CryptoAccountsUseCase fallbackLoader;
    /**
     * Never reset by this class, so once set to true every later createObservable refreshes quotes
     * until setForceRefresh(false) is called.
     */
    public boolean forceRefresh;

    public MarketQuoteLoader(WalletApi walletApi, CryptoApi marketApi, AccountMapper accountMapper,
                             CryptoAccountsUseCase fallbackLoader) {
        this.marketApi = marketApi;
        this.fallbackLoader = fallbackLoader;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    public Observable<List<Wallet>> createObservable() {
        // Refresh the market quotes first unless they are already loaded
        if (forceRefresh || QuoteService.btcAsk == null || QuoteService.btcBid == null
                || QuoteService.btcAsk.compareTo(BigDecimal.ZERO) == 0
                || QuoteService.btcBid.compareTo(BigDecimal.ZERO) == 0) {

            // zip waits for both the quote refresh and the wallets; if either fails, the combined
            // stream fails and no wallets are emitted.
            return Observable.zip(marketApi.getMarkets(100)
                    .flatMapIterable(MarketQuotesWrapper::getQuotes)
                    .toList()

                    .toObservable()
                    .map(quotes -> {
                        List<MarketTicker> marketQuotes = new ArrayList<>();
                        for (MarketQuote item : quotes) {
                            MarketTicker quote = new MarketTicker();

                            quote.symbol = item.getSymbol();
                            quote.currency = item.getCurrency();
                            quote.product = item.getProduct();
                            quote.ask = item.getAsk();
                            quote.bid = item.getBid();

                            marketQuotes.add(quote);
                        }

                        // Side effect on shared static state: all later readers of QuoteService
                        // see the new quotes.
                        QuoteService.updateQuotes(marketQuotes);

                        // The true value only gives zip an item to pair with; ResultPicker ignores
                        // it.
                        return true;
                    }), fallbackLoader.createObservable(), ResultPicker.INSTANCE);
        }

        return fallbackLoader.createObservable();
    }
}
