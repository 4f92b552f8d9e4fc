/*
 * Wraps an optional animator listener for the cover animation. When the animation ends, it first
 * forwards the end event to the wrapped listener, if there is one. It then installs a
 * CoverCallback as the cover's swipe listener, so the swipe callback is set only after the
 * animation has finished.
 */
package com.braletix.coinsapp.services.fendatia.view.receive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class CoverAnimatorListener extends AnimatorListenerAdapter {
    final FendaTiaReceiveViewUiImpl uiImpl;
    private final AnimatorListenerAdapter delegate;

    public CoverAnimatorListener(FendaTiaReceiveViewUiImpl uiImpl, AnimatorListenerAdapter listener) {
        this.uiImpl = uiImpl;
        this.delegate = listener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (delegate != null) {
            delegate.onAnimationEnd(animation);
        }
        // The callback keeps this wrapper, and through uiImpl the screen, so it can find the
        // screen's listeners later.
        uiImpl.fendaTia.setupSwipeListener(new CoverCallback(this));
    }
}
