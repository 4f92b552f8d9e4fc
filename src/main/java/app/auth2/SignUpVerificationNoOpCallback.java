/*
 * Accepts a sign-up verification result and does nothing with it: the constructor keeps no
 * reference to the activity, and both callbacks are empty.
 */
package app.auth2;

import com.braletix.coinsapp.auth.SignUpVerificationActivity;

import app.base.task.Result;
import app.base.task.ResultCallback;

public class SignUpVerificationNoOpCallback implements ResultCallback<Boolean> {

    public SignUpVerificationNoOpCallback(SignUpVerificationActivity activity) {

    }

    @Override
    public void onError(Result.ErrorResult error) {}

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {}
}
