/*
 * Dialog button handler for ReferralActivity whose behavior comes from the action code given at
 * construction: 1 refreshes the banner, 2 cancels the error dialog and reloads the referral code,
 * 3 refreshes the referrals. Any other code does nothing.
 */
package app.ui.handlers;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import com.braletix.coinsapp.views.ReferralActivity;

public class ReferralDialogClickListener implements DialogInterface.OnClickListener {
  public final ReferralActivity activity;
  public final int action;

  public ReferralDialogClickListener(ReferralActivity activity, int action) {
    this.activity = activity;
    this.action = action;
  }

  /**
   * The button index is ignored; only the stored action decides what happens.
   */
  @Override @SuppressLint("NewApi") public void onClick(DialogInterface dialog, int which) {
    if (action == 1) {
      ReferralActivity.refreshBanner(activity);
    } else if (action == 2) {
      activity.errorDialog.cancel();
      activity.loadReferralCode();
    } else if (action == 3) {
      ReferralActivity.refreshReferrals(activity);
    }
  }
}
