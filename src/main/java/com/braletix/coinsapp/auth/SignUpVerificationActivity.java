/*
 * Runs the sign-up verification screen, where the user enters a code sent by SMS or email, or one
 * from an authenticator app, and submits it. onCreate binds the views and reads the AuthSession
 * that initListeners took from the intent. It then sets up the labels for the session's tfaType
 * through configureForMethod, and it resends a code at once when the session carries an unverified
 * error. submitCode and resendCode both write fields on that one authenticator object, which each
 * task built in initListeners was given, before subscribing. After each resend, a 30-second
 * CountDownTimer hides the resend option, and onDestroy tears down the dialog, the timer and the
 * tasks.
 */
package com.braletix.coinsapp.auth;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.auth.controllers.AuthActivity;
import com.braletix.coinsapp.views.OnboardingActivity;
import com.braletix.coinsapp.views.PinActivity;

import com.messagebar.widget.MessageBar;
import com.segment.analytics.Properties;
import com.segment.analytics.Analytics;
import app.tracking.events.AnalyticsClient;
import app.mobile.core.account.AppSession;
import app.auth.AuthSession;
import app.auth.tasks.AuthRequestTask;
import app.auth.tasks.JwtVerifyTask;
import app.auth.tasks.SignUpTask;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.ui.base.MessageActivity;
import app.auth2.SignUpVerificationCallback;
import app.auth2.SignUpVerificationNoOpCallback;
import app.config.AppUtils;
import app.config.FlagStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SignUpVerificationActivity extends MessageActivity {

    public View throttleWrapper;
    public TextView countdownText;
    public CountDownTimer throttleTimer;
    /**
     * Session shared by reference with the three tasks. submitCode writes verificationCode here,
     * and the resend handlers write tfaType here, just before their task subscribes.
     */
    public AuthSession authenticator;
    public EditText codeInput;
    public TextView unverifiedText;
    public TextView instructionText;
    public TextView sendViaEmailText;
    public ImageView methodIcon;
    public TextView switchMethodText;
    public TextView resendButton;
    public View resendContainer;
    /**
     * verifyService checks the entered code. requestService asks for a new code whenever
     * resendCode runs. resendService is used only for the automatic resend fired from onCreate.
     */
    public JwtVerifyTask verifyService;
    public AuthRequestTask resendService;
    public SignUpTask requestService;
    /**
     * Built only when verification succeeds while hasInvalidPassword is set; its two button
     * handlers dismiss it through this field.
     */
    public AlertDialog resetDialog;
    /**
     * One dialog is tracked at a time: each submit or resend dismisses the one showing before
     * replacing it.
     */
    public ProgressDialog progressDialog;
    /**
     * Compared against "sms", "email" and "app_auth" in configureForMethod. It becomes "app_auth"
     * if reading tfaType in onCreate throws.
     */
    public String verificationMethod;
    public boolean isFacebookSignup;
    /**
     * Set only when the session held both an unverified error with a message and an
     * invalid_email_password error. A later successful verification then leads to the
     * reset-password dialog instead of the PIN screen.
     */
    public boolean hasInvalidPassword;

    /**
     * Called by the timer's onFinish to end throttling; it only forwards to showThrottleCountdown.
     */
    public static void setThrottleActive (SignUpVerificationActivity verificationActivity, boolean shouldThrottle) {
        verificationActivity.showThrottleCountdown(shouldThrottle);
    }
    @Override
    public void initListeners () {
        // The tasks built below keep this same instance, so field writes made later on
        // authenticator reach their requests.
        authenticator = (AuthSession) getIntent().getSerializableExtra("authenticator");
        requestService = new SignUpTask(this, authenticator);
        verifyService = new JwtVerifyTask(this, authenticator);
        resendService = new AuthRequestTask(this, authenticator);
    }

    @Override
    public void initViews () { }

    /**
     * Must run only after onCreate binds the views, since every branch writes to them. Each branch
     * sets the icon and instruction text and adds a switch link that clears the auth prefs and
     * reopens AuthActivity in state 1. The sms branch passes signup type 1, the email branch type
     * 0, and app_auth passes no type. A null or unrecognised method leaves the layout defaults and
     * no switch listener.
     */
    public final void configureForMethod() {
        // Configure UI for specific verification methods
        if(verificationMethod != null){
           if (verificationMethod.equals("sms")) {
                resendButton.setText("Resend code");
                instructionText.setText(getString(R.string.enter_sms_code));
                methodIcon.setImageResource(R.drawable.icon_sms);
                switchMethodText.setText(R.string.signup_with_email_instead);

               switchMethodText.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       // Only the switch away from SMS sends an analytics event; the email and
                       // app_auth switches do not.
                       Analytics.with(SignUpVerificationActivity.this).track(
                               "Sign up: MR - Signup with email", null, null);

                       // Prefs are cleared before AuthActivity opens, and finishing removes this
                       // screen from the back stack, so Back does not return to it.
                       AuthSession.clearAuthPrefs(SignUpVerificationActivity.this);

                       Intent intent = new Intent(SignUpVerificationActivity.this, AuthActivity.class);
                       intent.putExtra("state", 1);
                       intent.putExtra("EXTRA_SIGNUP_TYPE", 1);
                       startActivity(intent);
                       SignUpVerificationActivity.this.finish();
                   }
               });
            }
            else if (verificationMethod.equals("email")) {
               resendButton.setText("Resend email");
               // Only the text changes here; visibility stays as onCreate left it, which is GONE.
               sendViaEmailText.setText(Html.fromHtml("<font color='blue'><u>Resend code</u></font>"));
               instructionText.setText(getString(R.string.enter_email_code));
               methodIcon.setImageResource(R.drawable.icon_email);
               switchMethodText.setText(R.string.signup_with_mobile_instead);

               switchMethodText.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       AuthSession.clearAuthPrefs(SignUpVerificationActivity.this);
                       Intent intent = new Intent(SignUpVerificationActivity.this, AuthActivity.class);
                       intent.putExtra("state", 1);
                       intent.putExtra("EXTRA_SIGNUP_TYPE", 0);
                       startActivity(intent);
                       SignUpVerificationActivity.this.finish();
                   }
               });
            }
            else if (verificationMethod.equals("app_auth")) {
               methodIcon.setImageResource(R.drawable.icon_authy);
               instructionText.setText(getString(R.string.enter_otp_code));
               switchMethodText.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       AuthSession.clearAuthPrefs(SignUpVerificationActivity.this);
                       Intent intent = new Intent(SignUpVerificationActivity.this, AuthActivity.class);
                       intent.putExtra("state", 1);
                       startActivity(intent);
                       SignUpVerificationActivity.this.finish();
                   }
               });
           }
        }
    }

    /**
     * With true, the resend container is hidden, the countdown is shown and a 30-second timer
     * starts that ticks once a second. With false, the visibility is reversed and any stored timer
     * is cancelled.
     */
    public final void showThrottleCountdown(boolean shouldThrottle) {
        resendContainer.setVisibility(shouldThrottle ? View.GONE : View.VISIBLE);
        throttleWrapper.setVisibility(shouldThrottle ? View.VISIBLE : View.GONE);

        if(shouldThrottle){
            throttleTimer = new CountDownTimer(30000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Example: a tick with 29400 ms left gives 29 seconds, so 0 minutes and 29
                    // seconds, shown as "00:29". A tick with 30000 ms left shows "00:30".
                    long totalSecs = millisUntilFinished / 1000;
                    long minutes = (totalSecs / 60);
                    long seconds = totalSecs % 60;
                    String timeString = String.format("%02d:%02d", minutes, seconds);
                    SignUpVerificationActivity.this.countdownText.setText(timeString);
                }
                public void onFinish() {
                    // When the 30 seconds run out, the resend option becomes visible again.
                    SignUpVerificationActivity.setThrottleActive(SignUpVerificationActivity.this, false);
                }
            }.start();
        }
        else{
            if(throttleTimer != null){
                throttleTimer.cancel();
            }
        }
    }


    @Override
    public void onCreate (Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_two_step_verification);

        SharedPreferences authPrefs = getSharedPreferences("com.braletix.asia.coinslibrary.AUTH_PREFS", Context.MODE_PRIVATE);
        // This flag only changes the analytics labels and the value handed to
        // AppSession.setFbSignup after a successful verification.
        isFacebookSignup = authPrefs.getBoolean("IS_FBSIGNUP", false);

        // Input for verification code
        codeInput = (EditText) findViewById(R.id.codeText);

        Button confirmButton = (Button) findViewById(R.id.confirmButton);

        throttleWrapper = findViewById(R.id.throttleWrapper);

        countdownText = (TextView) findViewById(R.id.throttleCountdown);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when the button is clicked, so whatever is in the box at that
                // moment is submitted.
                submitCode(codeInput.getText().toString());
            }
        });

        // Text for displaying requirements message (optionally shown)
        unverifiedText = (TextView) findViewById(R.id.unverifiedText);

        // Descriptive text above input box (configured per tfa method)
        instructionText = (TextView) findViewById(R.id.enterCodeText);

        // Option to request the code by email
        sendViaEmailText = (TextView) findViewById(R.id.sendViaEmail);

        // Image icon for current verification method
        methodIcon = (ImageView) findViewById(R.id.tfaIcon);

        // Option to use a different verification method
        switchMethodText = (TextView) findViewById(R.id.logoutText);

        // To request a new code
        resendButton = (TextView) findViewById(R.id.resendCode);
        resendContainer = findViewById(R.id.resendCodeContainer);
        // Resend starts out visible; showThrottleCountdown swaps it with the countdown after each
        // resend.
        resendContainer.setVisibility(View.VISIBLE);

        sendViaEmailText.setVisibility(View.GONE);


        // Link back to login for users who already have an account
        TextView visibleLoginText = (TextView) findViewById(R.id.login);
        visibleLoginText.setVisibility(View.VISIBLE);
        // Choosing to log in drops the sign-up: the screen finishes, the session logs out, and
        // onboarding opens with CLEAR_TOP.
        AppUtils.setSpannableLink(visibleLoginText, R.string.log_in_if_have_account, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                finish();
                AppSession.getInstance().logout(SignUpVerificationActivity.this);
                Intent onboardingIntent = new Intent(SignUpVerificationActivity.this, OnboardingActivity.class);
                onboardingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(onboardingIntent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // The link is drawn without the usual underline.
                ds.setUnderlineText(false);
            }
        }, R.color.story_color6, false);


        // Any exception while reading tfaType or setting up the views falls back to "app_auth" for
        // later resends. configureForMethod is not retried, so the labels keep their layout
        // defaults.
        try {

            verificationMethod = authenticator.tfaType;
            configureForMethod();

        } catch (Exception e) {
            verificationMethod = "app_auth";
            e.printStackTrace();
        }

        boolean isInvalidPassword = false;
        String errorMessage = null;
        // Every error is scanned. Each unverified_phone or unverified_email entry takes its
        // message, with the last one winning, and resends a code at once through resendService
        // with a no-op callback, so two such entries send two requests.
        if (authenticator.errors != null && authenticator.errors.size() > 0) {
            for (int i = 0; i < authenticator.errors.size(); i++) {
                if (authenticator.errors.get(i).code.equals("unverified_phone")
                        || authenticator.errors.get(i).code.equals("unverified_email")) {

                    errorMessage = authenticator.errors.get(i).message;
                    authenticator.firstName = "1";
                    resendService.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new SignUpVerificationNoOpCallback(this));

                }
                if (authenticator.errors.get(i).code.equals("invalid_email_password")) {
                    isInvalidPassword = true;
                }
            }
        }

        // Example: errors unverified_email plus invalid_email_password set the flag.
        // invalid_email_password alone leaves errorMessage null and the flag false.
        if(isInvalidPassword && !TextUtils.isEmpty(errorMessage)) {
            hasInvalidPassword = true;
        }

        // The banner is shown only when an unverified error supplied a non-empty message.
        if (!TextUtils.isEmpty(errorMessage)) {
            unverifiedText.setText(errorMessage);
            unverifiedText.setVisibility(View.VISIBLE);
        } else {
            unverifiedText.setVisibility(View.GONE);
        }

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics tracker = Analytics.with(SignUpVerificationActivity.this);
                Properties params = new Properties();
                // The event records tfaType before the next lines overwrite it, so it can differ
                // from the method now on screen.
                params.putValue("Phone", authenticator.username);
                params.putValue("Type", authenticator.tfaType);
                tracker.track("Sign up: MR - Clicked resend code", params, null);
                // The resend asks for a code through the method this screen currently uses, and it
                // goes through requestService.
                authenticator.tfaType = verificationMethod;
                resendCode(SignUpVerificationActivity.this);
            }
        });

        sendViaEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code over email
                if(isFacebookSignup){
                    Analytics tracker = Analytics.with(SignUpVerificationActivity.this);
                    Properties params = new Properties();
                    params.putValue("Email", authenticator.username);
                    tracker.track("Sign up: FB - Clicked resend code", params, null);
                }
                // Once switched, later presses of the resend button also ask for email codes,
                // because that handler copies verificationMethod into tfaType.
                verificationMethod = "email";
                authenticator.tfaType = verificationMethod;
                resendCode(SignUpVerificationActivity.this);
            }
        });

        // autoSubmit if code is in extras
        String code = getIntent().getStringExtra("code");
        // A code passed in the "code" extra is submitted at once. Null, empty or whitespace-only
        // values are ignored.
        if (code != null && !code.trim().equals("")) {
            codeInput.setText(code);
            submitCode(codeInput.getText().toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it is not left on a destroyed window. The timer is cancelled
        // so its ticks stop writing to the views, and each task is disposed so no callback reaches
        // this screen afterwards.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if(throttleTimer != null){
            throttleTimer.cancel();
        }
        if (verifyService != null) {
            verifyService.dispose();
        }
        if (requestService != null) {
            requestService.dispose();
        }
        if (resendService != null) {
            resendService.dispose();
        }
    }

    /**
     * Dismisses any dialog still showing, shows "Verifying...", stores the code on authenticator
     * and subscribes verifyService, which works on the io scheduler and reports on the main
     * thread. A true result completes the registration; false shows the session's error message.
     */
    public final void submitCode(String input) {
        if (progressDialog != null) {
            if (!isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = ProgressDialog.show(this, null, "Verifying...");

        authenticator.verificationCode = input;
        authenticator.firstName = "1";
        verifyService.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> value) {
                if (progressDialog != null) {
                    if (!SignUpVerificationActivity.this.isFinishing()
                            && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                // The Boolean says whether the code was accepted; both outcomes first dismiss the
                // progress dialog.
                if (value.value) {
                    // Verification succeeded

                    Analytics tracker = Analytics.with(SignUpVerificationActivity.this);
                    Properties params = new Properties();
                    params.putValue("username", authenticator.username);
                    tracker.track("Complete Registration", params, null);


                    // Log successful registration
                    Bundle fbParams = new Bundle();
                    fbParams.putString("Username", authenticator.username);

                    AnalyticsClient analyticsClient = AnalyticsClient.getInstance(SignUpVerificationActivity.this);
                    analyticsClient.analytics.logEvent("Sign-up", fbParams);

                    // Complete registration with the registration method
                    fbParams = new Bundle();
                    fbParams.putString("fb_registration_method",
                            isFacebookSignup ? "fb" : "email");

                    analyticsClient.analytics.logEvent("fb_mobile_complete_registration", fbParams);

                    // When the password was flagged as invalid, the account is verified but the
                    // user is not signed in. Both dialog buttons finish the screen and log out;
                    // reset opens the reset-password page, and Dismiss returns to onboarding.
                    if(hasInvalidPassword){
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignUpVerificationActivity.this);
                        builder.setTitle("Invalid Password");
                        builder.setMessage("Account verified! Now, please reset your password to access your account.");
                        builder.setPositiveButton("Reset Password", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // resetDialog is assigned before show, so it is already set when
                                // either button is pressed.
                                resetDialog.dismiss();
                                //Navigate to reset password
                                SignUpVerificationActivity.this.finish();
                                AppSession.getInstance().logout(SignUpVerificationActivity.this);
                                AppUtils.openUrl(SignUpVerificationActivity.this, "https://wallet.example/reset_password");
                            }
                        });
                        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                resetDialog.dismiss();
                                SignUpVerificationActivity.this.finish();
                                AppSession.getInstance().logout(SignUpVerificationActivity.this);
                               Intent intent = new Intent(SignUpVerificationActivity.this, OnboardingActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });

                        resetDialog = builder.create();
                        resetDialog.show();
                    
                    }
                    else{

                        // In the normal case the story display count is set back to zero, both in
                        // memory and in the onboarding prefs. The session is then marked as a
                        // finished and fresh sign-up, and the user moves on to PinActivity in MODE
                        // 1 with the splash requested.
                        AppUtils.setStoriesEnabled(false, SignUpVerificationActivity.this);
                        AppUtils.storyDisplayCount = 0;
                        SharedPreferences onboardingPrefs = SignUpVerificationActivity.this.
                                getSharedPreferences("com.braletix.asia.coinslibrary.ONBOARDING_PREFS",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = onboardingPrefs.edit();
                        prefsEditor.putInt("STORY_DISPLAY_COUNT", AppUtils.storyDisplayCount);
                        // apply writes the prefs asynchronously, so the count may not be on disk
                        // yet when PinActivity starts.
                        prefsEditor.apply();
                        AppSession.getInstance().basicInfoSubmitted = false;
                        AppSession.getInstance().setFbSignup(isFacebookSignup, SignUpVerificationActivity.this);
                        AppSession.getInstance().setSignupCompleted(true, SignUpVerificationActivity.this);
                        AppSession.getInstance().setSignupSession(true, SignUpVerificationActivity.this);
                        AppSession.getInstance().setUntrackedSignupSession(true, SignUpVerificationActivity.this);
                        FlagStore.getInstance().changed = false;
                        Intent intent = new Intent(SignUpVerificationActivity.this, PinActivity.class);
                        intent.putExtra("MODE", 1);
                        intent.putExtra("SHOULD_LAUNCH_SPLASH", true);
                        startActivity(intent);
                        SignUpVerificationActivity.this.finish();
                    }

                }
                else {
                    // Confirmation failed, please try again
                    MessageBar.make(SignUpVerificationActivity.this,
                            authenticator.getErrorMessage(), MessageBar.errorStyle).show();
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                if (progressDialog != null) {
                    if (!SignUpVerificationActivity.this.isFinishing()
                            && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                // A 401 error code gets a fixed message asking the user to log in again; any other
                // error shows the session's own message.
                if(authenticator != null && authenticator.errorCode == 401) {
                    MessageBar.make(SignUpVerificationActivity.this,
                            "We are unable to send a verification code. Please login again.", MessageBar.errorStyle).show();
                } else {
                    MessageBar.make(SignUpVerificationActivity.this,
                            authenticator.getErrorMessage(), MessageBar.errorStyle).show();
                }
            }
        });
    }

    /**
     * Dismisses any showing dialog, shows the requesting dialog, and starts the throttle before
     * sending, so the resend option stays hidden for 30 seconds. The request always goes through
     * requestService, and SignUpVerificationCallback handles its reply.
     */
    public static void resendCode(final SignUpVerificationActivity verificationActivity) {
        // Requests a new verification code

        if (verificationActivity.progressDialog != null) {
            if (verificationActivity.progressDialog.isShowing()) {
                verificationActivity.progressDialog.dismiss();
            }
        }
        verificationActivity.progressDialog = ProgressDialog.show(verificationActivity, null, verificationActivity.
                getString(R.string.tfa_requesting_verification_code));

        verificationActivity.showThrottleCountdown(true);

        // When the Segment anonymous id is non-empty it is sent as extraParams "anonymousId=<id>".
        // Otherwise extraParams keeps whatever an earlier call set.
        String anonymousId = Analytics.with(verificationActivity).getAnalyticsContext().traits().anonymousId();
        if (!TextUtils.isEmpty(anonymousId)) {
            verificationActivity.requestService.extraParams = "anonymousId=" + anonymousId;
        }

        verificationActivity.requestService.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(),
                new SignUpVerificationCallback(verificationActivity));
    }
}
