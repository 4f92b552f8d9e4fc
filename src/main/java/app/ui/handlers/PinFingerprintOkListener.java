/*
 * Handles acceptance of the fingerprint opt-in on the PIN screen. It closes the confirm dialog,
 * records that the opt-in was seen, builds a fingerprint authenticator with the activity's prompt
 * subtext, makes the biometric button visible and starts a scan.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.view.View;

import com.braletix.coinsapp.views.PinActivity;

import app.mobile.core.account.AppSession;
import app.auth2.fingerprint.FingerprintAuthenticator;

public class PinFingerprintOkListener implements DialogInterface.OnClickListener {
    public final PinActivity pinActivity;
    public final AppSession fingerprintHelper;

    public PinFingerprintOkListener(PinActivity pinActivity, AppSession fingerprintHelper) {
        this.pinActivity = pinActivity;
        this.fingerprintHelper = fingerprintHelper;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        pinActivity.confirmDialog.dismiss();
        AppSession fingerprintHelper = this.fingerprintHelper;
        fingerprintHelper.setFingerprintOptinSeen(this.pinActivity, true);
        // The new authenticator is stored on the activity before startFingerprintScan is called,
        // so the activity already holds it when the scan starts.
        pinActivity.fingerprintAuthenticator = FingerprintAuthenticator.create(pinActivity, pinActivity.promptSubText);
        pinActivity.biometricAuthButton.setVisibility(View.VISIBLE);
        pinActivity.startFingerprintScan();
    }
}
