/*
 * Screen for the second login step. It takes the session passed in the intent and shows
 * instructions that match the session's TFA type ("sms", "email" or "app_auth"). It sends the
 * typed code through codeVerifier and opens PinActivity when the check returns true. Resending
 * goes through codeRequester and starts a 30-second throttle that hides the resend controls until
 * its timer lifts it again. The sms and email types can be swapped when the session lists more
 * than one choice, which also requests a fresh code. On creation it also reports the user to
 * analytics with traits taken from the session.
 */
package com.braletix.coinsapp.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;
import app.services.report.core.AppServices;
import shared.wallet.app.auth.CodeRequestCallback;
import app.base.task.ResultCallback;
import app.base.task.Result;
import app.ui.base.MessageActivity;
import app.auth.tasks.AuthRequestTask;
import app.auth.tasks.JwtVerifyTask;
import app.config.AppUtils;
import app.config.FlagStore;
import app.auth.AuthSession;
import wallet.util.WalletUtils;

import com.braletix.coinsapp.views.OnboardingActivity;
import com.braletix.coinsapp.views.PinActivity;

public class TwoStepVerificationActivity extends MessageActivity {
    public EditText codeField;
    public ProgressDialog progressDialog;
    /**
     * Session read from the intent's "authenticator" extra. Both tasks are built on it, and the
     * verify and change-type paths write verificationCode and tfaType into it before running.
     */
    public AuthSession authenticator;
    public View resendContainer, throttleView;
    public TextView instructionText, resendButton, resendLabel, countdownText, changeTypeButton;
    public ImageView iconView;
    /**
     * Holds the latest throttle timer so it can be cancelled when the throttle ends or the screen
     * is destroyed; each throttle start replaces it.
     */
    public CountDownTimer countDownTimer;
    public AuthRequestTask codeRequester;
    public JwtVerifyTask codeVerifier;
    /**
     * updateVerificationUi changes the screen only for "sms", "email" or "app_auth"; any other
     * value leaves the views as laid out.
     */
    public String verificationType;

    @Override
    public void initViews() {
    }

    @Override
    public void initListeners() {
        // Both tasks are created from this session here, so verifyCode and resendCode rely on this
        // having run before they are used.
        authenticator = (AuthSession) getIntent().getSerializableExtra("authenticator");
        codeRequester = new AuthRequestTask(this, authenticator);
        codeVerifier = new JwtVerifyTask(this, authenticator);
    }

    /**
     * Sets texts, icon and control visibility for the current type. sms and email each offer the
     * other channel as the alternative, while app_auth hides the resend and switch controls. A
     * null type changes nothing.
     */
    public final void updateVerificationUi() {
        if (verificationType != null) {
            if (verificationType.equals("sms")) {
                resendButton.setText("Resend code");
                resendLabel.setVisibility(View.VISIBLE);
                instructionText.setText(getString(R.string.enter_sms_code));
                iconView.setImageResource(R.drawable.icon_sms);
                changeTypeButton.setVisibility(View.VISIBLE);
                changeTypeButton.setText("Send code via email");
            } else if (verificationType.equals("email")) {
                resendButton.setText("Resend email");
                resendLabel.setVisibility(View.VISIBLE);
                instructionText.setText(getString(R.string.enter_email_code));
                iconView.setImageResource(R.drawable.icon_email);
                changeTypeButton.setVisibility(View.VISIBLE);
                changeTypeButton.setText("Send code via SMS");
            } else if (verificationType.equals("app_auth")) {
                resendButton.setVisibility(View.GONE);
                resendLabel.setVisibility(View.GONE);
                instructionText.setText(getString(R.string.enter_otp_code));
                iconView.setImageResource(R.drawable.icon_authy);
                changeTypeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps the resend controls for the countdown view while throttled. Starting a throttle runs a
     * 30000 ms timer that ticks every 1000 ms; ending one cancels any timer kept in
     * countDownTimer.
     */
    public final void showThrottle(final boolean throttled) {
        resendContainer.setVisibility(throttled ? View.GONE : View.VISIBLE);
        throttleView.setVisibility(throttled ? View.VISIBLE : View.GONE);
        if (throttled) {
            countDownTimer = new CountDownTimer(30 * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Example: 29400 ms left gives 29 s and 0 min, so the label shows 00:29.
                    long seconds = millisUntilFinished / 1000;
                    long minutes = seconds / 60;
                    seconds = seconds % 60;
                    String readable = String.format("%02d:%02d", minutes, seconds);
                    countdownText.setText(readable);
                }

                public void onFinish() {
                    // When the countdown ends the throttle is lifted, which brings back the resend
                    // controls.
                    setThrottle(TwoStepVerificationActivity.this, false);
                }
            };
            countDownTimer.start();
        } else if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_step_verification);

        codeField = findViewById(R.id.codeText);
        Button verifyButton = findViewById(R.id.confirmButton);
        throttleView = findViewById(R.id.throttleWrapper);
        countdownText = findViewById(R.id.throttleCountdown);

        // Verifies whatever text is in the field, an empty string included; the code is not
        // checked locally before the request.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.with(TwoStepVerificationActivity.this).track("Login: Submitted TFA", null, null);
                verifyCode(codeField.getText().toString());
            }
        });

        /**
         * Set up Views
         */
        resendContainer = findViewById(R.id.resendCodeContainer);
        resendContainer.setVisibility(View.VISIBLE);
        iconView = (ImageView) findViewById(R.id.tfaIcon);
        iconView.setVisibility(View.VISIBLE);
        instructionText = findViewById(R.id.enterCodeText);
        resendButton = (TextView) findViewById(R.id.resendCode);
        resendLabel = (TextView) findViewById(R.id.resendCodeLabel);
        changeTypeButton = findViewById(R.id.changeTFAType);

        // If reading the session's type throws, the type falls back to app_auth, but the views are
        // not refreshed for it.
        try {
            verificationType = authenticator.tfaType;
            updateVerificationUi();
        } catch (Exception e) {
            verificationType = "app_auth";
            e.printStackTrace();
        }

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.with(TwoStepVerificationActivity.this).track("Login: Clicked resend code", null, null);
                resendCode(TwoStepVerificationActivity.this);
            }
        });

        changeTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching needs both a known type and a choices array. With exactly one choice
                // the account has no other channel, so only an error is shown.
                if (verificationType != null && authenticator.tfaChoices != null) {
                    int choicesLength = authenticator.tfaChoices.length;
                    if (choicesLength == 1) {
                        /**
                         * Error
                         */
                        if (verificationType.equals("email")) {
                            MessageBar.make(TwoStepVerificationActivity.this, "This account does not have a mobile number linked", MessageBar.TYPE_ERROR).show();
                        } else if (verificationType.equals("sms")) {
                            MessageBar.make(TwoStepVerificationActivity.this, "This account does not have an email linked", MessageBar.TYPE_ERROR).show();
                        }
                    } else {
                        // With two or more choices, sms and email swap. The new type is written
                        // back to the session before resendCode, so the session carries it when
                        // the new code is requested.
                        if (verificationType.equals("email")) {
                            verificationType = "sms";
                            Analytics.with(TwoStepVerificationActivity.this).track("Login: Requested OTP via sms", null, null);
                        } else if (verificationType.equals("sms")) {
                            verificationType = "email";
                            Analytics.with(TwoStepVerificationActivity.this).track("Login: Requested OTP via email", null, null);
                        }
                        updateVerificationUi();
                        authenticator.tfaType = verificationType;
                        resendCode(TwoStepVerificationActivity.this);
                    }
                }
            }
        });

        // A non-blank code passed in the intent is put in the field and verified at once, with no
        // tap needed.
        String code = getIntent().getStringExtra("code");
        if (code != null && !code.trim().equals("")) {
            codeField.setText(code);
            verifyCode(codeField.getText().toString());
        }

        TextView logOut = findViewById(R.id.logoutText);
        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.with(TwoStepVerificationActivity.this).track("Login: Clicked sign in with different account", null, null);
                // Clearing the stored auth prefs and finishing sends the user to onboarding
                // instead of back to this screen.
                AuthSession.clearAuthPrefs(TwoStepVerificationActivity.this);
                Intent intent = new Intent(TwoStepVerificationActivity.this, OnboardingActivity.class);
                startActivity(intent);
                finish();
            }
        });

        /**
         * Identify event
         */
        AppServices.getInstance().setCurrentUser(authenticator.username);
        // Email comes from fbSignupToken if set, otherwise from a username containing @. Phone
        // comes from lastName if set, otherwise from a username that AppUtils.isPhoneNumber
        // accepts.
        Traits traits = new Traits();
        traits.putUsername(authenticator.username);
        if (!TextUtils.isEmpty(authenticator.fbSignupToken)) {
            traits.putEmail(authenticator.fbSignupToken);
        } else if (!TextUtils.isEmpty(authenticator.username) && authenticator.username.contains("@")) {
            traits.putEmail(authenticator.username);
        }

        if (!TextUtils.isEmpty(authenticator.lastName)) {
            traits.putPhone(authenticator.lastName);
        } else if (!TextUtils.isEmpty(authenticator.username) && AppUtils.isPhoneNumber(authenticator.username)) {
            traits.putPhone(authenticator.username);
        }

        // Both calls pass authenticator.birthDate as the id value, together with the traits built
        // above.
        WalletUtils.onUserLogin(getApplicationContext(), authenticator.birthDate, traits);
        Analytics.with(this).identify(authenticator.birthDate, traits, null);
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog avoids leaking its window after the activity is gone. Cancelling
        // the timer stops onFinish from touching this destroyed screen's views, and both tasks are
        // disposed of as well.
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        if (codeRequester != null) {
            codeRequester.dispose();
        }
        if (codeVerifier != null) {
            codeVerifier.dispose();
        }
    }

    /**
     * Replaces any dialog already showing, stores the code in the session, then runs codeVerifier
     * with its work on the io scheduler and its callbacks on the main thread. The isFinishing
     * check keeps dismiss from running on a closing activity.
     */
    public final void verifyCode(String code) {
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(TwoStepVerificationActivity.this, null, "Verifying...");

        authenticator.verificationCode = code;
        codeVerifier.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A true value means the code was accepted. The FlagStore changed flag is cleared,
                // PinActivity opens with MODE 1 and SHOULD_LAUNCH_SPLASH set, and this screen
                // finishes.
                if (result.value) {
                    /**
                     * Login success
                     */
                    FlagStore.getInstance().changed = false;
                    Intent intent = new Intent(TwoStepVerificationActivity.this, PinActivity.class);
                    intent.putExtra("MODE", 1);
                    intent.putExtra("SHOULD_LAUNCH_SPLASH", true);
                    startActivity(intent);
                    finish();
                } else {
                    /**
                     * There is error in the response
                     */
                    if (authenticator != null && authenticator.errorCode == 401) {
                        MessageBar.make(TwoStepVerificationActivity.this, "We are unable to send a verification code. Please login again.", MessageBar.TYPE_ERROR).show();
                    } else {
                        MessageBar.make(TwoStepVerificationActivity.this, authenticator.getErrorMessage(), MessageBar.TYPE_ERROR).show();
                    }
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Errors take the same path as a false result, reading the status from the session
                // rather than from the error object.
                if (authenticator != null && authenticator.errorCode == 401) {
                    MessageBar.make(TwoStepVerificationActivity.this, "We are unable to send a verification code. Please login again.", MessageBar.TYPE_ERROR).show();
                } else {
                    MessageBar.make(TwoStepVerificationActivity.this, authenticator.getErrorMessage(), MessageBar.TYPE_ERROR).show();
                }

            }
        });
    }

    /**
     * Static entry that the timer's onFinish uses to end the throttle on the given activity.
     */
    public static void setThrottle(TwoStepVerificationActivity act, boolean isThrottled) {
        act.showThrottle(isThrottled);
    }

    /**
     * Shows a requesting dialog and starts the 30-second throttle at once, before any reply comes
     * back. It then hands the request's outcome to a CodeRequestCallback bound to this activity.
     */
    public static void resendCode(final TwoStepVerificationActivity act) {
        if (act.progressDialog != null && !act.isFinishing() && act.progressDialog.isShowing()) {
            act.progressDialog.dismiss();
        }
        act.progressDialog = ProgressDialog.show(
                act,
                null,
                act.getString(R.string.tfa_requesting_verification_code)
        );

        act.showThrottle(true);

        act.codeRequester.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new CodeRequestCallback(act));
    }
}
