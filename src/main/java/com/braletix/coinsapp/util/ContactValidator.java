package com.braletix.coinsapp.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.config.AppUtils;

/**
 * Checks and formats what the older screens show about a contact, an order or an agent: e-mail and
 * phone checks, labels, durations and dates. Members that AppUtils already holds hand on to it.
 */
public final class ContactValidator {

    private ContactValidator() {
    }

    public static boolean isValidEmail(String email) {
        return AppUtils.isValidEmail(email);
    }

    public static boolean isEmail(String text) {
        return AppUtils.isValidEmail(text);
    }

    /** A Philippine mobile number, with spaces and dashes allowed. */
    public static boolean isValidPhoneNumber(String phone) {
        return AppUtils.isValidPhone(phone);
    }

    public static boolean isPhone(String text) {
        return AppUtils.isValidPhone(text);
    }

    /** Digits only, such as a mobile number typed as "09171234567". */
    public static boolean isValidNumber(String text) {
        return AppUtils.isPhoneDigits(text);
    }

    /** "pending payment" gives "Pending Payment". */
    public static String formatLabel(String label) {
        return AppUtils.formatLabel(label);
    }

    /** First letter upper case. */
    public static String capitalize(String text) {
        return AppUtils.formatDisplayText(text);
    }

    /** A status message from the server, first letter upper case and trimmed. */
    public static String format(String message) {
        return TextUtils.isEmpty(message) ? message : AppUtils.formatDisplayText(message.trim());
    }

    /** The largest whole unit of a duration in milliseconds, e.g. "2 hours". */
    public static String formatDuration(long millis) {
        return AppUtils.formatDuration(millis);
    }

    /** An agent's average response time, given in seconds, e.g. "5 minutes". */
    public static String formatResponseTime(long seconds) {
        return AppUtils.formatDuration(seconds * 1000L);
    }

    /** "individual" gives "Individual Account", "business" gives "Business Account". */
    public static String formatAccountType(Context context, String walletType) {
        return TextUtils.isEmpty(walletType) ? "" : AppUtils.formatLabel(walletType.replace('_', ' ')) + " Account";
    }

    /** "Today", "Tomorrow", or the weekday name for a later day. */
    public static String formatRelativeDay(Context context, Date date) {
        if (DateUtils.isToday(date.getTime())) {
            return "Today";
        }
        if (DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS)) {
            return "Tomorrow";
        }
        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    public static String formatDate(Context context, Date date) {
        return AppUtils.formatDate(context, date);
    }

    public static Map<String, List<String>> parseQuery(String uri) {
        return AppUtils.parseQuery(uri);
    }
}
