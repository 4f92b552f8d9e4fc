/*
 * Retries a selfie capture on the owning activity, counting the attempt first so capturePhoto sees
 * the incremented photoAttempt.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.SelfieVerificationActivity;

public class SelfieRetryRunnable implements Runnable {
    public final SelfieVerificationActivity.CaptureCallback owner;

    public SelfieRetryRunnable(SelfieVerificationActivity.CaptureCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.photoAttempt++;
        owner.activity.capturePhoto();
    }
}
