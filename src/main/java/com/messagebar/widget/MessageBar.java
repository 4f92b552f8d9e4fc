package com.messagebar.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message shown in a colored bar over the top (or bottom) of an activity's content, which
 * goes away by itself after its duration. The style gives the color and the default duration.
 */
public class MessageBar {

    public static final int LENGTH_SHORT = 3000;
    public static final int LENGTH_LONG = 5000;
    public static final int DURATION = LENGTH_SHORT;
    public static final int DEFAULT_DURATION = LENGTH_SHORT;

    /** Duration in milliseconds and background color of a bar. */
    public static class Style {
        final int duration;
        final int colorRes;
        final int color;

        /** colorRes is a color resource id. */
        public Style(int duration, int colorRes) {
            this(duration, colorRes, 0);
        }

        Style(int duration, int colorRes, int color) {
            this.duration = duration;
            this.colorRes = colorRes;
            this.color = color;
        }
    }

    public static final Style ALERT = new Style(LENGTH_LONG, 0, 0xFFE53935);
    public static final Style CONFIRM = new Style(LENGTH_SHORT, 0, 0xFF43A047);
    public static final Style INFO = new Style(LENGTH_SHORT, 0, 0xFF1E88E5);
    public static final Style WARNING = new Style(LENGTH_LONG, 0, 0xFFFB8C00);

    public static final Style STYLE_ALERT = ALERT;
    public static final Style STYLE_ERROR = ALERT;
    public static final Style ERROR = ALERT;
    public static final Style ERROR_STYLE = ALERT;
    public static final Style TYPE_ERROR = ALERT;
    public static final Style errorStyle = ALERT;
    public static final Style SUCCESS = CONFIRM;
    public static final Style STYLE_SUCCESS = CONFIRM;
    public static final Style TYPE_SUCCESS = CONFIRM;
    public static final Style successStyle = CONFIRM;
    public static final Style STYLE_INFO = INFO;
    public static final Style STYLE_NOTICE = INFO;
    public static final Style STYLE_DEFAULT = INFO;
    public static final Style DEFAULT_STYLE = INFO;
    public static final Style STYLE_WARNING = WARNING;

    /** The text of a bar made without one (a hint shown when a slider is tapped instead of slid). */
    public static final String DEFAULT_TEXT = "Slide to continue";

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private CharSequence text;
    private Style style;
    /** How long the bar stays, in milliseconds. */
    public int duration;
    private int gravity = Gravity.TOP;
    private int topOffset;
    private TextView view;

    private MessageBar(Activity activity, CharSequence text, Style style) {
        this.activity = activity;
        this.text = text;
        this.style = style;
        this.duration = style.duration;
    }

    public static MessageBar make(Activity activity, CharSequence text, Style style) {
        return new MessageBar(activity, text, style);
    }

    public static MessageBar make(Activity activity, int textRes, Style style) {
        return new MessageBar(activity, activity.getText(textRes), style);
    }

    /** An informational bar that stays for the given milliseconds. */
    public static MessageBar make(Activity activity, CharSequence text, int duration) {
        MessageBar bar = new MessageBar(activity, text, INFO);
        bar.duration = duration;
        return bar;
    }

    public static MessageBar makeText(Activity activity, CharSequence text, Style style) {
        return make(activity, text, style);
    }

    public static MessageBar makeDefault(Activity activity, Style style) {
        return make(activity, DEFAULT_TEXT, style);
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (view != null) {
            view.setText(text);
        }
    }

    /** Whether the bar is on screen (shown and not yet gone). */
    public boolean isShowing() {
        return view != null && view.getParent() != null;
    }

    /** Gravity.TOP (the default) or Gravity.BOTTOM. */
    public MessageBar setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Distance in dp from the top of the content. */
    public MessageBar setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        return this;
    }

    /** Keeps the bar for the long duration. */
    public MessageBar setDuration() {
        this.duration = LENGTH_LONG;
        return this;
    }

    public MessageBar setErrorStyle() {
        this.style = ALERT;
        return this;
    }

    /** Builds the bar's view (show does it too when it wasn't done). */
    public MessageBar prepare() {
        if (view == null) {
            view = new TextView(activity);
            int padding = dp(12);
            view.setPadding(padding, padding, padding, padding);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
        }
        view.setText(text);
        view.setBackgroundColor(style.colorRes != 0 ? activity.getResources().getColor(style.colorRes) : style.color);
        return this;
    }

    public void show() {
        prepare();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        if (gravity == Gravity.TOP) {
            params.topMargin = dp(topOffset);
        }
        content.addView(view, params);
        final TextView shown = view;
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shown.getParent() != null) {
                    ((ViewGroup) shown.getParent()).removeView(shown);
                }
            }
        }, duration);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
