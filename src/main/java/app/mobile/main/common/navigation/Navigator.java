package app.mobile.main.common.navigation;

import android.app.Activity;
import android.content.Intent;

import asia.coins.mobile.R;

/**
 * Opens the next screen from activity with the forward slide, and closes activity behind it
 * unless finishOnNavigate is turned off.
 */
public class Navigator {
    public final Activity activity;
    public boolean finishOnNavigate = true;

    public Navigator(Activity activity) {
        this.activity = activity;
    }

    public void navigate(Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        if (finishOnNavigate) {
            activity.finish();
        }
    }
}
