/*
 * Runs email sign-up with an optional referral or promo code. Typing a code of two or more
 * characters starts a PromoValidateTask and cancels any earlier one; its result sets promoStatus
 * (the validator's category, or "invalid") and promoNote, and the authorize button stays disabled
 * while the check runs. Tapping authorize fills a fresh UserAuthenticator from the form and
 * attaches the code according to promoStatus. It then starts SignUpTask, which opens the
 * verification screen on success or places the error on the matching field.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import wallet.util.WalletUtils;
import app.auth.PromoCodeValidator;
import com.braletix.asia.coinslibrary.utils.UserAuthenticator;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;

public class SignUpActivity extends AppCompatActivity {
    private EditText emailField;
    private EditText passwordField;
    private TextView tosLink;
    private Button authorizeButton;
    private UserAuthenticator authenticator;
    private TextView referralPromoText;
    private View referralPromoView;
    private TextView promoDescText;
    private ProgressBar promoProgress;
    private EditText codeField;
    private TextView errorText;
    /**
     * Null when no usable code has been validated, "invalid" after a failed check, otherwise the
     * validator's category; the authorize handler uses it to choose where the code goes.
     */
    private String promoStatus;
    /**
     * Reward text such as a currency code followed by an amount; set only for a nonzero amount and
     * stored before sign-up.
     */
    private String promoNote;
    /**
     * Always the most recent task, so the watcher can cancel it before starting a new one.
     */
    private PromoValidateTask promoValidateTask;
    /**
     * Kept as a field so the dialog's own button handlers can dismiss it.
     */
    AlertDialog invalidCodeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        Analytics.with(this).track("SignUpActivity");

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Tallyfund");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ab.setTitle(s);

        emailField = (EditText) findViewById(R.id.emailText);
        passwordField = (EditText) findViewById(R.id.passwordText);
        tosLink = (TextView) findViewById(R.id.tosLink);
        authorizeButton = (Button) findViewById(R.id.authorizeButton);
        codeField = (EditText) findViewById(R.id.codeText);
        referralPromoText = (TextView) findViewById(R.id.referralPromoText);
        referralPromoView = findViewById(R.id.referralPromoView);
        promoDescText = (TextView) findViewById(R.id.promoDescText);
        promoProgress = (ProgressBar) findViewById(R.id.promoValidateProgress);
        errorText = (TextView) findViewById(R.id.errorText);

        tosLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "https://tallyfund.example//tos";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        authorizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new authenticator on every tap means a code attached in an earlier attempt is
                // not carried over.
                authenticator = new UserAuthenticator();
                authenticator.loginType = "email";
                authenticator.tosAccepted = "1";
                authenticator.country = "PH";
                authenticator.username = emailField.getText().toString();
                authenticator.password = passwordField.getText().toString();
                // A code that was never validated (promoStatus null) is ignored and not sent.
                if(!codeField.getText().toString().isEmpty() && promoStatus != null) {
                    // With the code panel hidden, an "invalid" status falls through to the last
                    // branch and the code is sent as a promo code; only a visible panel triggers
                    // the confirmation.
                    if (promoStatus.equals("invalid") && referralPromoView.getVisibility() == View.VISIBLE) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
                        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                invalidCodeDialog.dismiss();
                                new SignUpTask().execute();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                invalidCodeDialog.dismiss();
                            }
                        });
                        builder.setMessage(getString(R.string.proceed_with_invalid_code));
                        invalidCodeDialog = builder.create();
                        invalidCodeDialog.show();
                        // Sign-up then happens only through the dialog's Proceed button, which
                        // sends no code.
                        return;
                    } else if (promoStatus.equals("referral")) {
                        authenticator.referralCode = codeField.getText().toString();
                    } else {
                        authenticator.promoCode = codeField.getText().toString();
                    }
                    // promoNote is reset to null on every finished validation, so only an accepted
                    // code with a nonzero amount stores a reward.
                    if(promoNote != null) UserAuthenticator.storePromoReward(promoNote, SignUpActivity.this);
                }
                new SignUpTask().execute();
            }
        });

        String email = getIntent().getStringExtra("email");
        if(email != null) {
            emailField.setText(email);
        }

        referralPromoText.setVisibility(View.VISIBLE);
        referralPromoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(referralPromoView.getVisibility() == View.GONE) {
                    referralPromoView.setVisibility(View.VISIBLE);
                } else {
                    referralPromoView.setVisibility(View.GONE);
                }
            }
        });

        // This task is never executed and only gives the watcher something to cancel the first
        // time.
        promoValidateTask = new PromoValidateTask();

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A trimmed text of "A" clears the state, while "AB" starts validation with
                // country "PH".
                if (!s.toString().trim().equals("") && s.toString().trim().length() > 1) {
                    // Cancelling makes isCancelled true, and AsyncTask then skips onPostExecute,
                    // so a superseded result never overwrites the newer state.
                    promoValidateTask.cancel(true);
                    promoValidateTask = new PromoValidateTask();
                    promoValidateTask.execute(s.toString().trim(), "PH");
                } else {
                    promoValidateTask.cancel(true);
                    promoStatus = null;
                    promoDescText.setVisibility(View.GONE);
                    promoProgress.setVisibility(View.GONE);
                    // Re-enabled here because cancelling a pending check would otherwise leave the
                    // button disabled by its onPreExecute.
                    authorizeButton.setEnabled(true);
                }
            }
        };

        codeField.addTextChangedListener(watcher);

        String referralCode = getIntent().getStringExtra("referralCode");
        if(referralCode != null) {
            referralPromoView.setVisibility(View.VISIBLE);
            // setText fires the watcher, so a referral code passed in the intent is validated at
            // once.
            codeField.setText(referralCode);
        }
    }

    final class SignUpTask extends AsyncTask {
        ProgressDialog progressDialog;
        /**
         * Null unless analytics holds an anonymousId; it is sent along with the sign-up request.
         */
        private String cookie;
        @Override
        protected Object doInBackground(Object[] params) {
            authenticator.loginType = "email";
            Boolean response = authenticator.signUp(SignUpActivity.this, cookie);
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            Boolean result = (Boolean)o;
            if(progressDialog != null) progressDialog.dismiss();
            if(result) {
                Analytics.with(SignUpActivity.this).track("Sign up: FB - Clicked create wallet", null);

                Intent intent = new Intent(SignUpActivity.this, SignUpVerificationActivity.class);

                Analytics.with(SignUpActivity.this).track("Signup Step",
                        new com.segment.analytics.Properties().putValue("Category", "Onboarding").putValue("Label", "Created Account").putValue("Value", "2").putValue("Step", "2").putValue("username", authenticator.username));

                intent.putExtra("authenticator", authenticator);
                startActivity(intent);
                setResult(RESULT_OK);
                finishActivity(1);
                finish();
            } else {
                // errorField sends the message to the email field for "username" and to the
                // password field for "password"; any other value, including null, uses the general
                // error text.
                if(authenticator.errorField != null && authenticator.errorField.equals("username")) {
                    emailField.setError(authenticator.getErrorMessage());
                } else if (authenticator.errorField != null && authenticator.errorField.equals("password")) {
                    passwordField.setError(authenticator.getErrorMessage());
                } else {
                    errorText.setText(authenticator.getErrorMessage());
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Hides the error from the previous attempt before a retry.
            errorText.setVisibility(View.GONE);
            progressDialog = ProgressDialog.show(SignUpActivity.this, null, "Signing up...");
            String anonymousId = Analytics.with(SignUpActivity.this).getAnalyticsContext().traits().getString("anonymousId");
            // Gives a cookie of the form "anonymousId=<id>", and only when the id is non-empty.
            if(!TextUtils.isEmpty(anonymousId)) cookie = "anonymousId=" + anonymousId;
        }
    }

    final class PromoValidateTask extends AsyncTask {
        PromoCodeValidator validator;
        @Override
        protected Object doInBackground(Object[] params) {
            // params[0] is the trimmed code and params[1] the country, "PH" from the watcher.
            String[] initParams = new String[]{(String)params[0], (String)params[1]};
            validator = new PromoCodeValidator();
            return validator.validate(initParams[0], initParams[1]);
        }

        @Override
        protected void onPostExecute(Object o) {
            Boolean result = (Boolean)o;
            // Drops the result of a task that was superseded by newer typing.
            if(!isCancelled()) {
                authorizeButton.setEnabled(true);
                promoProgress.setVisibility(View.GONE);
                promoNote = null;
                if(result) {
                    promoDescText.setText(validator.description);
                    promoDescText.setTextColor(getResources().getColor(R.color.text_green));
                    promoDescText.setVisibility(View.VISIBLE);
                    promoStatus = validator.category;
                    // For example, an amount of 50.00 gives "<mapped code> 50", because
                    // stripTrailingZeros and toPlainString remove the decimals; a null or zero
                    // amount gives no note.
                    if (validator.amount != null && validator.amount.compareTo(BigDecimal.ZERO) != 0)
                        promoNote = WalletUtils.mapCurrencyCode(validator.currency) + " " + validator.amount.stripTrailingZeros().toPlainString();
                } else {
                    promoDescText.setText(validator.errorMessage);
                    promoDescText.setTextColor(getResources().getColor(R.color.text_red));
                    promoDescText.setVisibility(View.VISIBLE);
                    // This status makes the authorize handler ask for confirmation when the code
                    // panel is visible.
                    promoStatus = "invalid";
                }
            }
        }

        @Override
        protected void onPreExecute() {
            promoDescText.setVisibility(View.GONE);
            promoProgress.setVisibility(View.VISIBLE);
            // Blocks sign-up until a result arrives, so the code's status is known before
            // authorize reads it.
            authorizeButton.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default: return super.onOptionsItemSelected(item);
        }
    }
}
