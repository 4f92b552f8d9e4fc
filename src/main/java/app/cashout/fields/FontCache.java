/*
 * Loads typefaces from the app's assets and keeps each one in a static map keyed by asset name, so
 * later requests for the same name reuse the same Typeface.
 */
package app.cashout.fields;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {
    public static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    public static Typeface loadTypeface(String assetName, Context context) {
        Typeface querying = typefaceCache.get(assetName);
        if (querying == null) {
            try {
                querying = Typeface.createFromAsset(context.getAssets(), assetName);
            } catch (Exception e) {
                // A failed load returns null and is not cached, so the next call for that name
                // tries again.
                return null;
            }
            typefaceCache.put(assetName, querying);
        }

        return querying;
    }
}
