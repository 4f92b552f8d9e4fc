/*
 * Lists the callbacks AddressPresenter drives: step numbers 0 to 5 as that presenter uses them,
 * submit and form toggles, and a continue prompt.
 */
package app.kyc.userinfo;

import app.verification.Profile;

public interface AddressView {
    void setSubmitEnabled(boolean enabled);

    void showContinuePrompt(boolean kycRequired, String message, int step, Profile profile, String nextLevel);

    void setFormEnabled(boolean enabled);

    void showFieldError(int step, Profile profile, String message);

    void showStep(int step);

    void showProgress(boolean value);
}
