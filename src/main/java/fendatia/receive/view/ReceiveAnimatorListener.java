package fendatia.receive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveActivity;

public class ReceiveAnimatorListener extends AnimatorListenerAdapter {

    public final FendaTiaReceiveActivity listenerOwner;

    public ReceiveAnimatorListener(FendaTiaReceiveActivity listener) {
        this.listenerOwner = listener;
    }

    /**
     * Runs when the cover animation finishes. The progress indicator is hidden first, and then the
     * content is shown.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        listenerOwner.viewUi.setProgressVisible(false);
        listenerOwner.viewUi.setContentVisible(true);
    }
}
