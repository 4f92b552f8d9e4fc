/*
 * At the end of its animation, hides front with INVISIBLE, which keeps its layout space, shows
 * frontCollar in its place, and requests a new layout pass for the container.
 */
package app.fendatia.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;

public class SwapVisibilityEndListener extends AnimatorListenerAdapter {

    public final FendaTiaView view;

    public SwapVisibilityEndListener(FendaTiaView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.front.setVisibility(View.INVISIBLE);
        view.frontCollar.setVisibility(View.VISIBLE);
        view.container.requestLayout();
    }
}
