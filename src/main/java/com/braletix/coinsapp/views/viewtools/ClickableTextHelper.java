package com.braletix.coinsapp.views.viewtools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Small text and keyboard helpers for the result screens.
 */
public class ClickableTextHelper {

    /**
     * text with every occurrence of part in bold and in the theme's accent colour. A part that
     * does not occur leaves the text plain.
     */
    public static CharSequence highlight(String text, String part, Context context) {
        SpannableString spannable = new SpannableString(text);
        if (part == null || part.isEmpty()) {
            return spannable;
        }
        TypedValue value = new TypedValue();
        boolean hasAccent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        int start = text.indexOf(part);
        while (start >= 0) {
            int end = start + part.length();
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (hasAccent) {
                spannable.setSpan(new ForegroundColorSpan(value.data), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = text.indexOf(part, end);
        }
        return spannable;
    }

    /**
     * Makes the links in the screen's texts (HTML or URL spans) follow taps, once the screen's
     * content is filled in.
     */
    public static void applyLinks(Activity activity) {
        dismissKeyboard(activity);
        applyLinks(activity.findViewById(android.R.id.content));
    }

    private static void applyLinks(View view) {
        if (view instanceof TextView && !(view instanceof EditText)) {
            ((TextView) view).setMovementMethod(LinkMovementMethod.getInstance());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyLinks(group.getChildAt(i));
            }
        }
    }

    /**
     * Takes the focus off the form (so no field keeps its cursor) and hides the keyboard.
     */
    public static void clear(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        dismissKeyboard(activity);
    }

    public static void dismissKeyboard(Activity activity) {
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
