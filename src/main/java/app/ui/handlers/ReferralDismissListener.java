/*
 * Dialog button handler that closes ReferralActivity's error dialog and then finishes the
 * activity, whichever button it is attached to.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.ReferralActivity;

public class ReferralDismissListener implements DialogInterface.OnClickListener {
  public final ReferralActivity activity;

  public ReferralDismissListener(ReferralActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    activity.errorDialog.dismiss();
    activity.finish();
  }
}
