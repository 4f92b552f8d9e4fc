/*
 * Update listener that sets flapOpen's layout height to each animated value, truncated to int, and
 * requests layout so the new height takes effect on the next layout pass.
 */
package app.fendatia.animation;

import android.animation.ValueAnimator;

import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;

public class BodyHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final FendaTiaView view;

    public BodyHeightUpdateListener(FendaTiaView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        view.flapOpen.getLayoutParams().height = (int) Float.parseFloat(valueAnimator.getAnimatedValue().toString());
        view.flapOpen.requestLayout();
    }
}
