/*
 * Drives the sign-up code verification screen. onCreate reads a serialized UserAuthenticator from
 * the launching intent, sets up the UI for the SMS, email or authenticator-app method, and may
 * request or verify a code right away. Three AsyncTasks do the network work off the main thread:
 * VerificationTask submits the typed code, ResendCodeTask asks for a new one while
 * ThrottleCountdownTimer hides the resend controls for 30 seconds, and UnverifiedCodeRequestTask
 * requests a code with no UI. Click handlers and tasks all change the shared authenticator and
 * verificationMethod fields. While the screen is resumed in SMS mode, an SMS listener fills in
 * incoming codes and submits them.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.UserAuthenticator;
import wallet.util.WalletUtils;
import app.config.AppUtils;
import com.braletix.coinsapp.receivers.SMSReceiver;
import com.facebook.appevents.AppEventsLogger;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpVerificationActivity extends Activity {

    private EditText codeInput;
    private TextView resendSmsText;
    private TextView sendViaEmailText;
    /**
     * Package-visible so ThrottleCountdownTimer can hide it again when the countdown ends; it is
     * shown while resending is blocked.
     */
    View throttleWrapper;
    /**
     * Package-visible so ThrottleCountdownTimer can show it again; ResendCodeTask makes it
     * invisible during the countdown.
     */
    View resendCodeWrapper;
    private ImageView methodIcon;
    TextView throttleCountdownText;
    /**
     * ResendCodeTask assigns it and onDestroy cancels it, so a destroyed activity gets no further
     * ticks.
     */
    CountDownTimer throttleTimer;
    /**
     * Set only when the server reported both a wrong password and an unverified phone or email.
     * After a successful verification it sends the user to the reset dialog instead of the PIN
     * screen.
     */
    private boolean invalidPassword;
    /**
     * Package-visible so ResetPasswordClickListener and SignupRestartClickListener can dismiss it.
     */
    AlertDialog passwordDialog;
    private UserAuthenticator authenticator;
    /**
     * Holds "sms", "email" or "app_auth". Any other value, including null, makes
     * applyVerificationMethodUi change nothing.
     */
    private String verificationMethod;
    private TextView enterCodeLabel;
    private TextView logoutText;
    /**
     * Read once in onCreate. It picks which analytics events fire and the registration method
     * reported after verification.
     */
    private boolean fromFacebook;
    private TextView unverifiedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.with(this).track("SignUpVerificationActivity");

        setContentView(R.layout.activity_two_step_verification);

        // Every later step dereferences authenticator, so the launching intent has to carry it
        // under the key "authenticator".
        authenticator = (UserAuthenticator) getIntent().getSerializableExtra("authenticator");
        fromFacebook = UserAuthenticator.isFacebookSignUp(this);

        codeInput = (EditText) findViewById(R.id.codeText);
        Button confirmButton = (Button) findViewById(R.id.confirmButton);
        throttleWrapper = findViewById(R.id.throttleWrapper);
        throttleCountdownText = (TextView) findViewById(R.id.throttleCountdown);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new VerificationTask().execute(codeInput.getText().toString());
            }
        });

        unverifiedText = (TextView) findViewById(R.id.unverifiedText);
        enterCodeLabel = (TextView) findViewById(R.id.enterCodeText);
        resendSmsText = (TextView) findViewById(R.id.resendSmsCode);
        sendViaEmailText = (TextView) findViewById(R.id.sendViaEmail);
        methodIcon = (ImageView) findViewById(R.id.tfaIcon);
        logoutText = (TextView) findViewById(R.id.logoutText);
        resendCodeWrapper = findViewById(R.id.signupResendCodeWrapper);

        // If reading the method or styling the views throws, the screen falls back to
        // authenticator-app mode. It does not call applyVerificationMethodUi again, so the views
        // keep their layout defaults.
        try {

            verificationMethod = authenticator.verificationMethod;
            applyVerificationMethodUi();
        } catch (Exception e) {

            verificationMethod = "app_auth";
            e.printStackTrace();
        }

        String errorMsg = null;

        boolean isInvalidPassword = false;

        // Scans every server error. Each unverified_phone or unverified_email error shows its
        // message and starts its own background code request. If both appear, two requests run and
        // the later error's message is shown.
        if (authenticator.errors != null && authenticator.errors.size() > 0) {

            for (int i = 0; i < authenticator.errors.size(); i++) {

                if (authenticator.errors.get(i).code.equals("unverified_phone")) {

                    errorMsg = authenticator.errors.get(i).message;

                    new UnverifiedCodeRequestTask().execute();
                } else if (authenticator.errors.get(i).code.equals("unverified_email")) {

                    errorMsg = authenticator.errors.get(i).message;

                    new UnverifiedCodeRequestTask().execute();
                }

                if (authenticator.errors.get(i).code.equals("invalid_email_password")) {

                    isInvalidPassword = true;
                }
            }
        }

        // A wrong password counts only together with an unverified-account message. For example,
        // errors [unverified_email, invalid_email_password] set invalidPassword, while
        // [invalid_email_password] alone leaves it false.
        if (isInvalidPassword && !TextUtils.isEmpty(errorMsg)) {

            invalidPassword = true;
        }

        if (!TextUtils.isEmpty(errorMsg)) {

            unverifiedText.setText(errorMsg);
            unverifiedText.setVisibility(View.VISIBLE);
        } else {

            unverifiedText.setVisibility(View.GONE);
        }

        // Tapping the resend link switches the flow to SMS. The new method is written into the
        // authenticator as well before ResendCodeTask calls requestCode.
        ClickableSpan resendSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint paint) {

                // Keeps the theme's link colour but drops the underline a ClickableSpan draws by
                // default.
                paint.setColor(paint.linkColor);
                paint.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

                Analytics.with(SignUpVerificationActivity.this).track("Sign up: MR - Clicked resend SMS", new Properties().putValue("Phone", authenticator.username));
                new StringBuilder("Phone: ").append(authenticator.username);

                verificationMethod = "sms";
                authenticator.verificationMethod = verificationMethod;
                new ResendCodeTask().execute();
            }
        };

        ForegroundColorSpan cs = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.cerulean));

        String resendSmsCode = getString(R.string.resend_sms);
        SpannableString resendSpannableString = new SpannableString(Html.fromHtml(resendSmsCode));

        // The resend string is HTML, and its coloured runs become ForegroundColorSpans. Only those
        // runs become clickable, so a string with no colour markup yields no link at all.
        ForegroundColorSpan[] resendSpans = resendSpannableString.getSpans(0, resendSpannableString.length(), ForegroundColorSpan.class);

        // Make every colored part of the text a clickable link
        for (ForegroundColorSpan resendSpan2 : resendSpans) {
            int start = resendSpannableString.getSpanStart(resendSpan2);
            int end = resendSpannableString.getSpanEnd(resendSpan2);
            resendSpannableString.setSpan(resendSpan, start, end, 0);
            resendSpannableString.setSpan(cs, start, end, 0);
        }

        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the link
        // would not respond.
        resendSmsText.setMovementMethod(LinkMovementMethod.getInstance());
        resendSmsText.setText(resendSpannableString);

        // Follows the same switch-then-resend steps as the SMS link, but analytics are tracked
        // only for Facebook sign-ups.
        sendViaEmailText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (fromFacebook) {

                    Analytics.with(SignUpVerificationActivity.this).track("Sign up: FB - Clicked resend code", new Properties().putValue("Email", authenticator.username));
                }

                verificationMethod = "email";
                authenticator.verificationMethod = verificationMethod;
                new ResendCodeTask().execute();
            }
        });

        // A code passed by the caller is filled in and submitted at once. A null, empty or
        // whitespace-only extra is ignored.
        String code = getIntent().getStringExtra("code");

        if (code != null && !code.trim().equals("")) {

            codeInput.setText(code);
            new VerificationTask().execute(codeInput.getText().toString());
        }
    }

    /**
     * Sets the resend control, label, icon and logout action that fit the current method.
     * ResendCodeTask calls it again after a successful request, so a method switched by the resend
     * links shows on screen.
     */
    private void applyVerificationMethodUi() {

        if (verificationMethod != null) {

            if (verificationMethod.equals("sms")) {

                resendSmsText.setVisibility(View.VISIBLE);
                sendViaEmailText.setVisibility(View.GONE);
                enterCodeLabel.setText(getString(R.string.enter_sms_code));
                methodIcon.setImageResource(R.drawable.icon_phone_check);
                // Only the SMS branch relabels the logout link. Its action opens onboarding with
                // the email sign-up form shown.
                logoutText.setText(Html.fromHtml(getString(R.string.signup_with_email)));
                logoutText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Analytics.with(SignUpVerificationActivity.this).track("Sign up: MR - Signup with email", null);
                        UserAuthenticator.logout(SignUpVerificationActivity.this);
                        Intent onboarding = new Intent(SignUpVerificationActivity.this, OnboardingActivity.class);
                        onboarding.putExtra("showEmailSignUp", true);
                        startActivity(onboarding);
                        finish();
                    }
                });

            } else if (verificationMethod.equals("email")) {

                resendSmsText.setVisibility(View.GONE);
                sendViaEmailText.setVisibility(View.VISIBLE);
                // The email resend link is styled with inline HTML instead of a string resource.
                sendViaEmailText.setText(Html.fromHtml("<font color='blue'><u>" + "Resend code" + "</u></font>"));
                enterCodeLabel.setText(getString(R.string.enter_email_code));
                methodIcon.setImageResource(R.drawable.icon_mail);
                logoutText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Logs out first, then opens onboarding. finish() removes this screen so
                        // Back does not return to it.
                        UserAuthenticator.logout(SignUpVerificationActivity.this);
                        Intent onboarding = new Intent(SignUpVerificationActivity.this, OnboardingActivity.class);
                        startActivity(onboarding);
                        finish();
                    }
                });
            } else if (verificationMethod.equals("app_auth")) {

                resendSmsText.setVisibility(View.GONE);
                sendViaEmailText.setVisibility(View.GONE);
                methodIcon.setImageResource(R.drawable.icon_otp);
                enterCodeLabel.setText(getString(R.string.enter_otp_code));
                logoutText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        UserAuthenticator.logout(SignUpVerificationActivity.this);
                        Intent onboarding = new Intent(SignUpVerificationActivity.this, OnboardingActivity.class);
                        startActivity(onboarding);
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // The SMS listener is registered only when the screen resumes in SMS mode and is cleared
        // in onPause. Switching to SMS with the resend link takes effect here only at the next
        // resume.
        if ("sms".equals(verificationMethod)) {

            SMSReceiver.setListener(new SMSReceiver.SmsCodeListener() {

                @Override
                public void onSmsReceived(String smsText) {

                    try {

                        // Only messages that start with the service's prefix are parsed; all other
                        // SMS are ignored.
                        if (smsText.startsWith("Paymint")) {

                            // A standalone six-digit number in the message is the verification code
                            Pattern pattern = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

                            // The lookarounds reject digits inside longer numbers. For example,
                            // "code 123456." yields 123456, while "1234567" yields nothing; the
                            // first match found is used.
                            Matcher matcher = pattern.matcher(smsText);

                            String vCode = "";

                            if (matcher.find()) {

                                vCode = matcher.group();
                            }

                            // The field is overwritten even when no code was found. Only a
                            // non-blank code is submitted.
                            codeInput.setText(vCode);

                            if (!vCode.trim().equals("")) {

                                new VerificationTask().execute(codeInput.getText().toString());
                            }
                        }
                    } catch (Exception e) {

                        // Parsing failures are reported and swallowed, so the callback returns
                        // normally.
                        WalletUtils.reportThrowable(e);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        SMSReceiver.setListener(null);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Cancelling stops onTick and onFinish from updating views of a destroyed activity.
        if (throttleTimer != null) {

            throttleTimer.cancel();
        }
    }

    /**
     * Represents an asynchronous verification task to be executed
     */
    final class VerificationTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(SignUpVerificationActivity.this, null, "Verifying...");
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Runs on a background thread. It stores the code in the shared authenticator before
            // verify is called.
            authenticator.code = params[0];

            return authenticator.verify(SignUpVerificationActivity.this);
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (progressDialog != null) {

                progressDialog.dismiss();
            }

            // The analytics event is chosen in this order: Facebook sign-up first, then email, and
            // otherwise SMS or authenticator-app.
            if (success) {

                if (fromFacebook) {

                    Analytics.with(SignUpVerificationActivity.this).track("Sign up: FB - Completed registration", new Properties().putValue("Username", authenticator.username));
                    new StringBuilder("Username: ").append(authenticator.username);
                } else if ("email".equals(verificationMethod)) {

                    Analytics.with(SignUpVerificationActivity.this).track("Sign up: MR - Email - Completed registration", new Properties().putValue("Username", authenticator.username));
                    new StringBuilder("Username: ").append(authenticator.username);
                } else {

                    Analytics.with(SignUpVerificationActivity.this).track("Sign up: MR - Completed registration", new Properties().putValue("Username", authenticator.username));
                    new StringBuilder("Username: ").append(authenticator.username);
                }

                Analytics.with(SignUpVerificationActivity.this).track("Signup Step", new Properties().putValue("Category", "Onboarding").putValue("Label", "Verified Account").putValue("Value", "10").putValue("Step", "3").putValue("username", authenticator.username));
                Analytics.with(SignUpVerificationActivity.this).track("Complete Registration", new Properties().putValue("username", authenticator.username));

                Bundle params = new Bundle();
                params.putString("Username", authenticator.username);
                AppEventsLogger logger = AppEventsLogger.newLogger(SignUpVerificationActivity.this);
                logger.logEvent("Sign-up", params);
                params = new Bundle();
                params.putString("fb_registration_method", fromFacebook ? "fb" : "email");
                logger.logEvent("fb_mobile_complete_registration", params);

                // A verified account whose password was wrong does not go on to the PIN screen.
                // The dialog offers a password reset or a restart of sign-up, each handled by its
                // own listener class.
                if (invalidPassword) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(SignUpVerificationActivity.this);

                    builder.setTitle("Invalid Password");
                    builder.setMessage("Account verified! Now, please reset your password to access your account.");
                    builder.setPositiveButton("Reset Password", new ResetPasswordClickListener(SignUpVerificationActivity.this));
                    builder.setNegativeButton("Dismiss", new SignupRestartClickListener(SignUpVerificationActivity.this));

                    passwordDialog = builder.create();
                    passwordDialog.show();
                } else {

                    // On a normal success, stories are disabled and their display count is reset
                    // to 0 both in memory and in the onboarding prefs. Session flags mark the
                    // sign-up as completed, and IS_SIGNUP_SESSION is saved before PinActivity
                    // opens.
                    Context context = SignUpVerificationActivity.this;
                    AppUtils.setStoriesEnabled(false, context);
                    AppUtils.storyDisplayCount = 0;
                    SharedPreferences.Editor onboardingEditor = context.getSharedPreferences("com.braletix.asia.coinslibrary.ONBOARDING_PREFS", Context.MODE_PRIVATE).edit();
                    onboardingEditor.putInt("STORY_DISPLAY_COUNT", AppUtils.storyDisplayCount);
                    onboardingEditor.apply();
                    AppSession.getInstance().basicInfoSubmitted = false;
                    AppSession.getInstance().setFbSignup(fromFacebook, SignUpVerificationActivity.this);
                    AppSession.getInstance().setSignupCompleted(true, SignUpVerificationActivity.this);
                    AppSession session = AppSession.getInstance();
                    session.preferences = getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor userEditor = session.preferences.edit();
                    userEditor.putBoolean("IS_SIGNUP_SESSION", true);
                    userEditor.apply();
                    app.config.FlagStore.getInstance().changed = false;
                    // PinActivity reads the MODE and SHOULD_LAUNCH_SPLASH extras; finish() takes
                    // this screen off the back stack.
                    Intent main = new Intent(SignUpVerificationActivity.this, PinActivity.class);
                    main.putExtra("MODE", 1);
                    main.putExtra("SHOULD_LAUNCH_SPLASH", true);
                    startActivity(main);
                    finish();
                }
            } else {

                // Shows the authenticator's own error text; the user stays on this screen to try
                // another code.
                MessageBar bar = MessageBar.make(SignUpVerificationActivity.this, authenticator.getErrorMessage(), MessageBar.STYLE_ALERT);
                bar.show();
            }
        }
    }

    /**
     * Represents an asynchronous resend code task to be executed
     */
    final class ResendCodeTask extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            // The throttle starts before the request finishes, so the resend controls stay hidden
            // for the full 30 seconds even if the request fails.
            progressDialog = ProgressDialog.show(SignUpVerificationActivity.this, null, "Requesting verification code...");
            resendCodeWrapper.setVisibility(View.INVISIBLE);
            throttleWrapper.setVisibility(View.VISIBLE);
            throttleTimer = new ThrottleCountdownTimer(SignUpVerificationActivity.this);
            throttleTimer.start();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Runs off the main thread and returns the authenticator's result for the verification
            // method currently stored in it.
            return authenticator.requestCode();
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (progressDialog != null) {

                progressDialog.dismiss();
            }

            if (success) {

                MessageBar bar = MessageBar.make(SignUpVerificationActivity.this, "New verification code requested.", MessageBar.STYLE_INFO);
                bar.show();

                // Re-applies the UI so a switch between SMS and email made with the resend links
                // becomes visible.
                applyVerificationMethodUi();
            } else {

                MessageBar bar = MessageBar.make(SignUpVerificationActivity.this, "An error occurred while requesting for a new verification code. Please try again.", MessageBar.STYLE_ALERT);
                bar.show();
            }
        }
    }

    /**
     * Requests a code with no progress dialog and no result handling. onCreate starts it for each
     * unverified phone or email error.
     */
    final class UnverifiedCodeRequestTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            return authenticator.requestCode();
        }
    }
}
