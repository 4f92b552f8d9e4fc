package app.pricing;

/**
 * One verification level of the limits table for a period (ActivityLimitsTask groups the limit rows
 * by period). id is the level name, currency the period, note the limits' currency; subtotal holds
 * the cash-in (fiat_deposit) limit and total the cash-out (fiat_withdrawal) limit.
 */
public class Invoice {
    public String id;
    public String currency;
    public String note;
    public PriceInfo subtotal;
    public PriceInfo total;
}
