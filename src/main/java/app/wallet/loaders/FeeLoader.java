/*
 * Loads the payment fee Order for pair and picks the fee field by symbol. If QuoteService already
 * holds nonzero BTC ask and bid, only the fee request runs. Otherwise market quotes are fetched
 * and pushed into QuoteService alongside it, and the fee is emitted once both finish. symbol and
 * pair must be set before createObservable.
 */
package app.wallet.loaders;

import com.braletix.coinsapp.services.crypto.network.dto.MarketQuote;

import app.base.task.BaseRequest;
import app.crypto.api.CryptoApi;
import app.crypto.mapper.PaymentFeeMapper;
import app.account.MarketTicker;
import app.account.QuoteService;
import app.balance.Order;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FeeLoader extends BaseRequest<Order> {

    public final CryptoApi api;
    public final PaymentFeeMapper feeSource;

    public String symbol;
    public String pair;

    public FeeLoader(CryptoApi api, PaymentFeeMapper feeSource) {
        this.api = api;
        this.feeSource = feeSource;
    }

    @Override
    public io.reactivex.Observable<Order> createObservable() {
        // A null or zero ask or bid counts as quotes not yet loaded, which forces the refresh path
        // below.
        if (QuoteService.btcAsk != null
                && QuoteService.btcBid != null
                && QuoteService.btcAsk.compareTo(BigDecimal.ZERO) != 0
                && QuoteService.btcBid.compareTo(BigDecimal.ZERO) != 0) {
            return api.getPaymentFees(pair).map(it -> {
                // BCH, XRP, ETH and USDC read getFees; any other symbol, such as BTC or PBTC,
                // reads getCryptoPaymentFee.
                if (symbol.equals("BCH") || symbol.equals("XRP") || symbol.equals("ETH") || symbol.equals("USDC"))
                    return feeSource.map(it.getFees());
                else
                    return feeSource.map(it.getCryptoPaymentFee());
            });
        }
        // zip waits for one emission from each source, and FeeSelector discards the refresh flag,
        // so the market request matters only for updating QuoteService.
        return io.reactivex.Observable.zip(
                api.getMarkets(100)
                        .flatMapIterable(new MarketQuotesExtractor(this))
                        .toList().toObservable()
                        .map(it -> {
                            // Copies each network quote field by field into MarketTicker, the type
                            // that QuoteService.updateQuotes takes.
                            List<MarketTicker> tickers = new ArrayList<>();
                            for (MarketQuote marketQuote : (List<MarketQuote>) it) {
                                MarketTicker ticker = new MarketTicker();
                                ticker.symbol = marketQuote.getSymbol();
                                ticker.currency = marketQuote.getCurrency();
                                ticker.product = marketQuote.getProduct();
                                ticker.ask = marketQuote.getAsk();
                                ticker.bid = marketQuote.getBid();
                                tickers.add(ticker);
                            }
                            QuoteService.updateQuotes(tickers);
                            return true;
                        }),
                api.getPaymentFees(pair).map(it -> {
                    // Same symbol rule as the fast path above; a change must be made in both
                    // places.
                    if (symbol.equals("BCH") || symbol.equals("XRP") || symbol.equals("ETH") || symbol.equals("USDC"))
                        return feeSource.map(it.getFees());
                    else
                        return feeSource.map(it.getCryptoPaymentFee());
                }),
                FeeSelector.INSTANCE);
    }
}
