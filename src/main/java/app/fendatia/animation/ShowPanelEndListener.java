/*
 * When its animation ends, starts another one over animationDuration that moves container from its
 * current Y to 0 through FrameYSyncListener; ResetEndListener then marks the view shown.
 */
package app.fendatia.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;

public class ShowPanelEndListener extends AnimatorListenerAdapter {

    public final FendaTiaView view;

    public ShowPanelEndListener(FendaTiaView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The start value is read at end time, so the slide begins wherever the previous step left
        // the container.
        view.animateValue(view.animationDuration, view.container.getY(), 0,
                new FrameYSyncListener(view),
                new ResetEndListener(view));
    }
}
