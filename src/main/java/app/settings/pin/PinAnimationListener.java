/*
 * Swaps UpdatePinViewUiImpl's panels around an animation: at the start the success container is
 * shown and slid in, and at the end the details container is hidden.
 */
package app.settings.pin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.braletix.coinsapp.settings.security.pin.UpdatePinViewUiImpl;

public class PinAnimationListener extends AnimatorListenerAdapter {

    public final UpdatePinViewUiImpl view;

    public PinAnimationListener(UpdatePinViewUiImpl view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Hiding waits for the end, so the details stay visible while the animation runs.
        view.detailsContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        view.successContainer.setVisibility(View.VISIBLE);
        view.slideBackIn(view.successContainer);
    }
}
