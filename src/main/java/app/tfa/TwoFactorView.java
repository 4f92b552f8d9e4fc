/*
 * Full two-factor layout. Besides code entry, confirm, resend and the throttle countdown, it has
 * an icon and a tappable label for switching delivery type. Its three click handlers forward to
 * the inherited listener when one is set. Each prompt method sets the icon, label and resend text
 * for one delivery type, and the toggle methods each change a single part. Throttle calls made
 * after a prompt therefore override the resend visibility that the prompt set.
 */
package app.tfa;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

public class TwoFactorView extends TfaViewBase {
    public EditText codeInput;
    public TextView enterCodeLabel;
    public View resendContainer;
    public TextView resendLabel;
    public ImageView tfaIcon;
    public TextView changeTypeLabel;
    public Button confirmButton;
    public View throttleWrapper;
    public TextView throttleCountdown;

    public View root;

    public TwoFactorView (LayoutInflater layoutInflater) {
        // Inflated without a parent; the dialog places this root in its AlertDialog through
        // getView.
        root = layoutInflater.inflate(R.layout.fragment_two_factor, null);
        codeInput = (EditText) root.findViewById(R.id.codeText);
        enterCodeLabel = (TextView) root.findViewById(R.id.enterCodeText);
        resendContainer = root.findViewById(R.id.resendCodeContainer);
        resendLabel = (TextView) root.findViewById(R.id.resendCode);
        tfaIcon = (ImageView) root.findViewById(R.id.tfaIcon);
        changeTypeLabel = (TextView) root.findViewById(R.id.changeTFAType);
        confirmButton = (Button) root.findViewById(R.id.confirmButton);
        throttleWrapper = root.findViewById(R.id.throttleWrapper);
        throttleCountdown = (TextView) root.findViewById(R.id.throttleCountdown);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the field text as typed, including an empty string.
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

        changeTypeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (listener != null)
                     listener.onChangeType();
            }
        });
    }

    @Override
    public View getView() {
        return root;
    }

    public void showOtpPrompt() {
        // Hides the resend row for the app-code prompt, unlike the email and SMS prompts, which
        // show it.
        resendContainer.setVisibility(View.GONE);
        tfaIcon.setImageResource(R.drawable.icon_otp);
        enterCodeLabel.setText(root.getContext().getString(R.string.enter_otp_code));
    }

    public void showEmailPrompt() {
        resendContainer.setVisibility(View.VISIBLE);
        enterCodeLabel.setText(root.getContext().getString(R.string.enter_email_code));
        resendLabel.setText(root.getContext().getString(R.string.resend_email));
        tfaIcon.setImageResource(R.drawable.icon_mail);
    }

    public void showSmsPrompt() {
        resendContainer.setVisibility(View.VISIBLE);
        enterCodeLabel.setText(root.getContext().getString(R.string.enter_sms_code));
        // The resend SMS string is parsed as HTML, so markup in it renders, unlike the plain
        // resend email text.
        resendLabel.setText(Html.fromHtml(root.getContext().getString(R.string.resend_sms)));
        tfaIcon.setImageResource(R.drawable.icon_phone_check);
    }

    public void setPrompt(String message) {
        enterCodeLabel.setText(message);
    }

    public void setChangeTypeText(int res) {
        // Takes a string resource id, such as the send-via-email or send-via-SMS string that the
        // active method chooses.
        changeTypeLabel.setText(res);
    }

    public void setResendVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden part takes no space in the layout.
        resendContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setChangeTypeVisible(boolean visible) {
        changeTypeLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setThrottleVisible(boolean visible) {
        throttleWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCountdownText(String countdownText) {
        throttleCountdown.setText(countdownText);
    }
}
