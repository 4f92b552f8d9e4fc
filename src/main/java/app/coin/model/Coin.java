/*
 * Holds one cryptocurrency's display data (ticker, name, drawable icon) together with mutable
 * market state (price, change, quote series, alert), and is Serializable so it can be passed
 * whole. Two factories map a fixed set of five tickers to icons and return null for any other
 * ticker. Callers fill price, change, quotes and alert after construction, and the alert field
 * decides whether the coin counts as having an active alert.
 */
package app.coin.model;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.crypto.network.dto.CryptoSymbolAlert;
import com.braletix.coinsapp.services.crypto.network.dto.Quote;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class Coin implements Serializable {

    public String symbol;

    public String name;

    public int iconResId;

    public BigDecimal price;

    public BigDecimal change;

    public List<Quote> quotes;

    public CryptoSymbolAlert alert;

    /**
     * Price and change start at zero, the alert starts null, and quotes stay null until a caller
     * assigns them.
     */
    public Coin(String symbol, String name, int iconResId) {
        this.symbol = symbol;
        this.name = name;
        this.iconResId = iconResId;
        this.price = BigDecimal.ZERO;
        this.change = BigDecimal.ZERO;
        this.alert = null;
    }


    /**
     * Unknown tickers return null, so callers must check the result; a null ticker throws
     * NullPointerException because a String switch hashes its value.
     */
    public static Coin forSymbol(String symbol) {
        switch (symbol) {
            case "BTC":
                return new Coin(symbol, "Bitcoin", R.drawable.ic_crypto_btc);
            case "ETH":
                return new Coin(symbol, "Ethereum", R.drawable.ic_crypto_eth);
            case "BCH":
                return new Coin(symbol, "Bitcoin Cash", R.drawable.ic_crypto_bch);
            case "XRP":
                return new Coin(symbol, "XRP", R.drawable.ic_crypto_xrp);
            case "USDC":
                return new Coin(symbol, "USD Coin", R.drawable.ic_crypto_usdc);
        }
        return null;
    }

    /**
     * True only when an alert exists and reports at least one enabled alert; an alert with zero
     * enabled counts as inactive.
     */
    public boolean hasActiveAlert() {
        return this.alert != null && this.alert.getEnabledAlerts() > 0;
    }

    /**
     * Uses the same ticker-to-icon table as forSymbol but keeps the caller's name, for example a
     * server-supplied label.
     */
    public static Coin forSymbolAndName(String symbol, String name) {
        switch (symbol) {
            case "BTC":
                return new Coin(symbol, name, R.drawable.ic_crypto_btc);
            case "ETH":
                return new Coin(symbol, name, R.drawable.ic_crypto_eth);
            case "BCH":
                return new Coin(symbol, name, R.drawable.ic_crypto_bch);
            case "XRP":
                return new Coin(symbol, name, R.drawable.ic_crypto_xrp);
            case "USDC":
                return new Coin(symbol, name, R.drawable.ic_crypto_usdc);
        }
        return null;
    }

    /**
     * "PHP" is sent to the API as "PBTC"; every other ticker is passed through unchanged.
     */
    public String getApiSymbol() {
        if (symbol.equals("PHP")) {
            return "PBTC";
        }
        return symbol;
    }
}
