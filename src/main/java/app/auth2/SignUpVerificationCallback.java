/*
 * Handles the reply to a request for a new verification code on SignUpVerificationActivity. Each
 * outcome first closes the progress dialog if it is showing. A true result shows an info message
 * and reconfigures the screen through configureForMethod. A false result shows the authenticator's
 * first error, or a generic message when there is none. An error shows the generic message.
 */
package app.auth2;

import asia.coins.mobile.R;

import com.braletix.coinsapp.auth.SignUpVerificationActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import com.devspark.appmsg.AppMsg;

public class SignUpVerificationCallback implements ResultCallback<Boolean> {
    public final SignUpVerificationActivity activity;

    public SignUpVerificationCallback(SignUpVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        if (activity.progressDialog != null &&
                activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        if (result.value) {
            AppMsg.makeText(activity,
                    R.string.tfa_new_verification_code_requested,
                    AppMsg.STYLE_INFO).show();
            activity.configureForMethod();
        } else {
            // The first error is used only when the list is non-null, non-empty and its first
            // entry is non-null; an empty list or a null entry falls back to the generic string.
            if (activity.authenticator.errors != null && activity.authenticator.errors.size() > 0 &&
                    activity.authenticator.errors.get(0) != null) {
                AppMsg.makeText(activity,
                        activity.authenticator.errors.get(0).message, AppMsg.STYLE_ALERT).show();
            } else {
                AppMsg.makeText(activity,
                        R.string.tfa_error_occurred_while_requesting_verification_code,
                        AppMsg.STYLE_ALERT).show();
            }
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if (activity.progressDialog != null &&
                activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        AppMsg.makeText(activity,
                R.string.tfa_error_occurred_while_requesting_verification_code,
                AppMsg.STYLE_ALERT).show();
    }
}
