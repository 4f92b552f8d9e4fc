/*
 * Smoothly scrolls the activity's scroll view down to level3Text's top position, keeping the
 * horizontal offset at zero.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.VerificationActivity;

public class ScrollToLevel3Runnable implements Runnable {

    public final VerificationActivity activity;

    public ScrollToLevel3Runnable(VerificationActivity activity) {this.activity = activity;}

    @Override public void run() {
        activity.scrollView.smoothScrollTo(0, activity.level3Text.getTop());
    }
}
