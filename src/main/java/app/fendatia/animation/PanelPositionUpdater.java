/*
 * Update listener that moves the parts together: back, front, cover and flapClose go to the
 * animated Y, container to that Y plus offset, and flapOpen to just above it.
 */
package app.fendatia.animation;

import android.animation.ValueAnimator;

import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;

public class PanelPositionUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final FendaTiaView view;
    public final float offset;

    public PanelPositionUpdater(FendaTiaView view, float offset) {
        this.view = view;
        this.offset = offset;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {

        view.back.setY(Float.parseFloat(valueAnimator.getAnimatedValue().toString()));
        view.front.setY(Float.parseFloat(valueAnimator.getAnimatedValue().toString()));
        view.cover.setY(Float.parseFloat(valueAnimator.getAnimatedValue().toString()));
        view.container.setY(Float.parseFloat(valueAnimator.getAnimatedValue().toString()) + offset);
        view.flapClose.setY(Float.parseFloat(valueAnimator.getAnimatedValue().toString()));
        // flapOpen is placed so its bottom edge meets the animated Y; at Y 400 with a flapOpen
        // height of 120, its top goes to 280.
        view.flapOpen.setY(Float.parseFloat(valueAnimator.getAnimatedValue().toString()) - view.flapOpen.getHeight());
    }
}
