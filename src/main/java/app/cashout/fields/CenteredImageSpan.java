/*
 * An ImageSpan that holds its drawable through a weak reference and reports the paint's own font
 * metrics, so the image does not change line height. For one verticalAlign value it draws the
 * image centered between the line's top and bottom; every other value uses ImageSpan's drawing.
 */
package app.cashout.fields;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {

    public int verticalAlign;
    public WeakReference<Drawable> cachedDrawable;

    public CenteredImageSpan(Context context, int drawableRes, int verticalAlign) {
        super(context, drawableRes);
        this.verticalAlign = verticalAlign;
    }

    /**
     * Reloads through getDrawable when no reference exists yet or the garbage collector has
     * cleared it, then caches the new drawable weakly.
     */
    public final Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = cachedDrawable;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<>(d);
        }

        return d;
    }

    /**
     * The span width is the right edge of the drawable's bounds. When fm is given, the paint's
     * ascent, descent, top and bottom are copied into it, so the line keeps the text's height.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;
            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        // -12 requests centering the drawable between top and bottom
        if (verticalAlign == -12) {
            Drawable b = getCachedDrawable();
            canvas.save();

            // Integer division centers the image vertically. For example, top 0, bottom 40 and an
            // intrinsic height of 20 give 20 - 10 = 10.
            int transY = (bottom + top) / 2 - b.getIntrinsicHeight() / 2;

            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }
}
