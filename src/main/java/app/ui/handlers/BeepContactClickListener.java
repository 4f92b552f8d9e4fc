package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.BeepActivity;

import f.r.a.b_2;
import f.r.a.q_2;
import f.r.a.t_2;

/**
 * Logs the blacklisted-contact click and opens the support chat. It behaves the same as
 * BeepContactClickListener2.
 */
public class BeepContactClickListener implements View.OnClickListener {
  public final BeepActivity activity;

  public BeepContactClickListener(BeepActivity activity) {
    this.activity = activity;
  }

  /**
   * The event is logged before the chat opens.
   */
  @Override public void onClick(View v) {
    b_2.b(activity)
        .a("Beep_Blacklisted_Click_Contact", (t_2) null, (q_2) null);

    BeepActivity.openSupportChat(activity, false);
  }
}
