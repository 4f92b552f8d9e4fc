package com.braletix.coinsapp.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import asia.coins.mobile.R;

import app.auth.AuthSession;
import app.auth.PromoCodeValidator;
import app.auth.tasks.CredentialLoginTask;
import app.auth.tasks.SignUpTask;
import app.auth2.FacebookSignupCallback;
import app.auth2.FacebookSignupResultCallback;

import com.braletix.asia.coinslibrary.utils.UserAuthenticator;
import com.segment.analytics.Analytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sign-up screen opened after Facebook returned a profile (FacebookGraphCallback): the e-mail comes
 * prefilled from the "email" extra, and an optional "referralCode" extra fills the code field. A code
 * is checked as it is typed (FacebookSignupCallback); the form is sent through SignUpTask
 * (FacebookSignupResultCallback opens the verification screen).
 */
public class FacebookSignupActivity extends AppCompatActivity {
    public EditText emailField;
    public EditText passwordField;
    public EditText codeField;
    public CheckBox agreeCheckBox;
    public Button authorizeButton;
    public TextView promoDescText;
    public ProgressBar promoProgress;
    public TextView errorText;
    public ProgressDialog progressDialog;

    public AuthSession signupRequest;
    public PromoCodeValidator promoRequest;
    public CredentialLoginTask promoTask;
    public SignUpTask signupTask;
    /** True while a code check runs; sign-up waits for it. */
    public boolean validatingPromo;
    /** Null until a check finishes, then "invalid" or the code's category (e.g. "referral"). */
    public String promoStatus;
    /** The reward text of a valid code, e.g. "PHP 50"; stored before sign-up. */
    public String signupReward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_sign_up);

        Analytics.with(this).screen("FacebookSignupActivity");

        emailField = (EditText) findViewById(R.id.emailText);
        passwordField = (EditText) findViewById(R.id.passwordText);
        codeField = (EditText) findViewById(R.id.codeText);
        agreeCheckBox = (CheckBox) findViewById(R.id.agreeCheckBox);
        authorizeButton = (Button) findViewById(R.id.authorizeButton);
        promoDescText = (TextView) findViewById(R.id.promoDescText);
        promoProgress = (ProgressBar) findViewById(R.id.promoValidateProgress);
        errorText = (TextView) findViewById(R.id.errorText);

        signupRequest = new AuthSession();
        promoRequest = new PromoCodeValidator();
        promoTask = new CredentialLoginTask(promoRequest);
        signupTask = new SignUpTask(this, signupRequest);

        String email = getIntent().getStringExtra("email");
        if (email != null) {
            emailField.setText(email);
        }

        // Authorize stays off until the terms are accepted and no code check is running.
        authorizeButton.setEnabled(false);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                authorizeButton.setEnabled(isChecked && !validatingPromo);
            }
        });

        findViewById(R.id.tosLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tallyfund.example//tos")));
            }
        });

        authorizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        codeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validatePromo(s.toString().trim());
            }
        });

        String referralCode = getIntent().getStringExtra("referralCode");
        if (referralCode != null) {
            codeField.setText(referralCode);
        }
    }

    /** Checks codes of two or more characters; a newer check replaces the running one. */
    public void validatePromo(String code) {
        if (code.length() < 2) {
            promoTask.dispose();
            validatingPromo = false;
            promoStatus = null;
            signupReward = null;
            promoProgress.setVisibility(View.GONE);
            promoDescText.setVisibility(View.GONE);
            authorizeButton.setEnabled(agreeCheckBox.isChecked());
            return;
        }
        promoTask.dispose();
        validatingPromo = true;
        promoStatus = null;
        signupReward = null;
        authorizeButton.setEnabled(false);
        promoDescText.setVisibility(View.GONE);
        promoProgress.setVisibility(View.VISIBLE);
        // The task hands its username and password to PromoCodeValidator.validate(code, region).
        promoTask.setUsername(code);
        promoTask.setPassword("PH");
        promoTask.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new FacebookSignupCallback(this));
    }

    public void submit() {
        if (validatingPromo) {
            return;
        }
        errorText.setVisibility(View.GONE);
        // SignUpTask sends username as "username", countryCode as "password", email as "region",
        // otp as "referral_code" and password as "social_event_code".
        signupRequest.username = emailField.getText().toString();
        signupRequest.countryCode = passwordField.getText().toString();
        signupRequest.email = "PH";
        signupRequest.otp = null;
        signupRequest.password = null;
        String code = codeField.getText().toString().trim();
        // An invalid or unchecked code is left out, as on the e-mail sign-up screen.
        if (!TextUtils.isEmpty(code) && promoStatus != null && !promoStatus.equals("invalid")) {
            if (promoStatus.equals("referral")) {
                signupRequest.otp = code;
            } else {
                signupRequest.password = code;
            }
            if (signupReward != null) {
                UserAuthenticator.storePromoReward(signupReward, this);
            }
        }
        progressDialog = ProgressDialog.show(this, null, "Signing up...");
        signupTask.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new FacebookSignupResultCallback(this));
    }

    @Override
    protected void onDestroy() {
        promoTask.dispose();
        signupTask.dispose();
        super.onDestroy();
    }
}
