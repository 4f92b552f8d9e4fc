// Stand-in for com.faltenreich.skeletonlayout.SkeletonLayout (not served by Maven Central): a
// FrameLayout that, while the skeleton shows, draws a grey rounded shape over each of its leaf
// views instead of the views themselves.
package com.faltenreich.skeletonlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SkeletonLayout extends FrameLayout implements Skeleton {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean skeleton;

    public SkeletonLayout(Context context) {
        this(context, null);
    }

    public SkeletonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Mask colour and the 8 dp corner radius are fixed here, and no shimmer is animated; the
        // library reads mask colour, corner radius and shimmer settings from attributes and
        // shimmers by default.
        maskPaint.setColor(Color.parseColor("#E0E0E0"));
        setWillNotDraw(false);
    }

    @Override
    public void showSkeleton() {
        skeleton = true;
        invalidate();
    }

    @Override
    public void showOriginal() {
        skeleton = false;
        invalidate();
    }

    @Override
    public boolean isSkeleton() {
        return skeleton;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!skeleton) {
            super.dispatchDraw(canvas);
            return;
        }
        float radius = 8 * getResources().getDisplayMetrics().density;
        drawMasks(canvas, this, 0, 0, radius);
    }

    private void drawMasks(Canvas canvas, ViewGroup group, float left, float top, float radius) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            float x = left + child.getLeft();
            float y = top + child.getTop();
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                drawMasks(canvas, (ViewGroup) child, x, y, radius);
            } else {
                canvas.drawRoundRect(new RectF(x, y, x + child.getWidth(), y + child.getHeight()), radius, radius, maskPaint);
            }
        }
    }
}
