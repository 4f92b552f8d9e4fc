/*
 * Declares the profile and settings screen contract: the presenter shows profile data, email,
 * requirements, progress, errors and success, toggles fingerprint visibility, and starts biometric
 * verification with an Activity and a BiometricCallback. The Listener reports the screen's actions
 * back, from help center, language and fingerprint toggles to email, mobile, PIN, privacy and
 * legal links, and requests to dismiss or stop a ChangeRequest.
 */
package app.kyc.ui;

import android.app.Activity;

import app.mobile.core.account.AppSession;
import app.account.ChangeRequest;
import app.auth.biometric.BiometricCallback;
import app.helpcenter.zendesk.HelpCenterCallbacks;
import app.ui.card.ListenerRegistry;

public interface ProfileView extends ListenerRegistry<ProfileView.Listener> {

    void showProfile(AppSession session);
    void showEmail(String email);
    void showDialog(Activity activity, final HelpCenterCallbacks callbacks);
    void showTitle(String topic);
    void setFingerprintVisible(boolean isVisible);
    void showMessage(String message);
    void startVerification(Activity activity, String type, BiometricCallback callback);
    void showRequirement(ChangeRequest change);
    void showProgress();
    void hideProgress();
    void showError();
    void showSuccess();
    void onRetry();
    void clearFields();
    void setVisible(boolean isVisible);

    interface Listener {
        void onErrorDismissed();
        void onDismissRequest(ChangeRequest change);
        void onHelpCenterClick();
        void onFingerprintToggle(boolean isEnabled);
        void onMoreClick();
        void onLanguageChanged();
        void onVerifyAccountClick();
        void onUpdateEmailClick();
        void onPrivacySettingsClick();
        void onStopChangeRequested(ChangeRequest change);
        void onUpdateMobileClick();
        void onChangePinClick();
        void onRetryClick();
        void onPrivacyPolicyClick();
        void onUserAgreementClick();
        void onWebSettingsClick();
    }
}
