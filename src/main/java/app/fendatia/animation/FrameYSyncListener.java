/*
 * Update listener that moves the view's container vertically to each animated value, read as a
 * float from its string form; ShowPanelEndListener uses it to slide the container back to y 0.
 */
package app.fendatia.animation;

import android.animation.ValueAnimator;

import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;

public class FrameYSyncListener implements ValueAnimator.AnimatorUpdateListener {

    public final FendaTiaView view;

    public FrameYSyncListener(FendaTiaView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        view.container.setY(Float.parseFloat(valueAnimator.getAnimatedValue().toString()));
    }
}
