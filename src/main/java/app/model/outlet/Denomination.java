/*
 * Currency and amount pair for a fixed-value product, printed as the currency followed by the
 * amount.
 */
package app.model.outlet;

import java.io.Serializable;
import java.math.BigDecimal;

public class Denomination implements Serializable {
    public String currency;
    public BigDecimal amount;

    public Denomination(String currency, BigDecimal amount) {
        this.currency = currency;
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        // stripTrailingZeros then toPlainString turns 100.00 into "100" rather than "1E+2".
        return currency + " " + amount.stripTrailingZeros().toPlainString();
    }
}
