package app.crypto.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import f.k.c.a.e.l_2;
import f.k.c.a.h.a.d_2;
import f.k.c.a.k.g_2;
import f.k.c.a.l.i_2;

/**
 * Draws the crosshair lines for the touched point. Both lines reuse the single path field.
 */
public class CrosshairRenderer extends g_2 {

    public Path path = new Path();

    public CrosshairRenderer(d_2 chart, f.k.c.a.a.a chartAnimator,
                             i_2 viewPortHandler) {
        super(chart, chartAnimator, viewPortHandler);
    }

    /**
     * Draw the crosshair by highlighting line
     */
    @Override
    public void a(Canvas c, float x, float y, f.k.c.a.h.b.g_2 crosshairObject) {
        // apply the data set's highlight color, width and path effect to the paint
        d.setColor(((l_2)crosshairObject).x);
        d.setStrokeWidth(((l_2)crosshairObject).A);
        d.setPathEffect(((l_2)crosshairObject).B);

        // draw vertical, from the point down to the bottom of the content
        if (((l_2)crosshairObject).y) {
            // Without the reset, each drawPath would also stroke every segment added since the
            // path was created.
            path.reset();
            path.moveTo(x, y + a_4.b.top - a_4.b.top);
            path.lineTo(x, a_4.b.bottom);
            c.drawPath(path, d);
        }

        // draw horizontal
        if (((l_2)crosshairObject).z) {
            // The reset is needed here too, or the vertical segment above would be drawn a second
            // time.
            path.reset();
            path.moveTo(a_4.b.left, y);
            path.lineTo(a_4.b.right, y);
            c.drawPath(path, d);
        }
    }
}
