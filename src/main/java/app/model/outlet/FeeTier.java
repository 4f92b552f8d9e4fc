/*
 * One fee band: calculateFee treats both bounds as inclusive and multiplies the amount by
 * feePercent directly, so 0.015 means 1.5 percent.
 */
package app.model.outlet;

import java.math.BigDecimal;

public class FeeTier {
    public BigDecimal from;
    public BigDecimal until;
    public BigDecimal feeAmount;
    public BigDecimal feePercent;

    public FeeTier(BigDecimal from, BigDecimal until, BigDecimal feeAmount, BigDecimal feePercent) {
        this.from = from;
        this.until = until;
        this.feeAmount = feeAmount;
        this.feePercent = feePercent;
    }
}
