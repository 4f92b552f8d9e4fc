/*
 * Attached to the cover animation, this listener hides the progress indicator and then shows the
 * content on the activity's view UI once the animation ends. Every other animator callback keeps
 * the adapter's empty behaviour.
 */
package fendatia.receive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveActivity;

public class ReceiveAnimatorListener extends AnimatorListenerAdapter {

    public final FendaTiaReceiveActivity activity;

    public ReceiveAnimatorListener(FendaTiaReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.viewUi.setProgressVisible(false);
        activity.viewUi.setContentVisible(true);
    }
}
