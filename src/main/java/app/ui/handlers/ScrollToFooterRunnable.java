/*
 * Smoothly scrolls VerificationActivity's scrollView to the top edge of level2Text; getTop is 0
 * until layout has placed that view.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.VerificationActivity;

public class ScrollToFooterRunnable
    implements Runnable
{
    public final VerificationActivity activity;

    public ScrollToFooterRunnable(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.smoothScrollTo(0, activity.level2Text.getTop());
    }
}
