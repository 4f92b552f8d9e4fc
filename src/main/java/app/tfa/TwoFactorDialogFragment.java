/*
 * Dialog that asks for a two-factor code. onCreateDialog reads the type and the dialog kind from
 * the arguments, picks one of two layouts, builds the SMS, email and app-code methods, and
 * activates the one matching the type. Resend and type switching notify the result listener and
 * start a 30-second throttle. Confirming marks the dialog submitted, calls the submit listener and
 * dismisses, which then fires the dismiss listener.
 */
package app.tfa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.mobile.core.account.AppSession;

public class TwoFactorDialogFragment extends DialogFragment implements TfaHost, TfaView.TfaViewListener {

    public TfaView view;
    public String tfaType;
    public TfaMethod method;
    public TfaMethod smsMethod;
    public TfaMethod emailMethod;
    public TfaMethod otpMethod;

    public SubmitListener submitListener;
    public ResultListener resultListener;
    public DismissListener dismissListener;
    /**
     * Reset on each dialog creation and set only by submit, so a dismiss listener can tell a
     * submitted code from a plain close through isSubmitted.
     */
    public boolean submitted = false;

    public CountDownTimer throttleTimer;

    public static TwoFactorDialogFragment createWithType(String tfaType) {
        TwoFactorDialogFragment fragment = new TwoFactorDialogFragment();
        Bundle args = new Bundle();
        // Kind 0 selects the full TwoFactorView layout; createWithMessage passes 1, which selects
        // MfaView.
        args.putInt("dialog_type", 0);
        args.putString("tfaType", tfaType);
        fragment.setArguments(args);
        return fragment;
    }

    public static TwoFactorDialogFragment createWithMessage(String tfaType, String message) {
        TwoFactorDialogFragment fragment = new TwoFactorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialog_type", 1);
        args.putString("tfaType", tfaType);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    public interface SubmitListener {
        void onSubmit(String code);
    }

    public interface ResultListener {
        void onResult(String method);
    }

    public interface DismissListener {
        void onDismiss();
    }

    public void setSubmitListener(SubmitListener listener) {
        this.submitListener = listener;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setMethod(TfaMethod method) {
        // Stored before activate so that later resends and type switches see the new method. The
        // view must already exist, because activate reaches it through getTfaView.
        this.method = method;
        this.method.activate();
    }

    @Override
    public void onResend() {
        updateThrottle(true);

        if (resultListener != null)
            resultListener.onResult(method.getTypeName());
    }

    @Override
    public TfaView getTfaView() {
        return view;
    }

    @Override
    public void onChangeType() {
        // Only SMS flips to email; email and the app-code method both switch to SMS.
        if (method instanceof SmsMethod)
            setMethod(emailMethod);
        else
            setMethod(smsMethod);

        // Runs after activate, so hiding resend and the type switch overrides what the new method
        // just showed.
        updateThrottle(true);

        if (resultListener != null)
            resultListener.onResult(method.getTypeName());
    }

    // While throttling, resend and type switch are hidden for 30 seconds and a countdown is shown
    public final void updateThrottle(boolean isThrottling) {
        view.setResendVisible(!isThrottling);
        view.setChangeTypeVisible(!isThrottling);
        view.setThrottleVisible(isThrottling);

        if (isThrottling) {
            throttleTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates: 29500 ms gives 29 s and 0 min, shown as 00:29.
                    long seconds = millisUntilFinished / 1000;
                    long minutes = seconds / 60;
                    seconds = seconds % 60;

                    String countdownText = String.format("%02d:%02d", minutes, seconds);
                    view.setCountdownText(countdownText);
                }

                @Override
                public void onFinish() {
                    // Ending the throttle shows resend and the type switch again and hides the
                    // countdown.
                    updateThrottle(false);
                }
            };
            throttleTimer.start();
        }
        else {
            if (throttleTimer != null)
                throttleTimer.cancel();
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        com.segment.analytics.Analytics.with(getContext()).screen(null, "TwoFactorDialogFragment", null, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        int dialogType = 0;

        if (getArguments() != null) {
            tfaType = getArguments().getString("tfaType");
            dialogType = getArguments().getInt("dialog_type");
        }

        if (TextUtils.isEmpty(tfaType)) {
            // A missing or empty type falls back to the app-code method. A type matching none of
            // the four names below leaves no method set.
            tfaType = "otp";
        }

        // The view and its listener are set before any method is built, because activate reaches
        // the view through getTfaView.
        view = (dialogType == 0) ? new TwoFactorView(inflater) : new MfaView(inflater);
        ((TfaViewBase) view).listener = this;
        dialogBuilder.setView(view.getView());

        // Each method offers a switch only if the other contact exists: SMS needs a stored email,
        // and email needs a phone number.
        boolean hasEmail = !TextUtils.isEmpty(AppSession.getInstance().getStoredEmail(getActivity()));
        boolean hasPhone = !TextUtils.isEmpty(AppSession.getInstance().getPhone(getActivity()));

        smsMethod = new SmsMethod(this, hasEmail);
        emailMethod = new EmailMethod(this, hasPhone);
        otpMethod = new AppAuthMethod(this);

        if (tfaType.equals("sms"))
            setMethod(smsMethod);
        else if (tfaType.equals("email"))
            setMethod(emailMethod);
        else if (tfaType.equals("otp"))
            setMethod(otpMethod);
        else if (tfaType.equals("app_auth"))
            setMethod(otpMethod);

        submitted = false;

        // Applied after the method's activate, so a supplied message replaces the prompt label
        // that activate set.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("message"))) {
            view.setPrompt(getArguments().getString("message"));
        }

        return dialogBuilder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from updating the view after the fragment is destroyed.
        if (throttleTimer != null) {
            throttleTimer.cancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    @Override
    public void onConfirm(String code) {
        submit(code);
    }

    public void submit(String code) {
        // Set before the listeners run; dismiss then triggers onDismiss, so the dismiss listener
        // sees isSubmitted as true.
        submitted = true;

        if (submitListener != null)
            submitListener.onSubmit(code);

        dismiss();
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }
}
