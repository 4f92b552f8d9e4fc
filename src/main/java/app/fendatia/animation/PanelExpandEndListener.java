/*
 * When the panel animation ends, asks animateValue to grow flapOpen's height from 0 to
 * flapOpenHeight over a quarter of animationDuration, handing endAction on as the end listener.
 * The update step matches BodyHeightUpdateListener: truncate the parsed value to int pixels and
 * request layout.
 */
package app.fendatia.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;

public class PanelExpandEndListener extends AnimatorListenerAdapter {

    public final FendaTiaView view;
    public final AnimatorListenerAdapter endAction;

    public PanelExpandEndListener(FendaTiaView view, AnimatorListenerAdapter endAction) {
        this.view = view;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Integer division: an animationDuration of 1000 gives 250, and 6 gives 1.
        view.animateValue(view.animationDuration / 4, 0, view.flapOpenHeight,
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        view.flapOpen.getLayoutParams().height = (int) Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                        view.flapOpen.requestLayout();
                    }
                }, endAction);
    }
}
