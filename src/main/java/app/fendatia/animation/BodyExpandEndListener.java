/*
 * When the animation it listens to ends, makes flapClose visible and asks the view's animateValue
 * to grow flapClose's height from 0 to flapCloseHeight over half of animationDuration. endAction
 * is handed on as that animation's end listener, so the chain of steps can continue.
 */
package app.fendatia.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;

public class BodyExpandEndListener extends AnimatorListenerAdapter {

    public final FendaTiaView view;
    public final AnimatorListenerAdapter endAction;

    public BodyExpandEndListener(FendaTiaView view, AnimatorListenerAdapter endAction) {
        this.view = view;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Visibility is set before the height animation starts, so the flap is seen growing from
        // zero. Each value is parsed from its string form and truncated to int pixels, so 37.8
        // becomes 37.
        view.flapClose.setVisibility(View.VISIBLE);
        view.animateValue(view.animationDuration / 2, 0, view.flapCloseHeight,
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        view.flapClose.getLayoutParams().height = (int) Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                        view.flapClose.requestLayout();
                    }
                }, endAction);
    }
}
