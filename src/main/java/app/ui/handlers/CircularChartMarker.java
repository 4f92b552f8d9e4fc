/*
 * A chart marker, inflated from circular_chart_marker, whose offset centres it on the highlighted
 * point.
 */
package app.ui.handlers;

import android.content.Context;

import asia.coins.mobile.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.utils.MPPointF;

// Custom marker for circular charts
public class CircularChartMarker extends MarkerView {
    public CircularChartMarker(Context context) {
        super(context, R.layout.circular_chart_marker);
    }

    @Override
    public MPPointF getOffset() {
        // Integer halves are negated, so a 100x40 view gets the offset (-50, -20). An odd size
        // drops its remainder.
        return new MPPointF((float) (-(this.getWidth() / 2)), (float) (-(this.getHeight() / 2)));
    }
}
