package com.braletix.asia.coinslibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the API writes them: ISO 8601 date-times ("2020-03-04T05:06:07.123456+08:00", "...Z",
 * with or without a fraction or offset, a space instead of "T") and plain dates ("2020-03-04").
 * Times without an offset are read as UTC.
 */
public class DateParser {

    /**
     * Returns null for null or blank text; text in no known form throws IllegalArgumentException.
     */
    public static Date parse(String text) {
        if (text == null || text.trim().isEmpty() || text.trim().equals("null")) {
            return null;
        }
        String local = text.trim().replace(' ', 'T');
        try {
            if (local.length() == 10) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(local);
            }
            String zone = "+0000";
            if (local.endsWith("Z") || local.endsWith("z")) {
                local = local.substring(0, local.length() - 1);
            } else {
                int sign = Math.max(local.lastIndexOf('+'), local.lastIndexOf('-'));
                if (sign > 10) {
                    zone = local.substring(sign).replace(":", "");
                    local = local.substring(0, sign);
                }
            }
            String millis = "000";
            int dot = local.indexOf('.');
            if (dot >= 0) {
                millis = (local.substring(dot + 1) + "000").substring(0, 3);
                local = local.substring(0, dot);
            }
            if (local.length() == 16) {
                local = local + ":00";
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
            format.setLenient(false);
            return format.parse(local + "." + millis + zone);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable date: " + text, e);
        }
    }

    /**
     * Full years from the birth date to today; month is zero-based (January is 0).
     */
    public static int getAge(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        if (today.get(Calendar.MONTH) < month
                || (today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    public static int calculateAge(int year, int month, int day) {
        return getAge(year, month, day);
    }
}
