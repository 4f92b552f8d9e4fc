/*
 * Holds a fixed, ordered array of chart interval code strings.
 */
package app.wallet.config.interval;

public class ChartIntervals {

    public static final String[] INTERVALS = new String[]{"1h", "1d", "1w", "1m", "3m", "6m", "1y"};
}
