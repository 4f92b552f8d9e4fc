/*
 * Ties an animator on the convert screen to a view. When the animation starts, the view is made
 * visible and slid back. When it ends, the waiver container is hidden through static helpers on
 * ConvertActivity.
 */
package app.ui.handlers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.braletix.coinsapp.views.ConvertActivity;

public class ConvertAnimationListener extends AnimatorListenerAdapter {
    private final ConvertActivity activity;
    private final View view;

    public ConvertAnimationListener(ConvertActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        ConvertActivity.hideWaiverContainer(activity);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // Visibility is set before the slide starts, so the slide moves a view that is already
        // shown.
        view.setVisibility(View.VISIBLE);
        ConvertActivity.slideViewBack(activity, view);
    }
}
