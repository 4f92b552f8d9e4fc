/*
 * Operations a two-factor layout must support: a prompt per delivery type and toggles for resend,
 * the type switch and the throttle countdown. Its listener receives confirm, resend and
 * type-change actions.
 */
package app.tfa;

import android.view.View;

public interface TfaView {

    interface TfaViewListener {
        void onConfirm(String code);

        void onResend();

        void onChangeType();
    }

    View getView();

    void showOtpPrompt();

    void showEmailPrompt();

    void showSmsPrompt();

    void setPrompt(String message);

    void setChangeTypeText(int res);

    void setResendVisible(boolean visible);

    void setChangeTypeVisible(boolean visible);

    void setThrottleVisible(boolean visible);

    void setCountdownText(String countdownText);
}
