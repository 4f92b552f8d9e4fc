/*
 * Captures an outlet's minimum, maximum and increment as AmountLimits when constructed, next to
 * the set of outcomes an amount check can report.
 */
package app.cashout.sources;

import app.model.outlet.Outlet;

import java.math.BigDecimal;

public class AmountValidator {

    /**
     * As a non-static inner class, each instance belongs to an AmountValidator. minimum and
     * increment stay null if the outlet left them unset.
     */
    public class AmountLimits {
        public ValidationResult result;
        public final BigDecimal minimum;
        public final BigDecimal maximum;
        public final BigDecimal increment;

        public AmountLimits(BigDecimal minimum, BigDecimal maximum, BigDecimal increment) {
            this.minimum = minimum;
            this.maximum = maximum;
            this.increment = increment;
        }

        /**
         * Returns 1 when no maximum was given, so callers always receive a non-null bound.
         */
        public BigDecimal getMaxAmount(){
            return (maximum == null) ? BigDecimal.ONE : maximum;
        }
    }

    public enum ValidationResult {
        VALID, NO_AMOUNT_SELECTED, AMOUNT_LESS_THAN_MINIMUM, AMOUNT_GREATER_THAN_MAXIMUM, AMOUNT_NOT_IN_ACCEPTED_INCREMENTS
    }
    public AmountLimits limits;

    public AmountValidator(Outlet outlet) {
        limits = new AmountLimits(outlet.minimumAmount, outlet.maximumAmount, outlet.increment);
    }
}
