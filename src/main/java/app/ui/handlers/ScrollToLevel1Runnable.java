package app.ui.handlers;

import com.braletix.coinsapp.views.VerificationActivity;

public class ScrollToLevel1Runnable
    implements Runnable
{
    public final VerificationActivity activity;

    public ScrollToLevel1Runnable(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Scrolls so the top edge of level1Text reaches the top of the scroll view.
        activity.scrollView.smoothScrollTo(0, activity.level1Text.getTop());
    }
}
