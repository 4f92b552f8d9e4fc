/*
 * Applies a typeface loaded from the app's assets "fonts" folder to spanned text, setting it for
 * both measuring and drawing so laid-out widths match the rendered glyphs.
 */
package app.ui.handlers;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.collection.LruCache;

public class FontSpan extends MetricAffectingSpan {
    public Typeface typeface;
    /**
     * Shared by every span and keyed by file name, it holds at most 12 typefaces and evicts the
     * least recently used, so repeated spans skip reloading the asset.
     */
    public static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

    public FontSpan(Context context, String fontFileName) {
        typeface = typefaceCache.get(fontFileName);

        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", fontFileName));
            typefaceCache.put(fontFileName, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
