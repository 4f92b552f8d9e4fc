/*
 * End listener for the show sequence: sets the view's state to 1, clears busy, and calls
 * animationListener.onShown when a listener is set, as HideEndListener does with state 2 and
 * onHidden.
 */
package app.fendatia.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;

public class ResetEndListener extends AnimatorListenerAdapter {

    public final FendaTiaView view;

    public ResetEndListener(FendaTiaView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.state = 1;
        view.busy = false;
        if (view.animationListener != null)
            view.animationListener.onShown();
    }
}
