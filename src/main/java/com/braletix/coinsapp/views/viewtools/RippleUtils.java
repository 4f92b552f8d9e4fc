package com.braletix.coinsapp.views.viewtools;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

/**
 * Gives a view a touch ripple of the given color over what it already shows.
 */
public final class RippleUtils {

    private RippleUtils() {
    }

    /** The ripple is drawn over the view's current background, limited to the view's bounds. */
    public static void applyRipple(View view, int color) {
        Drawable background = view.getBackground();
        Drawable mask = background != null ? null : new ColorDrawable(Color.WHITE);
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(color), background, mask));
        view.setClickable(true);
    }

    public static void setRipple(View view, int color) {
        applyRipple(view, color);
    }

    public static void setRippleColor(View view, int color) {
        applyRipple(view, color);
    }

    public static void apply(View view, int color) {
        applyRipple(view, color);
    }
}
