/*
 * Builds the sign-up screen and ties its controls to the presenter stored in listener, with a
 * phone mode (0) and an email mode (1) that a link toggles. The sign-up button is enabled only
 * while the terms box is checked and loading is false; the check listener and setLoading share
 * that rule. Each edit to the code field goes to the presenter's submitPhone. On submit, the
 * presenter's status decides how an entered code is stored before the AuthSession request is sent
 * through submitSignup. The phone field is held to phonePrefix by a text watcher, and the
 * ignoreTextChange flag lets setPhonePrefix write the field without triggering it.
 */
package app.auth.view;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.google.android.material.textfield.TextInputLayout;

import com.segment.analytics.Properties;
import com.segment.analytics.Analytics;
import app.auth.ui.DismissListener;
import app.auth.ui.SignupConfirmListener;
import app.config.AppUtils;
import app.auth.AuthSession;

public class SignupView {
    public EditText emailInput;
    public EditText passwordInput;
    public Button signUpButton;
    public TextView signInText;

    public TextView errorText;
    public SignupListener listener;
    public EditText codeInput;
    public View referralPromoView;
    public TextView promoDescText;
    public ProgressBar promoProgress;
    public View phoneContainer;
    public Spinner countrySpinner;
    public EditText phoneInput;
    /**
     * The country prefix that the phone field must begin with; while it is null, the watcher
     * enforces nothing.
     */
    public String phonePrefix;
    /**
     * True after setLoading(true), while the promo progress bar shows; it keeps the sign-up button
     * disabled even when the terms box is checked.
     */
    public boolean loading;

    public interface SignupListener {

    }

    public View rootView;
    public CheckBox agreeCheckBox;
    public TextInputLayout emailLayout;
    public TextView changeSignupTypeText;
    /**
     * Set by setPhonePrefix so that the watcher skips the one change its own setText causes,
     * instead of resetting the prefix again.
     */
    public boolean ignoreTextChange;

    public SignupView(LayoutInflater inflater) {
        // The layout is inflated with a null parent; the caller must attach rootView.
        rootView = inflater.inflate(R.layout.layout_signup, null);

        emailLayout = rootView.findViewById(R.id.emailInputLayout);
        // A hint set here replaces any hint in the layout.
        emailLayout.setHint("EMAIL ADDRESS");

        phoneContainer = rootView.findViewById(R.id.phoneContainer);
        countrySpinner = rootView.findViewById(R.id.countrySpinner);
        phoneInput = rootView.findViewById(R.id.phoneText);
        TextView countryCodeText = rootView.findViewById(R.id.countryCode);
        changeSignupTypeText = rootView.findViewById(R.id.changeSignupType);
        signInText = rootView.findViewById(R.id.signInText);
        TextView passwordGuideText = rootView.findViewById(R.id.passwordGuide);
        emailInput = rootView.findViewById(R.id.emailText);
        passwordInput = rootView.findViewById(R.id.passwordText);
        TextView tosLink = rootView.findViewById(R.id.tosLink);
        agreeCheckBox = rootView.findViewById(R.id.agreeCheckBox);
        signUpButton = rootView.findViewById(R.id.authorizeButton);
        codeInput = rootView.findViewById(R.id.codeText);
        TextView referralPromoText = rootView.findViewById(R.id.referralPromoText);
        referralPromoView = rootView.findViewById(R.id.referralPromoView);
        promoDescText = rootView.findViewById(R.id.promoDescText);
        promoProgress = rootView.findViewById(R.id.promoValidateProgress);
        errorText = rootView.findViewById(R.id.errorText);

        ImageView logo = rootView.findViewById(R.id.logo);

        // A failure setting the logo is sent as analytics event "dev_signup_logo" with the
        // exception message instead of failing the constructor.
        try {
            logo.setImageResource(R.drawable.coins_logo);

        } catch (Exception e) {
            Analytics tracker = Analytics.with(inflater.getContext());
            Properties params = new Properties();
            params.putValue("message", e.getMessage());
            tracker.track("dev_signup_logo", params, null);
        }

        changeSignupTypeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other handlers there is no null check here, so listener must be set
                // before this text can be tapped.
                app.auth.ui.SignupView presenter = (app.auth.ui.SignupView) listener;
                // Toggles between phone (0) and email (1) sign up
                presenter.mode = presenter.mode == 0 ? 1 : 0;
                // The event follows the new mode: switching from email (1) to phone gives mode 0
                // and tracks "Mobile Instead".
                if (presenter.mode == 0) {
                    Analytics.with(presenter.context).track("Sign up_User Clicks Mobile Instead", null, null);
                } else {
                    Analytics.with(presenter.context).track("Sign up_User Clicks Email Instead", null, null);
                }
                presenter.updateModeVisibility();
            }
        });

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both conditions are needed: checking the box while a code is still loading
                // leaves the button disabled until setLoading(false) runs.
                signUpButton.setEnabled(!loading && buttonView.isChecked());
            }
        });
        // setChecked(false) fires the listener only if the box was checked, so the button is also
        // disabled directly on the next line.
        agreeCheckBox.setChecked(false);
        signUpButton.setEnabled(false);
        // Adds two clickable spans to tosLink, for the terms and the privacy strings; each opens
        // its page with the presenter's context and turns off the underline.
        AppUtils.applyLinkSpans(tosLink, R.string.tos, R.string.terms_of_service, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    AppUtils.openUrl(((app.auth.ui.SignupView) listener).context, "https://wallet.example/user-agreement");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, R.string.privacy_policy, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    AppUtils.openUrl(((app.auth.ui.SignupView) listener).context, "https://wallet.example/privacy");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, R.color.story_color6, true);


        referralPromoText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only GONE counts as hidden, so a view that is INVISIBLE is set to GONE on the
                // next tap.
                if (referralPromoView.getVisibility() == View.GONE) {
                    referralPromoView.setVisibility(View.VISIBLE);
                } else {
                    referralPromoView.setVisibility(View.GONE);
                }
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Runs on every edit, deletions included, and passes the whole current code
                    // text, not only the change.
                    String pin = s.toString();
                    ((app.auth.ui.SignupView) listener).submitPhone(pin);
                }
            }
        };

        codeInput.addTextChangedListener(textWatcher);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    String password = passwordInput.getText().toString();
                    String enteredCode = codeInput.getText().toString();
                    app.auth.ui.SignupView presenter = (app.auth.ui.SignupView) listener;
                    AuthSession request = presenter.model.getSignupRequest();
                    String identifier;
                    // The identifier comes from the phone field in mode 0 and from the email field
                    // otherwise.
                    if (presenter.mode == 0) {
                        identifier = presenter.binding.phoneInput.getText().toString();
                    } else {
                        identifier = presenter.binding.emailInput.getText().toString();
                    }
                    // Only type 1 gives "email". Every other value gives "sms". Mode "1" and
                    // country "PH" are always sent.
                    // AuthSession slots as SignUpTask sends them: countryCode is "password", email "region",
                    // otp "referral_code", password "social_event_code"; firstName "1" marks a sign-up.
                    request.tfaType = presenter.mode == 1 ? "email" : "sms";
                    request.firstName = "1";
                    request.setEmail("PH");
                    request.username = identifier;
                    // The saved type is 1 only when the text contains "@" and passes isValidEmail,
                    // so "abc" typed in email mode still saves 0.
                    if (identifier.contains("@") && AppUtils.isValidEmail(identifier)) {
                        AuthSession.saveIdentifierType(presenter.context, 1);
                    } else {
                        AuthSession.saveIdentifierType(presenter.context, 0);
                    }
                    request.countryCode = password;
                    // An empty code, or a null status, skips all code handling, and the request is
                    // sent without a code.
                    if (!enteredCode.isEmpty()) {
                        String codeType = presenter.status;
                        if (codeType != null) {
                            // Ask before signing up with a code that failed validation
                            if (codeType.equals("invalid") && presenter.binding.referralPromoView.getVisibility() == View.VISIBLE) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(presenter.context);
                                builder.setPositiveButton("Proceed", new SignupConfirmListener(presenter));
                                builder.setNegativeButton("Cancel", new DismissListener(presenter));
                                builder.setMessage(presenter.context.getString(R.string.proceed_with_invalid_code));
                                builder.show();
                                // Returning here skips submitSignup; the dialog's Proceed and
                                // Cancel listeners decide what happens next.
                                return;
                            }
                            // Only "referral" goes to the otp slot. Any other status goes to the
                            // password slot, including "invalid" when the promo section is hidden.
                            if (presenter.status.equals("referral")) {
                                request.setOtp(enteredCode);
                            } else {
                                request.setPassword(enteredCode);
                            }
                            String codeReference = presenter.balanceText;
                            // A non-null balanceText is saved as the sign-up reward reference
                            // before the request goes out.
                            if (codeReference != null) {
                                AuthSession.saveSignupReward(codeReference, presenter.context);
                            }
                        }
                    }
                    // Runs after the whole request is filled in, so any code and identifier type
                    // are already set.
                    presenter.submitSignup();
                }
            }
        });

        signInText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ((app.auth.ui.SignupView) listener).listener.onBack();
                }
            }
        });

        // Keeps the country prefix at the start of the phone number
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The first change after setPhonePrefix is the one its own setText made; it is
                // ignored and the flag is cleared.
                if (ignoreTextChange) {
                    ignoreTextChange = false;

                }else if (charSequence != null && phonePrefix != null) {
                    // Text that loses the prefix is reset to the prefix alone, so with "+63",
                    // deleting back to "+6" leaves "+63" and drops the rest of the number.
                    if (!charSequence.toString().startsWith(phonePrefix)) {
                        setPhonePrefix(phonePrefix);
                    }
                }else if (phonePrefix != null){
                    setPhonePrefix(phonePrefix);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void setPhonePrefix(String phonePrefix) {
        // The flag must be set before setText, because setText calls onTextChanged right away.
        this.ignoreTextChange = true;
        this.phonePrefix = phonePrefix;
        phoneInput.setText(phonePrefix);
        // The cursor moves to the end so typing continues after the prefix.
        phoneInput.setSelection(phoneInput.getText().length());
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // While loading, the promo description is swapped for the progress bar and sign-up is
        // blocked.
        if (loading) {
            promoDescText.setVisibility(View.GONE);
            promoProgress.setVisibility(View.VISIBLE);
            signUpButton.setEnabled(false);
        } else {
            // When loading ends, the button follows the terms box again, so it stays disabled
            // unless the box is checked.
            signUpButton.setEnabled(agreeCheckBox.isChecked());
            promoProgress.setVisibility(View.GONE);
            promoDescText.setVisibility(View.VISIBLE);
        }
    }

    public void setErrorVisible(boolean errorVisible) {
        // GONE, so the hidden error text takes no layout space.
        errorText.setVisibility(errorVisible ? View.VISIBLE : View.GONE);
    }
}
