/*
 * Resumes the postponed enter transition of SelectDenominationActivity once the given view is
 * about to be drawn. It must be registered on that view's ViewTreeObserver, and it acts a single
 * time.
 */
package app.pelbetec.view.denomination;

import android.view.View;
import android.view.ViewTreeObserver;
import androidx.core.app.ActivityCompat;

import com.braletix.coinsapp.services.pelbetec.view.denomination.SelectDenominationActivity;

/**
 * A one-shot pre-draw hook that hands the activity to ActivityCompat.g.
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
        // The listener removes itself first, so later frames do not start the transition again.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        ActivityCompat.startPostponedEnterTransition(activity);
        // Returning true lets the current frame draw.
        return true;
    }
}
