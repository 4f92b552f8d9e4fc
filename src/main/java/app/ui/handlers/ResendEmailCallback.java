/*
 * Reports the outcome of resending a confirmation email on the verification screen. It dismisses
 * the resend dialog when that can be done, shows a success or error MessageBar, and then shows the
 * resend dialog again. This happens after every attempt, whatever the outcome.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.VerificationActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;
import com.messagebar.widget.MessageBar;

public class ResendEmailCallback implements ResultCallback<Boolean> {
    private final VerificationActivity activity;

    public ResendEmailCallback(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        VerificationActivity verification = this.activity;
        // Dismiss only when the dialog exists, the activity is not finishing and the dialog is
        // visible.
        if (verification.resendDialog != null && !verification.isFinishing() && this.activity.resendDialog.isShowing()) {
            this.activity.resendDialog.dismiss();
        }
        // Unboxing result.value throws NullPointerException if the Boolean is null.
        if (result.value) {
            MessageBar.make(this.activity, "Confirmation email successfully sent!", MessageBar.SUCCESS).show();
        } else {
            MessageBar.make(this.activity, "An error occurred while trying to resend the email", MessageBar.ERROR).show();
        }
        this.activity.showResendEmailDialog();
    }

    @Override
    public void onError(Result.ErrorResult error) {
        VerificationActivity verification = this.activity;
        if (verification.resendDialog != null && !verification.isFinishing() && this.activity.resendDialog.isShowing()) {
            this.activity.resendDialog.dismiss();
        }
        MessageBar.make(this.activity, "An error occurred while trying to resend the email", MessageBar.ERROR).show();
        // Errors share the false-value message and also reopen the dialog.
        this.activity.showResendEmailDialog();
    }
}
