package com.braletix.asia.coinslibrary;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.account.MarketTicker;
import app.account.QuoteService;

/**
 * Market rates for the older screens, read from the quotes QuoteService loads (the markets list
 * of the quote server), plus the rate of the last buy quote. Each load method below fetches the
 * whole markets list again and returns whether it succeeded.
 */
public class MarketData {

    /**
     * PHP per BTC of the last buy quote; zero until a quote is fetched.
     */
    public static BigDecimal rate = BigDecimal.ZERO;

    public static boolean update() {
        return QuoteService.loadQuotes();
    }

    public static boolean loadRates() {
        return update();
    }

    public static boolean refreshRates() {
        return update();
    }

    public static boolean fetchMarketData() {
        return update();
    }

    public static boolean fetchEthPrices() {
        return update();
    }

    public static void setRate(BigDecimal quoteRate) {
        rate = quoteRate;
    }

    public static BigDecimal getRate() {
        return rate;
    }

    public static BigDecimal getQuoteRate() {
        return rate;
    }

    /**
     * Null when the market was not in the last load.
     */
    public static MarketTicker getTicker(String symbol) {
        return QuoteService.getQuote(symbol);
    }

    /**
     * What 1 BTC sells for in PHP (the BTC-PHP bid).
     */
    public static BigDecimal getBtcPhpRate() {
        return QuoteService.btcBid;
    }

    public static BigDecimal getBtcRate() {
        return QuoteService.btcBid;
    }

    public static BigDecimal getBtcWalletRate() {
        return QuoteService.btcBid;
    }

    public static BigDecimal getPhpRate() {
        return QuoteService.btcBid;
    }

    public static BigDecimal getSellPrice() {
        return QuoteService.btcBid;
    }

    /**
     * What 1 BTC costs in PHP (the BTC-PHP ask), the rate for paying from the peso wallet.
     */
    public static BigDecimal getBuyPrice() {
        return QuoteService.btcAsk;
    }

    public static BigDecimal getPbtcRate() {
        return QuoteService.btcAsk;
    }

    public static BigDecimal getPhpWalletRate() {
        return QuoteService.btcAsk;
    }

    /**
     * ETH-PHP ask, zero before the first load.
     */
    public static BigDecimal getBuyRate() {
        MarketTicker quote = QuoteService.getQuote("ETH-PHP");
        return quote != null ? quote.ask : BigDecimal.ZERO;
    }

    /**
     * ETH-PHP bid, zero before the first load.
     */
    public static BigDecimal getSellRate() {
        MarketTicker quote = QuoteService.getQuote("ETH-PHP");
        return quote != null ? quote.bid : BigDecimal.ZERO;
    }

    /**
     * One row per loaded market, sorted by symbol: symbol, buy (ask) and sell (bid) price.
     */
    public static String[][] getPrices() {
        List<String> symbols = new ArrayList<>();
        if (QuoteService.quotesBySymbol != null) {
            symbols.addAll(QuoteService.quotesBySymbol.keySet());
        }
        Collections.sort(symbols);
        String[][] prices = new String[symbols.size()][];
        for (int i = 0; i < symbols.size(); i++) {
            MarketTicker quote = QuoteService.getQuote(symbols.get(i));
            prices[i] = new String[]{quote.symbol, quote.ask.toPlainString(), quote.bid.toPlainString()};
        }
        return prices;
    }
}
