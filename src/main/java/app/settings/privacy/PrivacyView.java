/*
 * Contract for the privacy screen: a listener receives toggle, email, save, retry and back events,
 * and the view shows the email, privacy on or off, session details, loading and errors.
 */
package app.settings.privacy;

import app.mobile.core.account.AppSession;
import app.ui.card.ListenerRegistry;

public interface PrivacyView extends ListenerRegistry<PrivacyView.PrivacyViewListener> {

    interface PrivacyViewListener {
        void onPrivacyChanged();
        void onEmailClick();
        void onSave();
        void onRetry();
        void onBack();
    }

    void showEmail(String phone);
    void showPrivacyEnabled();
    void showPrivacyDisabled();
    void showUserDetails(AppSession appSession);
    void showEditEmail();
    void showLoading();
    void hideLoading();
    void showError();
    void showPrivacyError();
}
