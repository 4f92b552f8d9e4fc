package app.pelbetec.view.denomination;

import android.view.View;
import android.view.ViewTreeObserver;

import com.braletix.coinsapp.services.pelbetec.view.denomination.SelectDenominationActivity;

/**
 * A one-shot pre-draw hook that hands the activity to d.i.e.a.g.
 */
public class ActivityPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final View view;
    public final SelectDenominationActivity activity;

    public ActivityPreDrawListener(SelectDenominationActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        // Removing the listener first keeps it from running on every later frame.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        d.i.e.a.g(activity);
        // Returning true lets this frame draw.
        return true;
    }
}
