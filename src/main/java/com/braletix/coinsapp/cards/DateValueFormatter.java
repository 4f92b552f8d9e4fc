package com.braletix.coinsapp.cards;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Labels the price history chart's x values, which are epoch milliseconds. The time range is
 * numbered as the card numbers it (0 day, 1 week, 2 month, 4 year): a day shows the hour, a week
 * or a month the day, a year the month. Without a range (the marker) the full date and time show.
 */
public class DateValueFormatter extends ValueFormatter {

    public final String pattern;

    public DateValueFormatter() {
        this.pattern = "MMM d, yyyy h:mma";
    }

    public DateValueFormatter(int timeRange) {
        if (timeRange == 0) {
            this.pattern = "h:mma";
        } else if (timeRange == 4) {
            this.pattern = "MMM yyyy";
        } else {
            this.pattern = "MM/dd";
        }
    }

    @Override
    public String getFormattedValue(float value) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date((long) value));
    }
}
