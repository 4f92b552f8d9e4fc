package com.braletix.coinsapp.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.mobile.core.account.AppSession;
import app.tfa.TfaView;
import app.tfa.TwoFactorView;

/**
 * Asks for the two-factor code before a payment or transfer goes out. The prompt follows the
 * account's two-factor type (SMS, e-mail, otherwise an authenticator app); a non-empty code is
 * handed to the listener and the dialog closes.
 */
public class PinDialogFragment extends DialogFragment implements TfaView.TfaViewListener {

    public interface TwoFactorListener {
        void onCodeEntered(String code);
    }

    public TwoFactorListener listener;
    public TwoFactorView twoFactorView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        twoFactorView = new TwoFactorView(requireActivity().getLayoutInflater());
        twoFactorView.listener = this;
        String type = AppSession.getInstance().tfAuthType;
        if ("sms".equals(type)) {
            twoFactorView.showSmsPrompt();
        } else if ("email".equals(type)) {
            twoFactorView.showEmailPrompt();
        } else {
            twoFactorView.showOtpPrompt();
        }
        // The code was sent with the request that asked for it, so there is nothing to resend or
        // switch from here.
        twoFactorView.setResendVisible(false);
        twoFactorView.setChangeTypeVisible(false);
        twoFactorView.setThrottleVisible(false);
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Two-factor authentication")
                .setView(twoFactorView.getView())
                .setNegativeButton("Cancel", null)
                .create();
    }

    @Override
    public void onConfirm(String code) {
        if (TextUtils.isEmpty(code) || code.trim().isEmpty()) {
            twoFactorView.codeInput.setError("Please enter the code");
            return;
        }
        dismiss();
        if (listener != null) {
            listener.onCodeEntered(code.trim());
        }
    }

    @Override
    public void onResend() {
    }

    @Override
    public void onChangeType() {
    }
}
