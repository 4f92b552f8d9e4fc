/*
 * Completes a selfie capture for the SelfieVerificationActivity reached through the
 * CaptureCallback. It resets the capture state, re-enables the capture button, closes any showing
 * progress dialog, and opens SelfiePreviewActivity with the photo rotation, the instruction-dialog
 * flag and the refresher flag. The preview starts with request code 1, so its result returns to
 * the activity's onActivityResult under that code.
 */
package app.ui.handlers;

import android.content.Intent;

import com.braletix.coinsapp.views.SelfiePreviewActivity;
import com.braletix.coinsapp.views.SelfieVerificationActivity;

public class SelfieResultRunnable implements Runnable {
    public final SelfieVerificationActivity.CaptureCallback host;

    public SelfieResultRunnable(SelfieVerificationActivity.CaptureCallback host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.activity.awaitingCapture = false;
        host.activity.photoAttempt = 0;
        host.activity.captureButton.setEnabled(true);
        if (host.activity.progressDialog != null && host.activity.progressDialog.isShowing() && !host.activity.isFinishing()) {
            host.activity.progressDialog.dismiss();
        }
        Intent intent = new Intent(host.activity, SelfiePreviewActivity.class);
        intent.putExtra("rotation", host.activity.photoRotation);
        intent.putExtra("show_instruction_dialog", host.activity.showInstructionDialog);
        intent.putExtra("IS_KYC_REFRESHER", host.activity.isKycRefresher);
        host.activity.startActivityForResult(intent, 1);
    }
}
