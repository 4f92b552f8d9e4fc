/*
 * Declares the contract for the email-change screen: the presenter drives it through display calls
 * for loading, errors, hints, success and retry, reads and fills the form through getState and
 * setFields, and hears user actions through the registered Listener.
 */
package app.kyc.email;

import app.ui.card.ListenerRegistry;

import java.util.Map;

public interface EmailUpdateView extends ListenerRegistry<EmailUpdateView.Listener> {
    void showTitle(String title);
    void showLoading();
    void hideLoading();
    Map<String, String> getState();
    void clearError();
    void disableSubmit();
    void enableSubmit();
    void setFields(Map<String, String> fields);
    void showEmailHint(String email);
    void showCheckError();
    void showVerifyError();
    void showSuccess();
    void showRetry();
    void showMessage(String message);
    void onBack();
    void onSubmit();
    void onClear();

    interface Listener {
        void onNewEmailSubmitted(String email);
        void onEmailUpdated();
        void onOtpSubmitted(String code);
        void onResendRequested();
    }
}
