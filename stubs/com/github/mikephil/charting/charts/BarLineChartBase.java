// Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart, served by JitPack only): called members only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * Lays the data out over the x and y value ranges (the y range with 10% space above and below),
 * draws the x axis labels, the data, the selection and the marker, and selects the entry nearest
 * to a touch.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    /**
     * Pinch zoom, auto scale, grid background and border flags are only stored, and the drag and
     * scale flags do no zooming or panning; the library zooms, pans, rescales the y range and
     * draws grid and borders by them.
     */
    protected boolean mPinchZoomEnabled = false;
    protected boolean mAutoScaleMinMaxEnabled = false;
    protected boolean mHighlightPerDragEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    protected boolean mDrawGridBackground = false;
    protected boolean mDrawBorders = false;
    protected float mMinOffset = 15.f;
    private boolean mCustomViewPortEnabled = false;
    private float mViewPortLeft, mViewPortTop, mViewPortRight, mViewPortBottom;
    /**
     * Both y axes are created but are never drawn or read for the range; the library draws them
     * and takes each side's range from that axis's settings.
     */
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Paint mAxisLabelPaint;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    protected boolean drawsXAxisLabels() {
        return mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
    }

    protected void calculateOffsets() {
        float left = getExtraLeftOffset(), top = getExtraTopOffset(), right = getExtraRightOffset(), bottom = getExtraBottomOffset();
        if (drawsXAxisLabels()) {
            mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
            float labelHeight = mAxisLabelPaint.getFontSpacing() + Utils.convertDpToPixel(5f);
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom += labelHeight;
            }
            if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
                top += labelHeight;
            }
        }
        float minOffset = Utils.convertDpToPixel(mMinOffset);
        if (mCustomViewPortEnabled) {
            mViewPortHandler.restrainViewPort(mViewPortLeft, mViewPortTop, mViewPortRight, mViewPortBottom);
        } else {
            mViewPortHandler.restrainViewPort(Math.max(minOffset, left), Math.max(minOffset, top),
                    Math.max(minOffset, right), Math.max(minOffset, bottom));
        }
        float yMin = mData.getYMin(), yMax = mData.getYMax();
        if (yMax == yMin) {
            yMax += 1f;
            yMin -= 1f;
        }
        float space = (yMax - yMin) * 0.1f;
        mLeftAxisTransformer.prepareMatrixValuePx(mData.getXMin(), mData.getXMax() - mData.getXMin(),
                (yMax + space) - (yMin - space), yMin - space);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            return;
        }
        calculateOffsets();
        if (drawsXAxisLabels()) {
            drawXAxisLabels(canvas);
        }
        // Only x labels, data, selection and marker are drawn; unlike the library, no y axis
        // labels, grid lines, limit lines, legend or description appear.
        mRenderer.drawData(canvas);
        if (mIndicesToHighlight != null && mIndicesToHighlight.length > 0) {
            mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
            drawMarkers(canvas);
        }
    }

    /** Label count labels spread evenly from the first to the last x value. */
    protected void drawXAxisLabels(Canvas canvas) {
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        int count = mXAxis.getLabelCount();
        float xMin = mData.getXMin(), xMax = mData.getXMax();
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE
                ? mViewPortHandler.contentTop() - Utils.convertDpToPixel(5f)
                : mViewPortHandler.contentBottom() + Utils.convertDpToPixel(5f) - mAxisLabelPaint.ascent();
        for (int i = 0; i < count; i++) {
            float value = count == 1 || xMax == xMin ? xMin : xMin + (xMax - xMin) * i / (count - 1);
            float[] pts = new float[] {value, 0f};
            mLeftAxisTransformer.pointValuesToPixel(pts);
            String label = mXAxis.getValueFormatter().getAxisLabel(value, mXAxis);
            float half = mAxisLabelPaint.measureText(label) / 2f;
            float x = Math.max(half, Math.min(getWidth() - half, pts[0]));
            canvas.drawText(label, x, y, mAxisLabelPaint);
        }
    }

    protected float mTouchStartX;
    protected ChartTouchListener.ChartGesture mLastGesture = ChartTouchListener.ChartGesture.NONE;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || isEmpty()) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mDragEnabled && parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // Every touch down selects the nearest entry, whatever the per-tap highlight flag
                // says.
                highlightNearest(event.getX());
                mTouchStartX = event.getX();
                mLastGesture = ChartTouchListener.ChartGesture.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mTouchStartX) > Utils.convertDpToPixel(8f)) {
                    mLastGesture = ChartTouchListener.ChartGesture.DRAG;
                }
                if (mHighlightPerDragEnabled) {
                    highlightNearest(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                // A touch that never moved past the slop counts as a single tap.
                if (mLastGesture == ChartTouchListener.ChartGesture.NONE) {
                    mLastGesture = ChartTouchListener.ChartGesture.SINGLE_TAP;
                }
                if (mGestureListener != null) {
                    // Only the end of a gesture reaches the listener; the library also reports its
                    // start, single and double taps, long press, fling, scale and translate.
                    mGestureListener.onChartGestureEnd(event, mLastGesture);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Selects the entry whose x value lies closest to the pixel position px. */
    protected void highlightNearest(float px) {
        calculateOffsets();
        float x = mLeftAxisTransformer.pixelToValueX(px);
        Highlight closest = null;
        float distance = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(s);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                // Nearness is judged on x alone, so of equally near entries the first found wins;
                // the library first finds the closest x in each set and then picks by pixel
                // distance in y.
                if (Math.abs(e.getX() - x) < distance) {
                    distance = Math.abs(e.getX() - x);
                    closest = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        if (closest != null) {
            highlightValue(closest, true);
        }
    }

    public Transformer getTransformer() {
        return mLeftAxisTransformer;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.mScaleXEnabled = enabled;
        this.mScaleYEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /** The smallest offset in dp around the content. */
    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }

    /** Fixed offsets in pixels around the content, in place of the computed ones. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPortEnabled = true;
        mViewPortLeft = left;
        mViewPortTop = top;
        mViewPortRight = right;
        mViewPortBottom = bottom;
        invalidate();
    }
}
