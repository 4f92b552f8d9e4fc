/*
 * End listener for the hide animation: sets the view's state to 2, clears busy, and sets container
 * to GONE so it takes no layout space. It then calls animationListener.onHidden only when a
 * listener is set.
 */
package app.fendatia.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.braletix.coinsapp.services.cashout.view.details.fendatia.CashOutFendaTiaViewUiImpl;
import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;

public class HideEndListener extends AnimatorListenerAdapter {

    public final FendaTiaView view;

    public HideEndListener(FendaTiaView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.state = 2;
        view.busy = false;
        view.container.setVisibility(View.GONE);
        if (view.animationListener != null)
            view.animationListener.onHidden();
    }
}
