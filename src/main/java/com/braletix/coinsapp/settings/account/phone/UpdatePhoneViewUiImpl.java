/*
 * Builds the phone verification layout and turns user actions into listener callbacks. The
 * request-code button sends the country code without its "+" plus the typed digits, the send-code
 * button sends the entered code, the resend text calls onBack, and the success button calls
 * onContinue. A spinner filled with CountryCodes names writes the matching dialing code into a
 * text field. The methods switch the layout between four steps, each marked by a viewState string,
 * and getState and renderState use that string and the field texts to save and restore the screen.
 */
package com.braletix.coinsapp.settings.account.phone;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import asia.coins.mobile.R;

import app.auth.CountryCodes;
import app.settings.phone.UpdatePhoneView;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpdatePhoneViewUiImpl extends BaseLifecycleAwareObservableViewUi<UpdatePhoneView.UpdatePhoneViewListener> implements UpdatePhoneView {

    /**
     * Because this is a LinkedHashMap, the key order is insertion order, which keeps spinner
     * position i matched to countryNames[i].
     */
    public LinkedHashMap<String, String> countryCodes = CountryCodes.getCountryCodes();
    public Object[] countryNames;

    public TextView headerText;
    public TextView descriptionText2;
    public TextView countryCodeText;
    public Spinner countrySpinner;
    public Button sendCodeButton;
    public Button requestCodeButton;
    public Button ctaButton;
    public TextView resendCodeText;
    public TextView sentText;
    public EditText codeText;
    public EditText phoneText;
    public ViewGroup errorContainer;
    /**
     * This dialog is opened by showDone and closed by showLoading; verifyingDialog is opened by
     * showVerifyError and closed by showCancel. Each show call replaces the stored reference with
     * the new dialog.
     */
    public ProgressDialog checkingDialog;
    public ProgressDialog verifyingDialog;
    public View detailsContainer;
    public View sendCodeView;
    public View requestCodeView;
    public View successContainer;

    /**
     * Holds one of "view_state_check_change", "view_state_check_link", "view_state_verify" or
     * "view_state_success", and stays null until a step method sets it.
     */
    public String viewState;

    public UpdatePhoneViewUiImpl(Lifecycle lifecycleOwner, LayoutInflater inflater, @Nullable ViewGroup viewGroup) {
        super(lifecycleOwner, inflater, viewGroup);

        headerText = findViewById(R.id.header);
        TextView descriptionText = findViewById(R.id.description);
        descriptionText2 = findViewById(R.id.description2);
        countrySpinner = findViewById(R.id.countrySpinner);
        countryCodeText = findViewById(R.id.countryCode);
        phoneText = findViewById(R.id.phoneText);
        errorContainer = findViewById(R.id.errorContainer);
        requestCodeView = findViewById(R.id.requestCodeView);
        sendCodeView = findViewById(R.id.sendCodeView);
        sentText = findViewById(R.id.sentText);
        codeText = findViewById(R.id.codeText);
        sendCodeButton = findViewById(R.id.sendCodeButton);
        countryNames = countryCodes.keySet().toArray();
        resendCodeText = findViewById(R.id.resendCode);
        successContainer = findViewById(R.id.successContainer);
        detailsContainer = findViewById(R.id.detailsContainer);
        ctaButton = findViewById(R.id.cta);

        // The top and bottom padding of the phone field are set to zero, while the left and right
        // padding are kept.
        phoneText.setPadding( phoneText.getPaddingLeft(), 0, phoneText.getPaddingRight(), 0);

        ArrayAdapter adapter = new ArrayAdapter (
                getContext(), // CONTEXT
                android.R.layout.simple_list_item_1,  // ID OF SPINNER SELECTION ITEM
                countryNames); // THE ARRAY OF DATA

        countrySpinner.setAdapter(adapter);
        // The spinner starts at CountryCodes.lastIndex, and the listener below writes "+" followed
        // by the selected country's code into countryCodeText.
        countrySpinner.setSelection(CountryCodes.lastIndex);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                countryCodeText.setText("+" + countryCodes.get(countryNames[i]));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        requestCodeButton = findViewById(R.id.requestCodeButton);
        requestCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (UpdatePhoneViewListener l: getListeners()) {
                    // substring(1) drops the "+" that the spinner listener added, so "+63" with
                    // "9171234567" is sent as "639171234567".
                    l.onCodeEntered(countryCodeText.getText().toString().substring(1) + phoneText.getText().toString());
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (UpdatePhoneViewListener l: getListeners()) {
                    l.onPhoneChanged(codeText.getText().toString());
                }
            }
        });

        countryCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // Tapping the shown code opens the same country dropdown as the spinner.
                countrySpinner.performClick();
            }
        });

        resendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (UpdatePhoneViewListener l: getListeners()) {
                    l.onBack();
                }
            }
        });

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (UpdatePhoneViewListener l: getListeners()) {
                    l.onContinue();
                }
            }
        });
    }

    @Override
    public void showVerifySuccess() {
        // Step used by the add flow: the request-code view stays visible and only the header and
        // description texts change.
        viewState = "view_state_check_link";
        headerText.setText(R.string.verify_your_mobile);
        descriptionText2.setText(R.string.send_code_to_this_phone);
    }

    @Override
    public void showVerifyError() {
        verifyingDialog = ProgressDialog.show(getContext(), null,
                "Loading...");
    }

    @Override
    public void showCancel() {
        if (verifyingDialog != null && verifyingDialog.isShowing()) {
            verifyingDialog.dismiss();
        }
    }

    @Override
    public void showPhoneField(String message) {
        // Shows the message as a long snackbar with a red background and neutral_00 text.
        Snackbar bar = Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG);
        View view = bar.getView();
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.status_red_50));
        TextView text = view.findViewById(R.id.snackbar_text);
        text.setTextColor(ContextCompat.getColor(getContext(), R.color.neutral_00));
        bar.show();
    }

    @Override
    public void showPhoneError(String formattedPhone) {
        // Moves to the code-entry step: the request view is hidden, the send view is shown, and
        // the caller's number appears after a "+".
        viewState = "view_state_verify";
        headerText.setText(R.string.settings_phone_update_enter_code_sent);
        sentText.setText(getContext().getString(R.string.update_email_address_verif_code_sent, "+" + formattedPhone));

        requestCodeView.setVisibility(View.GONE);
        sendCodeView.setVisibility(View.VISIBLE);
        sendCodeButton.setText(R.string.verify_phone_number);

        // The info card is replaced with the second verification message.
        showCheckError();
    }

    @Override
    public void showDone() {
        checkingDialog = ProgressDialog.show(getContext(), null,
                "Loading...");
    }

    @Override
    public void showNext() {
        // Step used by the change flow; it also relabels the send-code button, which
        // showPhoneError later relabels again for verification.
        viewState = "view_state_check_change";
        headerText.setText(R.string.update_your_phone);
        sendCodeButton.setText(R.string.send_code);
        descriptionText2.setText(R.string.settings_phone_update_description_2);
    }

    @Override
    public void showLoading() {
        // The null check covers a call made before showDone has ever created the dialog.
        if (checkingDialog != null) {
            if (checkingDialog.isShowing()) {
                checkingDialog.dismiss();
            }
        }
    }

    @Override
    public void showCheckSuccess () {
        Spanned message = Html.fromHtml(getContext().getString(R.string.phone_verification_info_1));
        showWarning(message, errorContainer);
    }

    @Override
    public void showCodeError(String msg) {
        resendCodeText.setText(msg);
    }

    @Override
    public void hideLoading() {
        // Greys out the resend text and makes it unclickable; showBack reverses both changes.
        resendCodeText.setTextColor(ContextCompat.getColor(getContext(), R.color.neutral_60));
        resendCodeText.setClickable(false);
    }

    @Override
    public void showCheckError () {
        Spanned message = Html.fromHtml(getContext().getString(R.string.phone_verification_info_2));
        showWarning(message, errorContainer);
    }

    public void showWarning(CharSequence message, final ViewGroup errorContainer) {
        errorContainer.setVisibility(View.VISIBLE);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // The lookup searches the whole root view, and a match is removed from errorContainer
        // before the new card is inflated.
        View v = findViewById(R.id.popupContainer);

        if (v != null) {
            errorContainer.removeView(v);
        }

        // With a non-null root and no attach flag, inflate attaches the card to errorContainer and
        // returns errorContainer itself, so the message lookup searches the whole container.
        View errorView = layoutInflater.inflate(
                R.layout.card_warning_anywhere,
                errorContainer);

        TextView messageView = errorView.findViewById(R.id.message);
        messageView.setText(message);

        // LinkMovementMethod makes links in the HTML message clickable.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void showRetry() {
        viewState = "view_state_success";
        // Replaces the details with the success container, whose button calls onContinue.
        detailsContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
    }


    @Override
    public Map<String, String> getState() {
        Map<String, String> state = new HashMap<>();
        // The viewState is stored even when it is still null. The country code is stored with its
        // "+", and renderState writes it back in the same form.
        state.put("view_state", viewState);
        state.put("phone", phoneText.getText().toString());
        state.put("code", codeText.getText().toString());
        state.put("country_code", countryCodeText.getText().toString());
        return state;
    }
    @Override
    public void showCodeField() {
        // Using the code field's window token hides the keyboard for that window, whichever field
        // has focus.
        InputMethodManager inputManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(
                codeText.getWindowToken(),
                0);
    }

    @Override
    public void showBack() {
        // The resend text gets coins_blue_50 colour and the resend label, and it becomes clickable
        // again after the countdown.
        resendCodeText.setTextColor(ContextCompat.getColor(getContext(), R.color.coins_blue_50));
        resendCodeText.setText(R.string.resend_code);

        resendCodeText.setClickable(true);
    }

    @Override
    public void renderState(Map<String, String> state) {
        // The fields are filled before the step is replayed, so the verify branch builds its
        // number from the restored country code and phone.
        if (state.containsKey("phone")) {
            phoneText.setText(state.get("phone"));
        }

        if (state.containsKey("code")) {
            codeText.setText(state.get("code"));
        }

        if (state.containsKey("country_code")) {
            countryCodeText.setText(state.get("country_code"));
        }

        if (state.containsKey("view_state")) {
            if (state.get("view_state").equals("view_state_check_change")) {
                showNext();

            } else if (state.get("view_state").equals("view_state_check_link")) {
                showVerifySuccess();

            } else if (state.get("view_state").equals("view_state_verify")) {
                // The "+" is removed here, and showPhoneError adds it back for display.
                showPhoneError(countryCodeText.getText().toString().substring(1) + phoneText.getText().toString());

            } else if (state.get("view_state").equals("view_state_success")) {
                // A view_state value that matches none of the four strings leaves the current
                // layout unchanged.
                showRetry();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_phone_verification;
    }
}
