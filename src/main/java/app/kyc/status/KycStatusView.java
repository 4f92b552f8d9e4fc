/*
 * Contract for the KYC status screen: observers register a Listener for retry, ID verification,
 * later and close actions. The view exposes setters for loading, errors, verified state,
 * submission, status and user info.
 */
package app.kyc.status;

import com.braletix.coinsapp.kyc.domain.VerificationStatus;

import app.ui.card.ListenerRegistry;

public interface KycStatusView extends ListenerRegistry<KycStatusView.Listener> {

  interface Listener {
    void onRetry();

    void onClickIdVerif();

    void onClickLater();

    void onClickClose();

  }

  void setEnabled(boolean enabled);

  void setRefreshing(boolean show);

  void showLoading(boolean showLoading);

  void showError(String message);

  void setVerified(boolean verified);

  void showIdStatus(VerificationStatus status);

  void showStatus(VerificationStatus status);

  void setSubmitting(boolean isSubmitting);

  void showUserInfo(VerificationStatus status);

}
