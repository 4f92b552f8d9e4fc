/*
 * Holds a minimum, a maximum and an increment as BigDecimal values, each in a public field with a
 * getter and setter. Nothing here checks how the three relate to each other.
 */
package com.braletix.coinsapp.core.outlet.data.network;

import app.outlet.network.OutletDataSource;

import java.math.BigDecimal;

public class AmountLimit extends OutletDataSource {
    /**
     * BigDecimal keeps decimal amounts exact, so 0.1 stays 0.1 instead of becoming a binary
     * approximation.
     */
    public BigDecimal minimum;
    public BigDecimal maximum;
    public BigDecimal increment;

    // Getter
    public BigDecimal getIncrement() {
        return this.increment;
    }

    public BigDecimal getMaximum() {
        return this.maximum;
    }

    public BigDecimal getMinimum() {
        return this.minimum;
    }

    // Setter
    public void setIncrement(BigDecimal increment) {
        this.increment = increment;
    }

    public void setMaximum(BigDecimal maximum) {
        this.maximum = maximum;
    }

    public void setMinimum(BigDecimal minimum) {
        this.minimum = minimum;
    }
}
