/*
 * Click handler that records an analytics event and then opens a fixed help article through an
 * ACTION_VIEW intent started from the given BeepActivity.
 */
package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.braletix.coinsapp.views.BeepActivity;

import com.segment.analytics.Analytics;

public class BeepFaqClickListener implements View.OnClickListener {
    public final BeepActivity activity;

    public BeepFaqClickListener(BeepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The event is tracked before the launch, so it is recorded even if starting the browser
        // fails.
        Analytics.with(activity).track("Beep_Blacklisted_Click_FAQ", null, null);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
        launchBrowser.setData(Uri.parse("https://support.example/hc/en-us/articles/360000026402-I-received-an-error-saying-my-card-cannot-be-read-What-should-I-do-"));
        activity.startActivity(launchBrowser);
    }
}
