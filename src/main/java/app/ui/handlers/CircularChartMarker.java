package app.ui.handlers;

import android.content.Context;

import asia.coins.mobile.R;

import f.k.c.a.d.h_2;
import f.k.c.a.l.d_2;

// Custom marker for circular charts
public class CircularChartMarker extends h_2 {
    public CircularChartMarker(Context context) {
        super(context, R.layout.circular_chart_marker);
    }

    @Override
    public d_2 getOffset() {
        // The offset is minus half the view size, e.g. a 40×20 view gives (-20, -10). Integer
        // division runs first, so a width of 41 also gives -20.
        return new d_2((float) (-(this.getWidth() / 2)), (float) (-(this.getHeight() / 2)));
    }
}
