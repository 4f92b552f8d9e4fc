/*
 * Handles fetched market quotes for ConvertActivity: each MarketQuote becomes a MarketTicker that
 * is handed to QuoteService, and the activity keeps only quotes whose product and currency are
 * both user wallet currencies. The selected quote is then resolved again from the two spinners,
 * and when a positive rate exists the target amount is recomputed from the source text. Results go
 * one way into the activity's fields and views; errors change nothing.
 */
package app.ui.handlers;

import com.braletix.coinsapp.services.crypto.network.dto.MarketQuote;
import com.braletix.coinsapp.views.ConvertActivity;

import app.account.CoinRegistry;
import app.account.MarketTicker;
import app.account.QuoteService;
import app.account.Receipt;
import app.mobile.core.account.AppSession;
import app.account.Wallet;
import app.base.task.Result;
import app.base.task.ResultCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ConvertQuotesCallback implements ResultCallback<List<MarketQuote>> {
    public final ConvertActivity activity;

    public ConvertQuotesCallback(ConvertActivity activity) {
        this.activity = activity;
    }

    public void onSuccess(Result.SuccessResult<List<MarketQuote>> result) {
        List<MarketTicker> quotes = new ArrayList<>();
        for (MarketQuote quote : result.value) {
            MarketTicker ticker = new MarketTicker();
            ticker.symbol = quote.getSymbol();
            ticker.currency = quote.getCurrency();
            ticker.product = quote.getProduct();
            ticker.ask = quote.getAsk();
            ticker.bid = quote.getBid();
            quotes.add(ticker);
        }

        QuoteService.updateQuotes(quotes);
        // quotes is replaced on each success, while currencyCodes only gets entries appended, one
        // pair per kept quote, so a currency in several pairs is added several times.
        activity.quotes = new ArrayList<>();

        final List<String> userCurrencies = new ArrayList<String>();
        for (Wallet wallet : AppSession.getInstance().wallets) {
            // CLP wallets are skipped and PBTC counts as PHP, so wallets PBTC, BTC and CLP give
            // the allowed set PHP and BTC.
            if (wallet.currency.equals("CLP")) continue;
            userCurrencies.add(wallet.currency.equals("PBTC") ? "PHP" : wallet.currency);
        }
        for (MarketTicker quote : QuoteService.quotesBySymbol.values()) {
             // Both sides must be allowed: with PHP and BTC, a quote with product BTC and currency
             // PHP is kept, but one with product ETH is not.
             if (userCurrencies.contains(quote.product) && userCurrencies.contains(quote.currency)) {
                activity.currencyCodes.add(quote.product);
                activity.currencyCodes.add(quote.currency);
                activity.quotes.add(quote);
            }
        }

        // The previous selection is refreshed to the newly stored quote for its symbol before the
        // rate label is redrawn; it is replaced again below from the spinner choices.
        if (activity.selectedQuote != null) {
            activity.selectedQuote = QuoteService.getQuote(activity.selectedQuote.symbol);
        }
        ConvertActivity.updateRateLabel(activity);

        String from = activity.sourceAmountView.getText().toString();
        String fromCurrency = (String) activity.sourceSpinner.getSelectedItem();
        String toCurrency = (String) activity.targetSpinner.getSelectedItem();

        // findQuote may return null when no kept quote links the two chosen currencies; then no
        // rate is set and the target field stays as it was.
        activity.selectedQuote = activity.findQuote(fromCurrency, toCurrency);

        BigDecimal rate = null;
        if (activity.selectedQuote != null) {
            // Selling the product (source equals product) takes the bid and multiplies; buying it
            // (target equals product) takes the ask and divides.
            if (activity.selectedQuote.product.equals(fromCurrency)) rate = activity.selectedQuote.bid;
            else if (activity.selectedQuote.product.equals(toCurrency)) rate = activity.selectedQuote.ask;
        }

        if (rate != null && activity.selectedQuote != null) {
            // Empty text or a lone dot counts as zero; other text is parsed, and any parse failure
            // also becomes zero.
            BigDecimal fromAmount = from.equals("") || from.equals(".") ? new BigDecimal("0") : (BigDecimal) null;
            if (fromAmount == null) {
                try {
                    fromAmount = new BigDecimal(from);
                } catch (Exception e) {
                    fromAmount = new BigDecimal("0");
                }
            }

            // A zero amount leaves the target untouched on the first pass, while rateInitialized
            // is false, and writes 0 on every later refresh.
            if (fromAmount.compareTo(BigDecimal.ZERO) == 0) {
                if (!activity.rateInitialized) {
                    activity.rateInitialized = true;
                } else {
                    activity.targetAmountView.setText("0");
                }
            } else if (rate.compareTo(BigDecimal.ZERO) == 1) {
                final Receipt receipt = CoinRegistry.getInstance().getCoin(toCurrency);
                // Decimal places come from the target coin's Receipt count when it is positive,
                // otherwise 8.
                int count = receipt != null && receipt.count > 0 ? receipt.count : 8;
                // Example: 0.5 BTC to PHP with bid 3000000 and count 2 gives 1500000.00; 1500000
                // PHP to BTC with ask 3000000 and count 8 gives 0.50000000.
                if (activity.selectedQuote.product.equals(fromCurrency)) {
                    fromAmount = fromAmount.multiply(rate).setScale(count, RoundingMode.HALF_UP);
                } else if (activity.selectedQuote.product.equals(toCurrency)) {
                    fromAmount = fromAmount.divide(rate, count, RoundingMode.HALF_UP);
                }
                // stripTrailingZeros then toPlainString turns 1500000.00 into "1500000" and
                // 0.50000000 into "0.5", with no exponent form.
                activity.targetAmountView.setText(fromAmount.stripTrailingZeros().toPlainString());
            }
        }
    }

    public void onError(Result.ErrorResult error) {
        // Only reads the message; nothing is shown and the activity keeps its previous quotes.
        error.getMessage();
    }
}
