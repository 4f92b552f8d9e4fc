package app.balance;

import java.math.BigDecimal;

/**
 * Represents a money amount.
 *
 */
public class Amount
{
    /**
     * Total amount.
     */
    public BigDecimal total;

    /**
     * Total fees.
     */
    public BigDecimal fee;

    /**
     * Currency code.
     */
    public String currency;
}
