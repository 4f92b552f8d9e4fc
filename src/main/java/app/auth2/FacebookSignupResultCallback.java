/*
 * Reacts to the Facebook sign-up request sent from FacebookSignupActivity. Both outcomes first
 * close the progress dialog if it is showing. On a true result the callback reports and tracks the
 * event, opens SignUpVerificationActivity with the sign-up request as the "authenticator" extra,
 * sets RESULT_OK and finishes. On a false result or an error, it sends the request's error message
 * to the email field, the password field or the general error text, chosen by errorDetail.
 */
package app.auth2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.braletix.coinsapp.auth.FacebookSignupActivity;
import com.braletix.coinsapp.auth.SignUpVerificationActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;

import com.segment.analytics.Analytics;
import wallet.util.WalletUtils;

public class FacebookSignupResultCallback implements ResultCallback<Boolean> {
    public final FacebookSignupActivity activity;

    public FacebookSignupResultCallback(FacebookSignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {

        // The dialog may be null or already closed, so it is dismissed only when it exists and is
        // showing.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        if (result.value) {
            WalletUtils.reportMessage("screen|FacebookSignupActivity|" + activity.signupRequest);

            Analytics
                    .with(activity)
                    .track("Sign up: FB - Clicked create wallet", null, null);

            Intent intent = new Intent(activity, SignUpVerificationActivity.class);
            intent.putExtra("authenticator", activity.signupRequest);

            activity.startActivity(intent);

            // RESULT_OK goes back to the activity that started this one for a result;
            // finishActivity(1) also closes any activity this one started with request code 1.
            activity.setResult(Activity.RESULT_OK);
            activity.finishActivity(1);
            activity.finish();
        } else {
            // errorDetail picks the target: "username" marks the email field and "password" the
            // password field, while null or any other value falls back to the visible error text.
            if (activity.signupRequest.errorDetail != null &&
                    activity.signupRequest.errorDetail.equals("username")) {
                activity.emailField.setError(activity.signupRequest.getErrorMessage());
            } else if (activity.signupRequest.errorDetail != null &&
                    activity.signupRequest.errorDetail.equals("password")) {
                activity.passwordField.setError(activity.signupRequest.getErrorMessage());
            } else {
                activity.errorText.setText(activity.signupRequest.getErrorMessage());
                activity.errorText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (activity.signupRequest.errorDetail != null &&
                activity.signupRequest.errorDetail.equals("username")) {
            activity.emailField.setError(activity.signupRequest.getErrorMessage());
        } else if (activity.signupRequest.errorDetail != null &&
                activity.signupRequest.errorDetail.equals("password")) {
            activity.passwordField.setError(activity.signupRequest.getErrorMessage());
        } else {
            activity.errorText.setText(activity.signupRequest.getErrorMessage());
            activity.errorText.setVisibility(View.VISIBLE);
        }
    }
}
