/*
 * Click handler bound to a BeepActivity, which serves as both the analytics context and the host
 * that the chat is opened from.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.BeepActivity;

import com.segment.analytics.Analytics;

/**
 * Logs the blacklisted-contact click and opens the support chat.
 */
public class BeepContactClickListener implements View.OnClickListener {
  public final BeepActivity activity;

  public BeepContactClickListener(BeepActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View v) {
    Analytics.with(activity)
        .track("Beep_Blacklisted_Click_Contact", null, null);

    // Tracking is called first, so the event is already queued if opening the chat fails.
    BeepActivity.openSupportChat(activity, false);
  }
}
