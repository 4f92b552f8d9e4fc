package app.util;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import app.account.CoinRegistry;
import app.account.Receipt;
import wallet.util.WalletUtils;

/**
 * Small helpers to build display text: joined strings, builders started with a prefix, texts
 * set on views.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** A builder that starts with the given text, for callers that append more. */
    public static StringBuilder join(String start) {
        return new StringBuilder(start);
    }

    public static String join(Object first, Object second) {
        return String.valueOf(first) + second;
    }

    /** The three parts one after the other; a builder as first part adds its text so far. */
    public static String join(Object first, Object second, Object third) {
        return String.valueOf(first) + second + third;
    }

    public static StringBuilder startJoin(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder joiner(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder concatBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /** Appends value and suffix to the builder and shows the result as HTML (for the bold tags). */
    public static void appendJoined(StringBuilder builder, String value, String suffix, TextView textView) {
        textView.setText(Html.fromHtml(builder.append(value).append(suffix).toString()));
    }

    public static void setJoinedText(String prefix, String value, TextView textView) {
        textView.setText(prefix + value);
    }

    public static void setPrefixedText(String prefix, String value, TextView textView) {
        textView.setText(prefix + value);
    }

    /** A reference or order number as shown: its first 12 characters. */
    public static String formatReference(String reference) {
        return WalletUtils.truncateTo12(reference);
    }

    /** "account number" gives "Account Number". */
    public static String formatLabel(String label) {
        StringBuilder builder = new StringBuilder(label.length());
        boolean startOfWord = true;
        for (char c : label.toCharArray()) {
            builder.append(startOfWord ? Character.toUpperCase(c) : c);
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * Grouped, with up to the coin's decimal places from the coin list (at least two; two where the list has no
     * count); pesos lead with the peso sign, other currencies follow the amount.
     */
    public static String formatAmount(BigDecimal amount, String currency) {
        String code = currency.toUpperCase(Locale.US);
        Receipt coin = CoinRegistry.getInstance().getCoin(code);
        int places = coin != null && coin.count > 2 ? coin.count : 2;
        DecimalFormat format = new DecimalFormat("#,###,##0.00");
        format.setMaximumFractionDigits(places);
        String formatted = format.format(amount.setScale(places, RoundingMode.HALF_UP));
        return code.equals("PHP") || code.equals("PBTC") ? "\u20b1" + formatted : formatted + " " + currency;
    }

    public static View inflate(ViewGroup contextView, int layoutId, ViewGroup parent, boolean attachToParent) {
        return LayoutInflater.from(contextView.getContext()).inflate(layoutId, parent, attachToParent);
    }

    /** Offset that centers a length of size within available, rounded by the given amount. */
    public static float centerOffset(float available, float size, float fraction, float rounding) {
        return (available - size) * fraction + rounding;
    }
}
