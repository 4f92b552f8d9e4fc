package shared.wallet.app.auth;

import asia.coins.mobile.R;

import com.braletix.coinsapp.auth.TwoStepVerificationActivity;
import com.messagebar.widget.MessageBar;

import app.base.task.Result;
import app.base.task.ResultCallback;

/**
 * Handles the result of asking for a new two-step verification code: the progress dialog closes,
 * then a sent code is confirmed and the screen shows the current channel, or the session's error
 * is shown.
 */
public class CodeRequestCallback implements ResultCallback<Boolean> {
    public final TwoStepVerificationActivity activity;

    public CodeRequestCallback(TwoStepVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        dismissProgress();
        if (result.value) {
            MessageBar.make(activity, activity.getString(R.string.tfa_new_verification_code_requested), MessageBar.STYLE_INFO).show();
            activity.updateVerificationUi();
        } else {
            showError();
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        dismissProgress();
        showError();
    }

    public void dismissProgress() {
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    /** A 401 means the login session is gone; other failures show the session's error message. */
    public void showError() {
        if (activity.authenticator != null && activity.authenticator.errorCode == 401) {
            MessageBar.make(activity, "We are unable to send a verification code. Please login again.", MessageBar.TYPE_ERROR).show();
        } else if (activity.authenticator != null && activity.authenticator.getErrorMessage() != null) {
            MessageBar.make(activity, activity.authenticator.getErrorMessage(), MessageBar.TYPE_ERROR).show();
        } else {
            MessageBar.make(activity, activity.getString(R.string.tfa_error_occurred_while_requesting_verification_code), MessageBar.TYPE_ERROR).show();
        }
    }
}
