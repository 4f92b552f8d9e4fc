/*
 * Handles declining the fingerprint opt-in on the PIN screen. The opt-in is recorded as seen, the
 * dialog closes, and a short toast points to settings. Only when the activity's mode is 1 does it
 * also leave the PIN screen: it clears the application's PIN-screen-active flag, launches
 * SplashActivity if shouldLaunchSplash is set, and finishes.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.braletix.coinsapp.views.PinActivity;
import com.braletix.coinsapp.views.SplashActivity;

import app.mobile.core.account.AppSession;

public class PinFingerprintSplashListener implements DialogInterface.OnClickListener {

    public final PinActivity pinActivity;
    public final AppSession fingerprintHelper;

    public PinFingerprintSplashListener(PinActivity pinActivity, AppSession fingerprintHelper) {
        this.pinActivity = pinActivity;
        this.fingerprintHelper = fingerprintHelper;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        fingerprintHelper.setFingerprintOptinSeen(pinActivity, true);
        pinActivity.confirmDialog.dismiss();
        Toast.makeText(pinActivity, "You can enable fingerprint authentication anytime in settings.", Toast.LENGTH_SHORT).show();

        // In any other mode the PIN activity stays open after the toast, with only the dialog
        // gone.
        if (pinActivity.mode == 1) {

            pinActivity.getMainApplication().setPinScreenActive(false);

            if (pinActivity.shouldLaunchSplash) {
                Intent intent = new Intent(pinActivity, SplashActivity.class);
                pinActivity.startActivity(intent);
            }

            pinActivity.finish();
        }
    }
}
