/*
 * Update listener like PanelPositionUpdater but without cover; the container follows the animated
 * Y only while that Y is below threshold.
 */
package app.fendatia.animation;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;

public class SlidePositionUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final FendaTiaView view;
    public final float threshold;
    public final float offset;

    public SlidePositionUpdater(FendaTiaView view, float threshold, float offset) {
        this.view = view;
        this.threshold = threshold;
        this.offset = offset;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {

        float position = Float.parseFloat(valueAnimator.getAnimatedValue().toString());

        view.back.setY(position);
        view.front.setY(position);

        // Below threshold the container rides at position plus offset. Once position reaches
        // threshold, the container stops moving and its height becomes MATCH_PARENT. With
        // threshold 300 and offset 50, position 200 puts it at 250, and position 300 leaves it in
        // place.
        if (threshold > position) {
            view.container.setY(Float.parseFloat(valueAnimator.getAnimatedValue().toString()) + offset);
        } else {
            if (view.container.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT)
                view.container.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        view.flapClose.setY(position);
        // flapOpen's bottom edge sits on the position, as in PanelPositionUpdater.
        view.flapOpen.setY(position - view.flapOpen.getHeight());
    }
}
