package app.util;

import android.widget.TextView;

/**
 * Joins display texts.
 */
public final class TextJoiner {

    private TextJoiner() {
    }

    /** A builder that starts with the given text, for callers that append more. */
    public static StringBuilder concat(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static void concatInto(String prefix, String value, TextView textView) {
        textView.setText(prefix + value);
    }
}
