/*
 * Draws a text view turned a quarter turn. Measuring swaps width and height. Drawing rotates the
 * canvas clockwise so the text reads top-down, or counter-clockwise so it reads bottom-up when the
 * vertical gravity is bottom.
 */
package com.braletix.coinsapp.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {

    public final boolean topDown;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int gravity = this.getGravity();
        // Bottom vertical gravity is replaced by top with the horizontal bits kept, and topDown
        // set to false records the bottom-up direction instead.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            this.setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else
            topDown = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        final TextPaint textPaint = this.getPaint();
        textPaint.setColor(this.getCurrentTextColor());
        textPaint.drawableState = this.getDrawableState();
        canvas.save();
        if (topDown) {
            // Moving to the right edge and rotating 90 degrees makes x run down the view. The
            // other branch moves to the bottom edge and rotates -90 so that x runs up.
            canvas.translate(this.getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, this.getHeight());
            canvas.rotate(-90);
        }
        canvas.translate(this.getCompoundPaddingLeft(), this.getExtendedPaddingTop());
        this.getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is measured with the specs swapped, then the result is swapped back, so text
        // that needs 200 by 40 pixels lying flat reports 40 by 200.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

}
