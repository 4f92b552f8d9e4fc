/*
 * Hosts either the login or the signup presenter, chosen by the intent's state extra (0 for login,
 * 1 for signup), and routes the presenter's results to the next screen. Switching mode or
 * submitting a login relaunches this activity with new extras and finishes the current instance. A
 * successful login passes the session to TwoStepVerificationActivity, and a session that needs
 * verification goes to SignUpVerificationActivity. The username is prefilled from the intent or,
 * failing that, from the first device account that looks like an email.
 */
package com.braletix.coinsapp.auth.controllers;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.braletix.coinsapp.auth.SignUpVerificationActivity;
import com.braletix.coinsapp.auth.TwoStepVerificationActivity;

import app.ui.BaseActivity;
import app.auth2.AuthViewModel;
import app.auth2.AuthViewModelFactory;
import app.auth.ui.AuthListener;
import app.auth.ui.AuthView;
import app.auth.ui.LoginView;
import app.auth.ui.SignupView;
import app.auth.AuthSession;
import wallet.util.WalletUtils;

import java.util.regex.Pattern;

public class AuthActivity extends BaseActivity implements AuthListener {
    public AuthView authPresenter;

    @Override
    public void onBack() {
        Intent intent = new Intent(this, AuthActivity.class);
        // The state is flipped: leaving the login view relaunches in signup (1), and leaving
        // signup relaunches in login (0).
        intent.putExtra("state", authPresenter instanceof LoginView ? 1 : 0);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLoginSuccess(AuthSession authenticator) {
        Intent intent = new Intent(this, TwoStepVerificationActivity.class);
        intent.putExtra("authenticator", authenticator);
        startActivity(intent);
        // RESULT_OK is set before finishing, so a caller that started this activity for a result
        // gets a success code.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onVerificationNeeded(AuthSession authenticator) {
        WalletUtils.reportMessage("screen|AuthActivity|" + authenticator);
        Intent intent = new Intent(this, SignUpVerificationActivity.class);
        intent.putExtra("authenticator", authenticator);
        startActivity(intent);
        finish();
    }

    @Override
    public void login(String username, String password) {
        // Relaunches in login state with the credentials as extras; onCreate then loads them into
        // the new LoginView.
        Intent intent = new Intent(this, AuthActivity.class);
        intent.putExtra("state", 0);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int state = 0;
        String referral_code = "";
        String username = null;
        String password = null;
        int signupType = 0;

        if (getIntent() != null) {
            state = getIntent().getIntExtra("state", 0);
            referral_code = getIntent().getStringExtra("referralCode");
            username = getIntent().getStringExtra("username");
            password = getIntent().getStringExtra("password");
            signupType = getIntent().getIntExtra("EXTRA_SIGNUP_TYPE", 0);
        }

        AuthViewModel model = new ViewModelProvider(this, new AuthViewModelFactory(this.getApplication())).get(AuthViewModel.class);

        // Only states 0 and 1 create a presenter. The default of 0 opens login when no state extra
        // is given.
        if (state == 0) {
            authPresenter = new LoginView(this, this, model);
        } else if (state == 1) {
            authPresenter = new SignupView(this, referral_code, this, signupType, model);
        }

        if (!TextUtils.isEmpty(username)) {
            authPresenter.setUsername(username);
        } else {
            // The prefill runs only when GET_ACCOUNTS is granted, and it takes the first account
            // name that matches the email pattern.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                AccountManager manager = AccountManager.get(this);
                Account[] accounts = manager.getAccounts();
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        String possibleEmail = account.name;
                        authPresenter.setUsername(possibleEmail);
                        break;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(password)) {
            authPresenter.setPassword(password);
        }

        setContentView(authPresenter.getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the presenter when the activity is destroyed.
        authPresenter.reset();
    }
}
