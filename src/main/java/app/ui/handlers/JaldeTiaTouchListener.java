/*
 * Shared touch listener that hands each touch event to JaldeTiaActivity.consumeTouch and returns
 * true, so every event counts as handled by the view.
 */
package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;

import com.braletix.coinsapp.views.JaldeTiaActivity;

public final class JaldeTiaTouchListener implements View.OnTouchListener {
    public static final JaldeTiaTouchListener INSTANCE = new JaldeTiaTouchListener();

    private JaldeTiaTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        JaldeTiaActivity.consumeTouch(view, event);
        return true;
    }
}
