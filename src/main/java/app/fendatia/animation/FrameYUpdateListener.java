/*
 * Update listener that places the view's container at each animated value as its Y coordinate,
 * parsing the value from its string form so integer or float animated values both work.
 */
package app.fendatia.animation;

import android.animation.ValueAnimator;

import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;

public class FrameYUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final FendaTiaView view;

    public FrameYUpdateListener(FendaTiaView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        view.container.setY(Float.parseFloat(valueAnimator.getAnimatedValue().toString()));
    }
}
