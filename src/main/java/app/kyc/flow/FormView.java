/*
 * Screen callbacks shared by the KYC form steps: profile, errors, loading and toasts.
 */
package app.kyc.flow;

import app.verification.KycVerification;

public interface FormView {
    void showProfile(KycVerification verification);
    void showError(String message);
    void setLoading(boolean enabled);
    void showToast(String message);
}
