/*
 * Shared contract for step views: submit, error display and loading state.
 */
package app.kyc.userinfo;

import app.verification.Profile;

public interface BaseView {

    void onSubmit(Profile basicInfo);

    void onError(String errorMessage);

    void showLoading();

    void hideLoading();
}
