/*
 * Builds the email update screen, caches its widgets, and forwards submit, resend, code-submit and
 * success-button clicks to every registered listener. Four layout modes are tracked in the
 * viewState string: change-address, add-address, code entry and success. Each mode method rewrites
 * the header, labels and visibility to match its mode. getState exports viewState together with
 * the email and code text, and setFields replays them, so the two methods together can rebuild the
 * same mode. The screen also owns two separate progress dialogs, one for checking the address and
 * one for verifying the code, each opened and closed by its own pair of methods.
 */
package com.braletix.coinsapp.settings.account.email;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.google.android.material.snackbar.Snackbar;

import androidx.lifecycle.Lifecycle;
import androidx.core.content.ContextCompat;

import app.mobile.core.account.AppSession;
import app.kyc.email.EmailUpdateView;

import java.util.HashMap;
import java.util.Map;

public class UpdateEmailViewUiImpl extends BaseLifecycleAwareObservableViewUi<EmailUpdateView.Listener> implements
        EmailUpdateView {

    public Button ctaButton;
    /**
     * One of view_state_check_change, view_state_check_link, view_state_verify or
     * view_state_success; it stays null until a mode method runs.
     */
    public String viewState;

    public TextView headerText;
    public TextView emailLabel;
    public TextView descriptionText;
    public EditText emailText;
    public EditText codeText;
    public Button sendCodeButton;
    public TextView sentText;
    public Button submitButton;
    public ViewGroup errorContainer;
    public View requestCodeView;
    public View successContainer;
    public View detailsContainer;
    public View sendCodeView;
    public TextView resendCodeText;
    /**
     * Kept so that showSuccess can dismiss the dialog that hideLoading opened.
     */
    public ProgressDialog checkProgressDialog;
    /**
     * Kept so that showRetry can dismiss the dialog that disableSubmit opened.
     */
    public ProgressDialog verifyProgressDialog;

    public UpdateEmailViewUiImpl(Lifecycle viewHost, LayoutInflater inflater,
                                        ViewGroup parent) {
        super(viewHost, inflater, parent);

        // Widgets are looked up once here and cached in fields for the mode methods.
        headerText = (TextView) findChildView(R.id.header);
        emailLabel = (TextView) findChildView(R.id.emailLabel);
        emailText = (EditText) findChildView(R.id.emailText);
        descriptionText = (TextView) findChildView(R.id.description);
        submitButton = (Button) findChildView(R.id.submitButton);
        errorContainer = (ViewGroup) findChildView(R.id.errorContainer);
        requestCodeView = findChildView(R.id.requestCodeView);
        sendCodeView = findChildView(R.id.sendCodeView);
        sentText = (TextView) findChildView(R.id.sentText);
        TextView codeLabel = (TextView) findChildView(R.id.verifCodeLabel);
        codeText = (EditText) findChildView(R.id.codeText);
        sendCodeButton = (Button) findChildView(R.id.sendCodeButton);
        resendCodeText = (TextView) findChildView(R.id.resendCode);
        successContainer = findChildView(R.id.successContainer);
        detailsContainer = findChildView(R.id.detailsContainer);
        ctaButton = (Button) findChildView(R.id.cta);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                  // Sends the raw field text to each listener; no validation happens at this
                  // layer.
                  listener.onNewEmailSubmitted(emailText.getText().toString());
                }
            }
        });

        resendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                    // The listener starts the countdown that makes this text unclickable, so
                    // repeated taps are blocked until it ends.
                    listener.onResendRequested();
                }
            }
        });

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                    // This button sits in the success panel that showCheckError reveals.
                    listener.onEmailUpdated();
                }
            }
        });
    }

    @Override
    public void showLoading() {
        // Change mode. The description embeds the email currently stored in AppSession, not the
        // text typed into the field.
        viewState = "view_state_check_change";
        headerText.setText(R.string.update_your_email);
        descriptionText.setText(getContext().getString(
                R.string.new_email_address_verif_message, AppSession.getInstance().getStoredEmail(getContext())));
        emailLabel.setText(R.string.new_email_address);
        submitButton.setText(R.string.update_email);
    }

    @Override
    public void hideLoading() {
        // Despite its name, this opens a progress dialog, whose reference is stored so it can be
        // dismissed later.
        checkProgressDialog = ProgressDialog.show(getContext(), null, "Submitting details...");
    }

    @Override
    public void showCheckError() {
        // Success mode: hides the form and shows the success panel.
        viewState = "view_state_success";
        detailsContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVerifyError() {
        // The HTML string is parsed so that showWarning can make its links tappable.
        Spanned spanned = Html.fromHtml(getContext().getString(R.string.email_verification_info_2));
        showWarning(spanned, errorContainer);
    }

    @Override
    public void clearError() {
        Spanned spanned = Html.fromHtml(getContext().getString(R.string.email_verification_info_1));
        showWarning(spanned, errorContainer);
    }

    @Override
    public void showSuccess() {
        // The guard lets this run from onDestroy or an error state even if no dialog was ever
        // opened.
        if (checkProgressDialog != null && checkProgressDialog.isShowing())
            checkProgressDialog.dismiss();
    }

    @Override
    public void enableSubmit() {
        // Add mode, used when the activity is started without mode 1.
        viewState = "view_state_check_link";
        headerText.setText(R.string.verify_your_email);
        descriptionText.setText(R.string.entering_your_email_gets_you_one_step_closer_to_a_verified_account);
        emailLabel.setText(R.string.email_address);
        submitButton.setText(R.string.update_email);
    }

    @Override
    public void disableSubmit() {
        // Unlike the check dialog, this message comes from a string resource.
        verifyProgressDialog = ProgressDialog.show(getContext(), null, getContext().getString(R.string.verifying_email_address));
    }

    public final void showWarning(CharSequence spanned, ViewGroup target) {
        // Any earlier view with the popupContainer id is removed from target first, so repeated
        // calls do not stack warnings.
        target.setVisibility(View.VISIBLE);

        View existing = findChildView(R.id.popupContainer);
        if (existing != null) {
            target.removeView(existing);
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With a non-null root, inflate attaches the layout and returns the root, so wrapper is
        // target itself and the lookup below searches all of it.
        View wrapper = inflater.inflate(R.layout.card_warning_anywhere, target);

        TextView label = (TextView) wrapper.findViewById(com.appsflyer.R.id.message);
        label.setText(spanned);
        // LinkMovementMethod is required for links inside the Spanned text to respond to taps.
        label.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void showRetry() {
        if (verifyProgressDialog != null && verifyProgressDialog.isShowing())
            verifyProgressDialog.dismiss();
    }

    @Override
    public void showEmailHint(String emailTyped) {
        // A duration of 0 equals Snackbar.LENGTH_LONG. The bar is styled with a red background and
        // light text to mark an error.
        Snackbar snackbar = Snackbar.make(getView(), emailTyped, 0);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.status_red_50));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.neutral_00));
        snackbar.show();
    }

    @Override
    public void showMessage(String message) {
        // Code-entry mode: the message is the email inserted into the sent-code text. The request
        // group is hidden and the code group is shown.
        viewState = "view_state_verify";
        headerText.setText(R.string.enter_code_sent_to_email);
        String displayText = getContext().getString(R.string.update_email_address_verif_code_sent, message);
        sentText.setText(displayText);
        requestCodeView.setVisibility(View.GONE);
        sendCodeView.setVisibility(View.VISIBLE);
        submitButton.setText(R.string.verify_email);
        // The click listener is set again on every call, replacing the previous one; it is the
        // only path that sends the code to listeners.
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                  listener.onOtpSubmitted(codeText.getText().toString());
                }
            }
        });
    }

    @Override
    public void showTitle(String updatedTitle) {
        // Used for the countdown text, so it writes to the resend label, not the header.
        resendCodeText.setText(updatedTitle);
    }

    @Override
    public void onBack() {
        resendCodeText.setTextColor(ContextCompat.getColor(getContext(), R.color.neutral_60));
        resendCodeText.setClickable(false);
    }

    @Override
    public Map<String, String> getState() {
        Map<String, String> map = new HashMap<>();
        // These keys must match the ones setFields and the activity's refresh read.
        map.put("view_state", viewState);
        map.put("email", emailText.getText().toString());
        map.put("code", codeText.getText().toString());
        return map;
    }

    @Override
    public void onSubmit() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's window token identifies the screen's window, so the keyboard closes even when
        // the code field has focus.
        imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
    }

    @Override
    public void onClear() {
        // Restores the link colour, the resend text and clickability that onBack removed.
        resendCodeText.setTextColor(ContextCompat.getColor(getContext(), R.color.coins_blue_50));
        resendCodeText.setText(R.string.resend_code);
        resendCodeText.setClickable(true);
    }

    @Override
    public void setFields(Map<String, String> map) {
        // The email is restored before the mode is replayed, so that code-entry mode shows the
        // restored address rather than an empty one.
        if (map.containsKey("email")) {
            emailText.setText(map.get("email"));
        }
        if (map.containsKey("code")) {
            codeText.setText(map.get("code"));
        }
        // A missing or unrecognised view_state leaves the current mode unchanged.
        if (map.get("view_state") != null) {
            if (map.get("view_state").equals("view_state_check_change")) {
                showLoading();
            } else if (map.get("view_state").equals("view_state_check_link")) {
                enableSubmit();
            } else if (map.get("view_state").equals("view_state_verify")) {
                showMessage(emailText.getText().toString());
            } else if (map.get("view_state").equals("view_state_success")) {
                showCheckError();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        // The layout whose widgets the constructor looks up.
        return R.layout.activity_verify_email;
    }
}
