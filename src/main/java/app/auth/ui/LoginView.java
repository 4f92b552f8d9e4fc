/*
 * Login screen controller that builds the login layout, registers itself as that layout's
 * listener, and mirrors recaptcha state from the shared AuthViewModel into a progress dialog or
 * error text. LoginCallback reads its public fields to finish the flow.
 */
package app.auth.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.auth.AuthSession;
import androidx.lifecycle.LifecycleOwner;

import app.auth2.AuthViewModel;
import app.auth.view.LoginView.LoginListener;
import app.auth.viewmodel.RecaptchaViewModel.RecaptchaStatus;

public class LoginView implements AuthView, LoginListener {

	public Context context;
	public AuthListener listener;
	public app.auth.view.LoginView binding;
	public final AuthViewModel model;
	public ProgressDialog progressDialog;

	public LoginView(Context context, AuthListener loginListener, AuthViewModel model) {
		this.context = context;
		this.listener = loginListener;
		this.binding = new app.auth.view.LoginView(LayoutInflater.from(context));
		this.model = model;
		this.binding.listener = this;

		AuthSession.saveFbSignup(false, this.context);

		// The context is cast to LifecycleOwner, so any other context throws ClassCastException
		// here. A loading status closes any open dialog, success replaces it with a new signing-in
		// dialog, and every other status shows the state's message in the error text.
		model.getState().observe((LifecycleOwner) context, state -> {
			if (state.status.equals(RecaptchaStatus.RECAPTCHA_LOADING)) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} else if (state.status.equals(RecaptchaStatus.RECAPTCHA_SUCCESS)) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(context, null, "Signing in...");
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				binding.errorText.setText(state.message);
				binding.setErrorVisible(true);
			}
		});
	}

	@Override
	public void setUsername(String value) {
		binding.emailInput.setText(value);
	}

	@Override
	public void setPassword(String value) {
		binding.passwordInput.setText(value);
	}

	@Override
	public View getView() {
		return binding.rootView;
	}

	@Override
	public void reset() {
	}
}
