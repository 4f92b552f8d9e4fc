/*
 * Draws a line chart's highlight as a crosshair at the touched point. The paint is restyled from
 * the data set on every call. A vertical line then runs from the point to the bottom of the
 * content area, and, if the data set allows it, a horizontal line spans the content width at the
 * same y. Both segments are built in one reused Path.
 */
package app.crypto.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CrosshairRenderer extends LineChartRenderer {

    /**
     * Shared by both branches and by every call. Each branch resets it before building its
     * segment.
     */
    public Path path = new Path();

    public CrosshairRenderer(LineDataProvider chart, ChartAnimator chartAnimator,
                             ViewPortHandler viewPortHandler) {
        super(chart, chartAnimator, viewPortHandler);
    }

    /**
     * Draw the crosshair by highlighting line
     */
    @Override
    public void drawHighlightLines(Canvas c, float x, float y, com.github.mikephil.charting.interfaces.datasets.ILineScatterCandleRadarDataSet crosshairObject) {
        // apply the data set's highlight color, width and path effect to the paint
        mHighlightPaint.setColor(crosshairObject.getHighLightColor());
        mHighlightPaint.setStrokeWidth(crosshairObject.getHighlightLineWidth());
        mHighlightPaint.setPathEffect(crosshairObject.getDashPathEffectHighlight());

        // draw vertical, from the point down to the bottom of the content
        if (crosshairObject.isVerticalHighlightIndicatorEnabled()) {
            // Without this reset the path would still hold the previous segment, which would be
            // drawn again with the new one.
            path.reset();
            path.moveTo(x, y + mViewPortHandler.contentTop() - mViewPortHandler.contentTop());
            path.lineTo(x, mViewPortHandler.contentBottom());
            c.drawPath(path, mHighlightPaint);
        }

        // draw horizontal
        if (crosshairObject.isHorizontalHighlightIndicatorEnabled()) {
            path.reset();
            // Runs from the content's left edge to its right edge at the touched y. Data sets with
            // the horizontal indicator turned off skip this branch.
            path.moveTo(mViewPortHandler.contentLeft(), y);
            path.lineTo(mViewPortHandler.contentRight(), y);
            c.drawPath(path, mHighlightPaint);
        }
    }
}
