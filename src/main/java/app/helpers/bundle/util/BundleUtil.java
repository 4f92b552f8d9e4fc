/*
 * Builds Bundles of string values; twoStringBundle reuses stringBundle and then adds its second
 * pair.
 */
package app.helpers.bundle.util;

import android.os.Bundle;

/**
 * Small Bundles of string values, e.g. for analytics event parameters.
 */
public class BundleUtil {

    public static Bundle stringBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static Bundle twoStringBundle(String key1, String value1, String key2, String value2) {
        Bundle bundle = stringBundle(key1, value1);
        // When key2 equals key1, this put replaces the first value, so the Bundle holds one entry.
        bundle.putString(key2, value2);
        return bundle;
    }
}
