package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.PinActivity;

import app.mobile.core.account.AppSession;

/**
 * Logout on the PIN dialog logs the user out, marks the PIN screen inactive, then finishes the
 * activity.
 */
public class PinLogoutListener implements DialogInterface.OnClickListener {

    public final PinActivity activity;

    public PinLogoutListener(PinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.confirmDialog.cancel();
        AppSession.getInstance().logout(activity);
        activity.getMainApplication().setPinScreenActive(false);
        activity.finish();
    }
}
