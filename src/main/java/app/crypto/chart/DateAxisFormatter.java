/*
 * Turns a chart x value into an axis label, decoding x on one of two time scales chosen by the
 * period. For "1h", x is a millisecond offset added to offsetMillis. For any other period, x is
 * minutes since the epoch. "1h" labels show hour and minute. "1d" labels show only the hour for
 * ticks on the current day, and month/day plus hour otherwise. Other periods show month/day. Every
 * label uses the device's default time zone.
 */
package app.crypto.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateAxisFormatter extends ValueFormatter {

    /**
     * Compared by exact string equality, so only "1h" and "1d" get special formats.
     */
    public String period;
    /**
     * Base time in milliseconds, read only when the period is "1h".
     */
    public long offsetMillis;

    public DateAxisFormatter(String period, long offsetMillis) {
        this.period = period;
        this.offsetMillis = offsetMillis;
    }

    @Override
    public String getFormattedValue(float value) {
        Date date;
        DateFormat dateFormat;

        // hourly values are millis relative to the first quote, all others are minutes since the epoch
        if (this.period.equals("1h")) {
            long val = Float.valueOf(value).longValue();
            date = new Date(offsetMillis + val);
            dateFormat = new SimpleDateFormat("h:mma");
        } else {
            long val = Float.valueOf(value).longValue();
            // For example, x = 60 becomes 3,600,000 ms after the epoch.
            date = new Date(TimeUnit.MINUTES.toMillis(val));
            if (period.equals("1d")) {
                Date dateToCompare = Calendar.getInstance().getTime();
                if (dateToCompare == null) {
                    throw new IllegalArgumentException("The dates must not be null");
                }

                Calendar tickDay = Calendar.getInstance();
                tickDay.setTime(date);
                Calendar today = Calendar.getInstance();
                today.setTime(dateToCompare);
                // A tick counts as today only when era, year and day of year all match the current
                // time in the default calendar. For example, a tick at 9 PM today gives "9PM".
                boolean sameDay = tickDay.get(Calendar.ERA) == today.get(Calendar.ERA) &&
                        tickDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                        tickDay.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);

                if (!sameDay) {
                    dateFormat = new SimpleDateFormat("MM/dd ha");
                } else {
                    dateFormat = new SimpleDateFormat("ha");
                }

            } else {
                dateFormat = new SimpleDateFormat("MM/dd");
            }
        }

        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(date);
    }
}
