/*
 * Smoothly scrolls VerificationActivity's scrollView to the top edge of level1Text; getTop is 0
 * until layout has placed that view.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.VerificationActivity;

public class ScrollToTopRunnable
    implements Runnable
{
    public final VerificationActivity activity;

    public ScrollToTopRunnable(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.smoothScrollTo(0, activity.level1Text.getTop());
    }
}
