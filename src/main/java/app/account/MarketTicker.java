/*
 * Holds one market's symbol, currency, product, ask and bid; toString shows the symbol.
 */
package app.account;

import java.math.BigDecimal;

public class MarketTicker {
    public String symbol;
    public String currency;
    public String product;
    public BigDecimal ask;
    public BigDecimal bid;

    @Override
    public String toString() {
        return symbol;
    }
}
