/*
 * Handles the outcome of a login request for a LoginView. It reaches into the view's public fields
 * to close its progress dialog, read the session from its model and report back through its
 * listener. A true result signals login success. Errors are routed by the server's field name to
 * the matching input, an existing-account dialog, verification, or the general error text.
 */
package app.auth.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import asia.coins.mobile.R;

import app.auth.AuthSession;
import wallet.util.WalletUtils;

import app.base.task.Result;
import app.base.task.ResultCallback;

public class LoginCallback implements ResultCallback<Boolean> {

	public final LoginView view;

	public LoginCallback(LoginView view) {
		this.view = view;
	}

	@Override
	public void onSuccess(Result.SuccessResult<Boolean> result) {
		if (view.progressDialog != null && view.progressDialog.isShowing()) {
			view.progressDialog.dismiss();
		}

		// The session comes from the model, not from the result; a false value only reports the
		// message and calls no listener.
		final AuthSession session = view.model.getLoginRequest();
        WalletUtils.reportMessage("screen|AuthStateLogin|"+session);
		if (result.value) {
			view.listener.onLoginSuccess(session);
		}
	}

	@Override
	public void onError(Result.ErrorResult error) {
		if (view.progressDialog != null && view.progressDialog.isShowing()) {
			view.progressDialog.dismiss();
		}

		if (error.hasResponse()) {
			final String errorKey = error.response.fieldName;
			final String fieldError = error.getCode();
			final AuthSession session = view.model.getLoginRequest();

			if (errorKey != null && errorKey.equals("username")) {
				// An existing phone or email offers to log in with the session's username and
				// country code instead of showing a field error.
				if (fieldError.equals("phone_exists") || fieldError.equals("email_exists")) {
					// show sign-up/login dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(view.context);
					builder.setTitle(R.string.auth_you_already_have_an_account);
					builder.setMessage(R.string.auth_you_already_have_an_account_msg);
					builder.setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							view.listener.login(session.username, session.countryCode);
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.dialog_dismiss, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
					builder.show();
				} else {
					view.binding.emailInput.setError(error.getMessage());
				}
			} else if (errorKey != null && errorKey.equals("password")) {
				view.binding.passwordInput.setError(error.getMessage());
			} else if (errorKey != null && errorKey.contains("non_field_errors")) {
				// Each unverified_phone or unverified_email entry sets tfaType to sms or email and
				// calls onVerificationNeeded, so a list holding both codes calls it twice; the
				// error text is shown afterwards either way.
				for (int i = 0; i < error.response.errors.size(); i++) {
					if (error.response.errors.get(i).code.equals("unverified_phone")) {
						session.tfaType = "sms";
						view.listener.onVerificationNeeded(session);
					} else if (error.response.errors.get(i).code.equals("unverified_email")) {
						session.tfaType = "email";
						view.listener.onVerificationNeeded(session);
					}
				}
				view.binding.errorText.setText(error.getMessage());
				view.binding.setErrorVisible(true);
			} else {
				view.binding.errorText.setText(error.getMessage());
				view.binding.setErrorVisible(true);
			}
		} else {
			// Without a server response there is no field to route by, so only the general message
			// is shown.
			view.binding.errorText.setText(error.getMessage());
			view.binding.setErrorVisible(true);
		}
	}
}
