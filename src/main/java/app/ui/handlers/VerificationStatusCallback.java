/*
 * Applies a verification status check to the verification screen. A false value shows the status
 * error unless an error dialog is already visible. A true value sets up the secondary row from the
 * phone device and the primary row from the email device, each on its own. A row is pending when
 * the session has a trusted device of that kind, not started when the contact is missing or the
 * email invalid, and complete otherwise. An error result shows the status error directly.
 */
package app.ui.handlers;

import android.app.AlertDialog;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.base.task.Result;
import app.base.task.ResultCallback;

import com.braletix.coinsapp.views.VerificationActivity;

public class VerificationStatusCallback implements ResultCallback<Boolean> {
    private final VerificationActivity activity;

    public VerificationStatusCallback(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        if (!result.value) {
            AlertDialog activeDialog = activity.errorDialog;
            // This avoids stacking a second error dialog; a null dialog means none has been shown
            // yet.
            if (activeDialog == null || !activeDialog.isShowing()) {
                // Any exception from showing the error is printed and swallowed, so the callback
                // returns normally.
                try {
                    activity.showStatusError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        AppSession session = AppSession.getInstance();
        if (session.hasTrustedDevice("phone")) {
            activity.showSecondaryPending();
        } else if (activity.isContactMissing()) {
            activity.enableSecondaryButton();
            // Both rows use the same not-started label when enabled.
            activity.secondaryButton.setText(R.string.verification_status_not_started);
        } else {
            activity.markSecondaryComplete();
        }

        if (session.hasTrustedDevice("email")) {
            activity.showPrimaryPending();
        } else if (activity.isEmailInvalid()) {
            activity.enablePrimaryButton();
            activity.primaryButton.setText(R.string.verification_status_not_started);
        } else {
            activity.markPrimaryComplete();
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        // Unlike the false-value path, this does not check whether an error dialog is already
        // showing.
        activity.showStatusError();
    }
}
