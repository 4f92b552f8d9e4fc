/*
 * Keeps market quotes in static state: a map of tickers by symbol, the BTC-PHP ask and bid, and
 * the bids for ETH, BCH, XRP and USDC against PHP. loadQuotes fetches and parses the markets
 * without a token, and updateQuotes applies a list that is already parsed. Both build a new map
 * and swap it in only after the loop, so getQuote sees either the old map or the complete new one.
 * The single price fields change during the loop, and they stay zero until a matching symbol
 * arrives.
 */
package app.account;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.auth.HttpClient;
import wallet.util.WalletUtils;

public class QuoteService {
    /**
     * Null until the first load or update succeeds; getQuote returns null until then.
     */
    public static HashMap<String, MarketTicker> quotesBySymbol;
    public static BigDecimal btcAsk = BigDecimal.ZERO;
    public static BigDecimal btcBid = BigDecimal.ZERO;
    public static BigDecimal ethBid = BigDecimal.ZERO;
    public static BigDecimal bchBid = BigDecimal.ZERO;
    public static BigDecimal xrpBid = BigDecimal.ZERO;
    public static BigDecimal usdcBid = BigDecimal.ZERO;

    public static MarketTicker getQuote(String symbol) {
        if (quotesBySymbol != null)
            return quotesBySymbol.get(symbol);
        else
            return null;
    }

    public static void updateQuotes(List<MarketTicker> quotes) {
        HashMap<String, MarketTicker> quotesBySymbol = new HashMap<>();
        for (MarketTicker quote: quotes) {
            // Every quote must have a non-null symbol, and matching is exact. Only BTC-PHP keeps
            // its ask; for the other four pairs, only the bid is stored.
            if (quote.symbol.equals("BTC-PHP")) {
                btcAsk = quote.ask;
                btcBid = quote.bid;
            }
            if (quote.symbol.equals("ETH-PHP")) {
                BigDecimal ask = quote.ask;
                ethBid = quote.bid;
            }
            if (quote.symbol.equals("USDC-PHP")) {
                BigDecimal ask = quote.ask;
                usdcBid = quote.bid;
            }
            if (quote.symbol.equals("BCH-PHP")) {
                BigDecimal ask = quote.ask;
                bchBid = quote.bid;
            }
            if (quote.symbol.equals("XRP-PHP")) {
                BigDecimal ask = quote.ask;
                xrpBid = quote.bid;
            }
            // If a symbol repeats in the list, the later ticker replaces the earlier one.
            quotesBySymbol.put(quote.symbol, quote);
        }
        QuoteService.quotesBySymbol = quotesBySymbol;
    }

    public static boolean loadQuotes() {
        try {
            HashMap<String, MarketTicker> quotesBySymbol = new HashMap<>();
            // Requests one page of at most 100 markets, with no session token.
            String response = HttpClient.getText("https://quote.exchange.example/v1/markets?per_page=100", null);
            JSONObject data = new JSONObject(response);
            JSONArray markets = data.getJSONArray("markets");
            for (int i=0; i<markets.length(); i++) {
                JSONObject marketData = markets.getJSONObject(i);
                MarketTicker marketQuote = new MarketTicker();
                marketQuote.symbol = marketData.getString("symbol");
                marketQuote.currency = marketData.getString("currency");
                marketQuote.product = marketData.getString("product");
                // Prices are parsed from text into BigDecimal. A bad or missing value throws, so
                // the method returns false and keeps the old map, but price fields already set
                // earlier in this loop keep their new values.
                marketQuote.ask = new BigDecimal(marketData.getString("ask"));
                marketQuote.bid = new BigDecimal(marketData.getString("bid"));
                if (marketQuote.symbol.equals("BTC-PHP")) {
                    btcAsk = marketQuote.ask;
                    btcBid = marketQuote.bid;
                }
                if (marketQuote.symbol.equals("ETH-PHP"))
                    ethBid = marketQuote.bid;
                if (marketQuote.symbol.equals("BCH-PHP"))
                    bchBid = marketQuote.bid;
                if (marketQuote.symbol.equals("XRP-PHP"))
                    xrpBid = marketQuote.bid;
                if (marketQuote.symbol.equals("USDC-PHP"))
                    usdcBid = marketQuote.bid;
                quotesBySymbol.put(marketQuote.symbol, marketQuote);
            }
            QuoteService.quotesBySymbol = quotesBySymbol;
            return true;
        }
        catch (Exception error) {
            // Reports a label naming this load, then the exception itself.
            WalletUtils.reportMessage("Quotes: loadMarketQuotes");
            WalletUtils.reportException(error);
            return false;
        }
    }

}
