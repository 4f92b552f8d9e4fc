package app.balance;

import java.math.BigDecimal;

/**
 * Represents a monetary value.
 *
 */
public class Money
{
    /**
     * Currency.
     */
    public String currency;

    /**
     * Amount.
     */
    public BigDecimal amount;

    /**
     * Exchange rate.
     */
    public BigDecimal rate;
}
