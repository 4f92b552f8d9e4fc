/*
 * Draws the drawer toggle icon, then a red dot at its top right, optionally labelled with white,
 * bold, centred text. The visible flag and the text are read on each draw, so changes show the
 * next time the drawable is drawn.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

public class BadgeDrawable extends DrawerArrowDrawable {

    public Paint circlePaint;
    public Paint textPaint;

    public boolean visible = true;
    public String text;

    public BadgeDrawable(Context context) {
        super(context);

        circlePaint = new Paint();
        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Text size is 30% of the intrinsic height, read once here; a 24-pixel icon gets 7.2-pixel
        // text, and later bound changes don't rescale it.
        textPaint.setTextSize(getIntrinsicHeight() * 0.3f);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);

        // The arrow icon is always drawn first; visible set to false hides only the badge.
        if(!visible) return;

        Rect bounds = getBounds();
        float width = bounds.width();
        float height = bounds.height();

        // Centre is at 85% of the width and 15% of the height, with a radius of 30% of the width;
        // 100x100 bounds give centre (85, 15) and radius 30.
        canvas.drawCircle(width * 0.85f, height * 0.15f, width * 0.3f, circlePaint);

        if(text==null || text.length()==0) return;

        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // x is already centred by CENTER alignment; adding half the text height to the dot's
        // centre y places the baseline so the glyphs sit roughly centred vertically.
        canvas.drawText(text, width * 0.85f , height * 0.15f + textBounds.height() / 2, textPaint);
    }
}
