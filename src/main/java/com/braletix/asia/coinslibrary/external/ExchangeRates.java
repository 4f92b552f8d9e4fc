package com.braletix.asia.coinslibrary.external;

import java.math.BigDecimal;

import app.account.MarketTicker;
import app.account.QuoteService;

/**
 * Foreign-currency rates for the partner cash-in screens, read from the quote server's markets
 * list (the same load as MarketData).
 */
public class ExchangeRates {

    /**
     * Loads the markets list again; false when the load failed.
     */
    public static boolean update() {
        return QuoteService.loadQuotes();
    }

    /**
     * HKD for 1 BTC (the BTC-HKD ask); null before a load or when the market is not listed.
     */
    public static BigDecimal getBtcHkdRate() {
        return getAsk("BTC-HKD");
    }

    public static BigDecimal getBtcTwdRate() {
        return getAsk("BTC-TWD");
    }

    public static BigDecimal getAsk(String symbol) {
        MarketTicker quote = QuoteService.getQuote(symbol);
        return quote != null ? quote.ask : null;
    }
}
