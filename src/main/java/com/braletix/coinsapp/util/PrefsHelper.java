package com.braletix.coinsapp.util;

import android.content.SharedPreferences;

/**
 * Doubles in SharedPreferences, which has no double type: stored as the raw long bits, so no
 * precision is lost. A missing key reads as 0.
 */
public class PrefsHelper {

    public static SharedPreferences.Editor putDouble(SharedPreferences.Editor editor, String key, double value) {
        return editor.putLong(key, Double.doubleToRawLongBits(value));
    }

    public static double getDouble(SharedPreferences prefs, String key) {
        return getDouble(prefs, key, 0);
    }

    public static double getDouble(SharedPreferences prefs, String key, double defaultValue) {
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }
}
