/*
 * Handles the load that CompanyFundsPresenter starts after a successful submit when verification
 * is needed. onStart turns the presenter's loading indicator on and every other outcome turns it
 * off. Success shows the profile for the verification saved at construction. A duplicate ID is
 * reported as a toast, and other errors as an error message, with the kyc_idverif_failed string
 * when no response is given.
 */
package app.kyc.flow;

import asia.coins.mobile.R;

import app.auth.ApiErrorResponse;
import app.verification.KycVerification;

public class CompanyFundsSubmitCallback extends FormErrorHandler {
    public final CompanyFundsPresenter presenter;
    public final KycVerification verification;

    public CompanyFundsSubmitCallback(CompanyFundsPresenter presenter, KycVerification verification) {
        this.presenter = presenter;
        this.verification = verification;
    }

    @Override
    public void onDuplicateId(String messages) {
        this.presenter.view.setLoading(false);
        this.presenter.view.showToast(messages);
    }

    @Override
    public void onStart() {
        this.presenter.view.setLoading(true);
    }

    @Override
    public void onGeneralError(ApiErrorResponse errorResponse) {
        this.presenter.view.setLoading(false);
        CompanyFundsView formView = this.presenter.view;
        String firstMessage = errorResponse != null ? errorResponse.getFirstMessage() : this.presenter.resources.getString(R.string.kyc_idverif_failed);
        formView.showError(firstMessage);
    }

    @Override
    public void onSuccess() {
        this.presenter.view.setLoading(false);
        this.presenter.view.showProfile(this.verification);
    }
}
