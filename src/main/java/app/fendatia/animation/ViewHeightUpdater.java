/*
 * Update listener that sets flapClose's layout height to each animated value, truncated to int,
 * and requests layout; it does the same step as the inline listener in BodyExpandEndListener.
 */
package app.fendatia.animation;

import android.animation.ValueAnimator;

import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;

public class ViewHeightUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final FendaTiaView view;

    public ViewHeightUpdater(FendaTiaView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        view.flapClose.getLayoutParams().height = (int) Float.parseFloat(valueAnimator.getAnimatedValue().toString());
        view.flapClose.requestLayout();
    }
}
