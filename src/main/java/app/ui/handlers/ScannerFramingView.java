/*
 * Barcode viewfinder whose scan frame follows another view. getFramingRect takes that view's
 * drawing rectangle and shrinks it by insetX on the left and right and by insetY on the top and
 * bottom. onDraw paints the frame with the base class's border, laser and mask helpers.
 */
package app.ui.handlers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import me.dm7.barcodescanner.core.ViewFinderView;

public class ScannerFramingView extends ViewFinderView {

    public int insetX;
    public int insetY;

    public View framingView;

    public ScannerFramingView(Context context, View framingView, int insetX, int insetY) {
        super(context);
        this.framingView = framingView;
        this.insetX = insetX;
        this.insetY = insetY;
    }

    @Override
    public Rect getFramingRect() {
        Rect rect = new Rect();
        framingView.getDrawingRect(rect);
        // For a 400 by 300 drawing rect with insets of 20 and 10, the frame becomes 360 by 280;
        // negative insets enlarge it instead.
        rect.inset(insetX, insetY);
        return rect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawViewFinderBorder(canvas);
        drawLaser(canvas);
        drawViewFinderMask(canvas);
        drawViewFinderBorder(canvas);
    }

}
