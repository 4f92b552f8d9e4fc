/*
 * One-shot pre-draw hook that resumes the activity's postponed enter transition when the given
 * view is about to draw.
 */
package app.cashout.details.callbacks;

import android.view.View;
import android.view.ViewTreeObserver;
import androidx.core.app.ActivityCompat;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;

public class PreDrawLayoutListener implements ViewTreeObserver.OnPreDrawListener {

    public final CashOutActivity activity;
    public final View view;

    public PreDrawLayoutListener(CashOutActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself first keeps the transition start from repeating on later frames;
        // returning true lets the current frame draw.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        ActivityCompat.startPostponedEnterTransition(activity);
        return true;
    }
}
