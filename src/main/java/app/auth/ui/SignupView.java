/*
 * Signup screen controller for phone or email registration. The constructor builds the layout,
 * fills the country spinner from CountryCodes, creates the PromoCodeValidator and the
 * CredentialLoginTask given it, and observes recaptcha state from the shared AuthViewModel.
 * submitPhone runs that task with PhoneSubmitCallback, which writes status and balanceText back.
 * submitSignup, reached through SignupConfirmListener, calls model.signUp and routes the result to
 * verification, an existing-account dialog or error text.
 */
package app.auth.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import asia.coins.mobile.R;

import app.auth.AuthSession;
import app.auth.CountryCodes;
import app.auth.PromoCodeValidator;
import wallet.util.WalletUtils;
import androidx.lifecycle.LifecycleOwner;

import app.auth2.AuthViewModel;
import app.auth.view.SignupView.SignupListener;
import app.auth.view.SpinnerSelectionListener;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.viewmodel.RecaptchaViewModel.RecaptchaStatus;
import app.auth.tasks.CredentialLoginTask;
import app.requests.spinner.SimpleNamedItem;
import app.requests.spinner.SpinnerItemAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SignupView implements AuthView, SignupListener {
	public Context context;
	public AuthListener listener;
	/**
	 * Read by updateModeVisibility and when choosing which input shows a username error.
	 */
	public int mode = 0;
	public app.auth.view.SignupView binding;

	public CredentialLoginTask signupRequest;
	/**
	 * Keys of countryCodes in insertion order; spinner positions index into this array, so the
	 * spinner items must keep the same order.
	 */
	public Object[] countryKeys;
	public LinkedHashMap<String, String> countryCodes;
	public final AuthViewModel model;
	public final PromoCodeValidator formData;
	public ProgressDialog progressDialog;

	/**
	 * Set by PhoneSubmitCallback to the validator's category on a valid code, or to invalid
	 * otherwise; null until a phone is submitted.
	 */
	public String status;
	public String balanceText;

    public SignupView(Context context, String email, AuthListener authListener, int mode, AuthViewModel model) {
		this.context = context;
		this.listener = authListener;
		this.mode = mode;
		this.model = model;
        this.binding = new app.auth.view.SignupView(LayoutInflater.from(context));
		this.binding.listener = this;
		this.countryCodes = CountryCodes.getCountryCodes();
		this.countryKeys = countryCodes.keySet().toArray();

		final SpinnerItemAdapter<SimpleNamedItem> adapter = new SpinnerItemAdapter<>(context);
		final List<SimpleNamedItem> mappedItems = new ArrayList<>();
		// One spinner item per country key, so an item's position equals its index in countryKeys
		// as used by selectCountryCode.
		for (Object key : countryKeys) {
			mappedItems.add(SimpleNamedItem.of(key.toString()));
		}
		adapter.items.addAll(mappedItems);
		binding.countrySpinner.setAdapter(adapter);
		binding.countrySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this.binding));
		binding.countrySpinner.setSelection(CountryCodes.lastIndex);

		this.formData = new PromoCodeValidator();
		// The task is given the same validator object that PhoneSubmitCallback later reads name,
		// category, amount and error message from.
		this.signupRequest = new CredentialLoginTask(formData);

		// A non-empty email argument fills the code input and reveals the referral promo section,
		// not the email field.
		if (!TextUtils.isEmpty(email)) {
			binding.codeInput.setText(email);
			binding.referralPromoView.setVisibility(View.VISIBLE);
		}

		updateModeVisibility();

		AuthSession.saveFbSignup(false, context);

		// Same handling as the login screen: the context must be a LifecycleOwner, and success
		// replaces any dialog with a signing-in one.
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

    public void submitPhone(String phone) {
		// Blank input returns early, and a trimmed one-character value is also skipped, e.g. " 9 "
		// trims to "9" and sends nothing.
		if (phone.trim().equals("")) return;
		if (phone.trim().length() > 1) {
			phone = phone.trim();
			binding.setLoading(true);
			// The trimmed phone is sent as the username; the task runs on the io scheduler and
			// reports on the main thread.
			signupRequest.setUsername(phone);
			signupRequest.setPassword("PH");
			signupRequest.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new PhoneSubmitCallback(this));
		}
	}

	@Override
	public View getView() {
		return binding.rootView;
	}

    public final void submitSignup() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The earlier dialog is closed first so only one progress dialog is held in the field.
        progressDialog = ProgressDialog.show(context, null, "Signing up...");
        if (context != null) {
			// When Segment has an anonymous id, it is passed to the model as the referral code in
			// the form anonymousId=<id>.
			final String anonymousId = Analytics.with(context).getAnalyticsContext().traits().anonymousId();
			if (!TextUtils.isEmpty(anonymousId)) {
				model.setReferralCode("anonymousId=" + anonymousId);
			}
        }
        model.signUp(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                final AuthSession session = model.getSignupRequest();
                // Only a true value tracks the signup event, tags Crashlytics with the username
                // and moves on to verification.
                if (result.value) {
                    final Analytics analytics = Analytics.with(context);
                    final Properties properties = new Properties();
                    properties.put("Username", session.username);
                    properties.put("Referral Code", session.verificationCode);
                    analytics.track("Sign up: MR - Email - Clicked create wallet", properties, null);
					FirebaseCrashlytics.getInstance().setUserId(session.username);
                    listener.onVerificationNeeded(session);
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                final AuthSession session = model.getSignupRequest();
                WalletUtils.reportMessage("screen|AuthStateSignup|"+session);
                // Without a server response only the general message is shown and routing stops
                // here.
                if (!error.hasResponse()) {
                    binding.errorText.setText(error.getMessage());
                    binding.setErrorVisible(true);
                    return;
                }
                final String errorKey = error.response.fieldName;
                final String fieldError = error.getCode();
                if (errorKey != null && errorKey.equals("username")) {
                    // An existing phone or email offers a login dialog; other username errors go
                    // to the phone input in mode 0 and the email input otherwise.
                    if (fieldError.equals("phone_exists") || fieldError.equals("email_exists")) {
                        // show sign-up/login dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.auth_you_already_have_an_account);
						builder.setMessage(R.string.auth_you_already_have_an_account_msg);
						builder.setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                listener.login(session.username, session.countryCode);
							}
						});
						builder.setNegativeButton(R.string.dialog_dismiss, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
                    } else {
						if (mode == 0) {
							binding.phoneInput.setError(error.getMessage());
						} else {
							binding.emailInput.setError(error.getMessage());
						}
                    }
                }

                // This check is separate from the username branch, so a username error also
                // reaches the else branch below and may set the general error text too.
                if (errorKey != null && errorKey.equals("password")) {
                    binding.passwordInput.setError(error.getMessage());
                } else {
					// Verification routing needs errorDetail to mention non_field_errors and at
					// least one session error; the shown text is then the first session error's
					// message.
					final boolean isSomeErrors = session.errorDetail != null &&
							session.errorDetail.contains("non_field_errors") &&
								session.errors != null &&
									session.errors.size() > 0;
                    if (isSomeErrors) {
						for (int i = 0; i < session.errors.size(); i++) {
							if (error.response.errors.get(i).code.equals("unverified_phone")) {
								session.tfaType = "sms";
								listener.onVerificationNeeded(session);
							} else if (error.response.errors.get(i).code.equals("unverified_email")) {
								session.tfaType = "email";
								listener.onVerificationNeeded(session);
							}
						}
						binding.errorText.setText(session.errors.get(0).message);
						binding.setErrorVisible(true);
                    } else {
                        // set up error message
						binding.errorText.setText(error.getMessage());
						binding.setErrorVisible(true);
                    }
                }
            }
        });
    }

    // mode 0 is phone signup, any other value is email signup
    public final void updateModeVisibility() {
        // Switching also clears the error on the input being shown, so an old phone or email error
        // does not reappear.
        if (mode == 0) {
			binding.emailLayout.setVisibility(View.GONE);
			binding.phoneContainer.setVisibility(View.VISIBLE);
			binding.changeSignupTypeText.setText(R.string.signup_with_email_instead);
			binding.phoneInput.setError(null);
        } else {
			binding.emailLayout.setVisibility(View.VISIBLE);
			binding.phoneContainer.setVisibility(View.GONE);
			binding.changeSignupTypeText.setText(R.string.signup_with_mobile_instead);
			binding.emailInput.setError(null);
        }
    }

	@Override
	public void setPassword(String value) {
		binding.passwordInput.setText(value);
	}

	@Override
	public void reset() {
		// Disposes the phone-check task; no fields or inputs are cleared.
		signupRequest.dispose();
	}

	public void selectCountryCode(int position) {
		// The position picks a key from countryKeys whose value becomes the prefix, e.g. a key
		// mapped to 63 gives +63.
		binding.setPhonePrefix("+" + countryCodes.get(countryKeys[position]));
	}
}
