/*
 * After a successful refresh it reloads identity verification and then refreshes contact status on
 * the verification screen, whatever the Boolean value is. Failures are ignored and leave the
 * screen as it was.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.VerificationActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;

public class VerificationRefreshCallback implements ResultCallback<Boolean> {
    private final VerificationActivity activity;

    public VerificationRefreshCallback(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        activity.loadIdentityVerification();
        activity.refreshContactStatus();
    }

    @Override
    public void onError(Result.ErrorResult error) {
        // No implementation required
    }
}
