/*
 * Simpler two-factor layout with a code field, a confirm button, a resend link and a throttle
 * countdown, but no delivery-type switch. Clicks go to the inherited listener: confirm passes the
 * field's current text and resend calls onResend. Nothing here ever calls onChangeType. The prompt
 * methods only toggle the resend row, and only showOtpPrompt also changes the label.
 */
package app.tfa;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import asia.coins.mobile.R;

public class MfaView extends TfaViewBase {
    public EditText codeInput;
    public TextView enterCodeLabel;
    public View resendContainer;
    public TextView resendLabel;
    public Button confirmButton;
    public View throttleWrapper;
    public TextView throttleCountdown;

    public View root;

    public MfaView(LayoutInflater layoutInflater) {
        // Inflated without a parent; the dialog attaches this root through getView.
        root = layoutInflater.inflate(R.layout.fragment_mfa, null);
        codeInput = (EditText) root.findViewById(R.id.codeText);
        enterCodeLabel = (TextView) root.findViewById(R.id.enterCodeText);
        resendContainer = root.findViewById(R.id.resendCodeContainer);
        resendLabel = (TextView) root.findViewById(R.id.resendCode);
        confirmButton = (Button) root.findViewById(R.id.confirmButton);
        throttleWrapper = root.findViewById(R.id.throttleWrapper);
        throttleCountdown = (TextView) root.findViewById(R.id.throttleCountdown);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, empty or not; nothing is checked here.
                if (listener != null)
                    listener.onConfirm(codeInput.getText().toString());
            }
        });

        resendLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onResend();
            }
        });
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void showOtpPrompt() {
        resendContainer.setVisibility(View.GONE);
        enterCodeLabel.setText(root.getContext().getString(R.string.enter_otp_code));
    }

    @Override
    public void showEmailPrompt() {
        // Unlike TwoFactorView, this leaves the label unchanged, so it keeps whatever text it had.
        resendContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSmsPrompt() {
        resendContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPrompt(String message) {
        enterCodeLabel.setText(message);
    }

    @Override
    public void setChangeTypeText(int res) {
        // This layout has no type switch
    }

    @Override
    public void setResendVisible(boolean visible) {
        resendContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setChangeTypeVisible(boolean visible) {
        // This layout has no type switch
    }

    @Override
    public void setThrottleVisible(boolean visible) {
        // Shown while the dialog throttles resending; throttleCountdown is updated on every tick.
        throttleWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCountdownText(String countdownText) {
        throttleCountdown.setText(countdownText);
    }
}
