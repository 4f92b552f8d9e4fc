/*
 * Runs the second login step. The user types or receives a one-time code, and VerifyCodeTask
 * submits it through the UserAuthenticator passed in the launching intent; on success the screen
 * hands off to PinActivity. That authenticator is shared state: the tasks write the entered code
 * and the chosen delivery type into it before calling its verify or request methods, and they use
 * the V1 variants when its loginVersion is "1". authType drives updateAuthUi, which switches
 * labels and icons between sms, email and app_auth. While the screen is resumed in sms mode, an
 * SMS listener pulls out a six-digit code and submits it. RequestCodeTask starts a 30-second
 * countdown that hides the resend controls until it ends.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import com.braletix.asia.coinslibrary.utils.UserAuthenticator;
import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;
import com.braletix.coinsapp.receivers.SMSReceiver;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwoStepVerificationActivity extends Activity {
    /**
     * Deserialized from the "authenticator" extra. It carries username, userId, tfaType,
     * tfaMethods, loginVersion and the otpCode sent for verification. onCreate reads its username
     * and userId unconditionally, so the launching intent must supply it.
     */
    private UserAuthenticator authenticator2;
    private EditText authenticator;
    /**
     * Current delivery channel: "sms", "email" or "app_auth". Any other value matches no branch in
     * updateAuthUi, so the UI stays as inflated.
     */
    private String authType;
    /**
     * Each RequestCodeTask creates a new one. It is held here so that onDestroy can cancel a
     * countdown that is still running.
     */
    CountDownTimer throttleTimer;
    View resendContainer, throttleWrapper;
    TextView throttleCountdown;

    private TextView changeTypeButton,resendCodeButton,resendCodeLabel,enterCodeText;
    private ImageView tfaIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.with(this).track("TwoStepVerificationActivity");
        setContentView(R.layout.activity_two_step_verification);
        Intent intent = getIntent();
        authenticator2 = (UserAuthenticator)intent.getSerializableExtra("authenticator");

        authenticator = (EditText) findViewById(R.id.codeText);
        Button button = (Button) findViewById(R.id.confirmButton);

        throttleWrapper = findViewById(R.id.throttleWrapper);
        throttleCountdown = (TextView) findViewById(R.id.throttleCountdown);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Analytics.with(TwoStepVerificationActivity.this).track("Login: Submitted TFA", null);
                new VerifyCodeTask().execute(authenticator.getText().toString());
            }
        });
        resendContainer = findViewById(R.id.resendCodeContainer);
        resendContainer.setVisibility(View.VISIBLE);
        tfaIcon = (ImageView) findViewById(R.id.tfaIcon);
        tfaIcon.setVisibility(View.VISIBLE);

        enterCodeText = (TextView) findViewById(R.id.enterCodeText);
        resendCodeButton = (TextView) findViewById(R.id.resendCode);
        resendCodeLabel = (TextView) findViewById(R.id.resendCodeLabel);
        changeTypeButton = (TextView) findViewById(R.id.changeTFAType);
        // If reading tfaType or updating the UI throws, authType falls back to app_auth.
        // updateAuthUi is not run again, so the layout keeps whatever state it reached before the
        // exception.
        try {
            authType = authenticator2.tfaType;
            updateAuthUi();
        }catch(Exception e){
            authType = "app_auth";
            e.printStackTrace();
        }

        resendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.with(TwoStepVerificationActivity.this).track("Login: Clicked resend code", null);
                new RequestCodeTask().execute();
            }
        });

        changeTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching channels needs both a current type and the list of methods available
                // to the account.
                if(authType == null || authenticator2.tfaMethods == null){
                    return;
                }

                // With only one method linked, switching is impossible. The message names the
                // channel the account lacks, which is the opposite of the current one. For
                // app_auth nothing is shown.
                if(authenticator2.tfaMethods.length == 1){
                    if(authType.equals("email")){
                        MessageBar.make(TwoStepVerificationActivity.this, "This account does not have a mobile number linked", MessageBar.TYPE_ERROR).show();
                    }else if(authType.equals("sms")){
                        MessageBar.make(TwoStepVerificationActivity.this, "This account does not have an email linked", MessageBar.TYPE_ERROR).show();
                    }
                    return;
                }
                String label = "";
                // Toggles between channels: email becomes sms and sms becomes email. Any other
                // type leaves authType unchanged and the label empty.
                if(authType.equals("email")){
                    authType = "sms";
                    label = String.format("Requested %1$s OTP", "Email");
                }else if(authType.equals("sms")){
                    authType = "email";
                    Analytics.with(TwoStepVerificationActivity.this).track("Login: Requested OTP via email", null);
                    label = String.format("Requested %1$s OTP", "SMS");
                }
                Analytics.with(TwoStepVerificationActivity.this).track(
                        "Login Step",
                        new Properties()
                                .putValue("Category", "Login")
                                .putValue("Label", label)
                                .putValue("Value", "2")
                                .putValue("Step", "2")
                                .putValue("username", authenticator2.username)
                );
                updateAuthUi();
                // Copied into the authenticator before RequestCodeTask runs, so the request goes
                // out over the newly chosen channel.
                authenticator2.tfaType = authType;
                new RequestCodeTask().execute();

            }
        });

        // A non-blank "code" extra from the launcher is placed in the field and submitted at once,
        // with no manual entry. A whitespace-only value is ignored.
        String code = getIntent().getStringExtra("code");
        if(code!=null && !code.trim().equals("")) {
            authenticator.setText(code);
            new VerifyCodeTask().execute(authenticator.getText().toString());
        }

        TextView logOutText = (TextView) findViewById(R.id.logoutText);
        logOutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.with(TwoStepVerificationActivity.this).track("Login: Clicked sign in with different account", null);
                // After logout the onboarding screen opens, and finish removes this screen so Back
                // cannot return to the half-finished login.
                UserAuthenticator.logout(TwoStepVerificationActivity.this);
                Intent intent = new Intent(TwoStepVerificationActivity.this, OnboardingActivity.class);
                startActivity(intent);
                finish();
            }
        });


        // Ties the analytics events that follow to the authenticator's userId, with the username
        // attached as a trait.
        Traits props = new Traits();
        props.putValue("username", authenticator2.username);
        Analytics.with(this).identify(authenticator2.userId,props, null);

        Analytics.with(this).track(
                "Login Step",
                new Properties()
                        .putValue("Category", "Login")
                        .putValue("Label", "Viewed TFA Form")
                        .putValue("Value", "2")
                        .putValue("Step", "2")
                        .putValue("username", authenticator2.username)
        );
        Analytics.with(this).track("Login: Viewed TFA", null);
    }

    /**
     * Applies the current authType to the resend button, the label, the prompt text, the icon and
     * the channel-switch button. It returns early on null. The sms and email branches do not
     * change the resend button's visibility; only app_auth hides it, along with the switch option.
     */
    private void updateAuthUi(){
        if(authType == null){
            return;
        }

        if(authType.equals("sms")){
            resendCodeButton.setText("Resend code");
            resendCodeLabel.setVisibility(View.VISIBLE);
            enterCodeText.setText(getString(R.string.enter_sms_code));
            tfaIcon.setImageResource(R.drawable.icon_phone_check);
            changeTypeButton.setVisibility(View.VISIBLE);
            changeTypeButton.setText("Send code via email");
        }else if(authType.equals("email")){
            resendCodeButton.setText("Resend email");
            resendCodeLabel.setVisibility(View.VISIBLE);
            enterCodeText.setText(getString(R.string.enter_email_code));
            tfaIcon.setImageResource(R.drawable.icon_mail);
            changeTypeButton.setVisibility(View.VISIBLE);
            changeTypeButton.setText("Send code via SMS");
        }else if(authType.equals("app_auth")){
            resendCodeButton.setVisibility(View.GONE);
            resendCodeLabel.setVisibility(View.GONE);
            enterCodeText.setText(getString(R.string.enter_otp_code));
            tfaIcon.setImageResource(R.drawable.icon_otp);
            changeTypeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // authType is checked only here. If the user switches to sms while the screen is showing,
        // the listener is registered at the next resume.
        if("sms".equals(authType)){
            SMSReceiver.setListener(new SMSReceiver.SmsCodeListener() {
                @Override
                public void onSmsReceived(String message) {
                    try {
                        // Only messages that begin with this prefix are parsed. Any other SMS is
                        // ignored and the field is left as it is.
                        if (message.startsWith("Coins")) {
                            String smsCode = "";

                            // six-digit code not surrounded by other digits
                            Pattern pattern = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
                            // Example: "code 482913 expires" yields 482913. "1234567" yields
                            // nothing, because the lookarounds reject a run of seven digits.
                            Matcher matcher = pattern.matcher(message);
                            if (matcher.find()) {
                                smsCode = matcher.group();
                            }

                            // When no match is found, the field is cleared and nothing is
                            // submitted.
                            authenticator.setText(smsCode);
                            if (!smsCode.trim().equals("")) {
                                new VerifyCodeTask().execute(authenticator.getText().toString());
                            }
                        }
                    }catch(Exception e){
                        WalletUtils.reportThrowable(e);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Clearing the listener stops the receiver from writing into or submitting from a screen
        // that is no longer in the foreground.
        SMSReceiver.setListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(throttleTimer!=null){
            throttleTimer.cancel();
        }
    }

    final class VerifyCodeTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(TwoStepVerificationActivity.this, null, "Verifying...");
            Analytics.with(TwoStepVerificationActivity.this).track(
                    "Login Step",
                    new Properties()
                            .putValue("Category", "Login")
                            .putValue("Label", "Submitted OTP")
                            .putValue("Value", "2")
                            .putValue("Step", "2")
                            .putValue("username", authenticator2.username)
            );
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The verify methods take no code argument, so this assignment is how the entered code
            // reaches them. It runs on the background thread just before the call.
            authenticator2.otpCode = params[0];

            // loginVersion must be non-null here. "1" selects the V1 verification path; any other
            // value uses the default path.
            if(authenticator2.loginVersion.equals("1")){
                return authenticator2.verifyCodeV1(TwoStepVerificationActivity.this);
            }else{
                return authenticator2.verifyCode(TwoStepVerificationActivity.this);
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if(progressDialog!= null) {
                progressDialog.dismiss();
            }
            // On success the session lock flag is cleared, PinActivity is started with MODE 1 and
            // the splash flag, and this screen finishes.
            if (success) {
                Analytics.with(TwoStepVerificationActivity.this).track(
                        "Login Step",
                        new Properties()
                                .putValue("Category", "Login")
                                .putValue("Label", "Logged In")
                                .putValue("Value", "3")
                                .putValue("Step", "3")
                                .putValue("username", authenticator2.username)
                );

                AppSession.getInstance().locked = false;

                Intent intent = new Intent(TwoStepVerificationActivity.this, PinActivity.class);
                intent.putExtra("MODE", 1);
                intent.putExtra("SHOULD_LAUNCH_SPLASH", true);
                startActivity(intent);
                finish();

            } else {
                // On failure the authenticator's own error text is shown, and the entered code
                // stays in the field so the user can retry.
                MessageBar.make(TwoStepVerificationActivity.this, authenticator2.getErrorMessage(), MessageBar.TYPE_ERROR).show();
            }
        }
    }

    final class RequestCodeTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(TwoStepVerificationActivity.this, null, "Requesting verification code...");

            // The countdown starts before the request result is known, so the resend controls stay
            // hidden for 30 seconds even if the request fails.
            resendContainer.setVisibility(View.GONE);
            throttleWrapper.setVisibility(View.VISIBLE);

            // Runs for 30000 ms and calls onTick roughly every 1000 ms.
            throttleTimer = new CountDownTimer(30000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates. For example, 29500 ms gives 29 s, which is 0
                    // minutes and 29 seconds, shown as "00:29".
                    long remainingTime = millisUntilFinished / 1000;
                    long minutes = remainingTime / 60;
                    long seconds = remainingTime % 60;

                    String formattedTime = String.format("%02d:%02d", minutes, seconds);
                    throttleCountdown.setText(formattedTime);
                }
                // Puts the resend controls back once the 30 seconds have passed.
                public void onFinish() {
                    resendContainer.setVisibility(View.VISIBLE);
                    throttleWrapper.setVisibility(View.GONE);
                    if(throttleTimer!=null) {
                        throttleTimer.cancel();
                    }
                }
            };
            throttleTimer.start();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Uses the same loginVersion rule as VerifyCodeTask, so the request and the
            // verification go through matching API versions.
            if(authenticator2.loginVersion.equals("1")){
                return authenticator2.requestCodeV1();
            }else{
                return authenticator2.requestCode();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(progressDialog!=null) {
                progressDialog.dismiss();
            }
            if(result){
                MessageBar.make(TwoStepVerificationActivity.this, "New verification code requested.", MessageBar.TYPE_SUCCESS).show();
                // Refreshes the labels after a successful request, for example after a channel
                // switch.
                updateAuthUi();
            }else{
                MessageBar.make(TwoStepVerificationActivity.this, "An error occurred while requesting for a new verification code. Please try again.", MessageBar.TYPE_ERROR).show();
            }
        }
    }
}
