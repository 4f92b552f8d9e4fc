package app.pricing;

import java.math.BigDecimal;

/**
 * One activity limit row from /v3/user-activity-limits (ActivityLimitsTask), or the remaining
 * amount from an "amount" error's meta (WalletUtils.findAmountError).
 * id is the activity (fiat_deposit, fiat_withdrawal, ...), label the level name, description the
 * period (daily, monthly, annual), price the limit (null when unlimited), discount the amount used.
 */
public class PriceInfo {
    public String id;
    public String label;
    public boolean enabled;
    public boolean required;
    public String currency;
    public String description;
    public BigDecimal price;
    public BigDecimal discount;
    public BigDecimal fixedTotal;

    /**
     * The amount still available: the remaining amount an error gave, else the limit less what was
     * used. Null when there is neither (an unlimited row).
     */
    public BigDecimal getTotal() {
        if (fixedTotal != null) {
            return fixedTotal;
        }
        if (price == null) {
            return null;
        }
        return discount == null ? price : price.subtract(discount);
    }
}
