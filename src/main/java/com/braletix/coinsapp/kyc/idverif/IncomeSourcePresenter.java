/*
 * Checks that a fund source is chosen, and that an "other" choice has a description, before
 * passing the params to VerificationStepPresenter's save; the overridden hooks route loading,
 * success and errors to IncomeSourceView. The checks stop at the first failure. The nested
 * FundSourcesCallback, built by the screen, restores the saved description and shows its field
 * only when the saved source is "other".
 */
package com.braletix.coinsapp.kyc.idverif;

import android.text.TextUtils;

import com.braletix.asia.coinslibrary.FundSource;
import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import com.braletix.asia.coinslibrary.kyc.service.OptionsClient;
import com.braletix.asia.coinslibrary.kyc.service.VerificationClient;

import java.util.List;
import java.util.Map;

/**
 * Fund source step for unemployed and other users. The screen starts the fund source load itself
 * through fundSourceRepository with a FundSourcesCallback; submit saves the chosen source.
 */
public class IncomeSourcePresenter extends VerificationStepPresenter {

    public final IncomeContract.IncomeSourceView view;
    /** An IdentityVerificationRepository, which saves like VerificationClient. */
    public final VerificationClient verificationRepository;
    /**
     * Held for the screen's fund source load; submit and the hooks here never call it.
     */
    public final OptionsClient fundSourceRepository;

    public IncomeSourcePresenter(IncomeContract.IncomeSourceView view, VerificationClient verificationRepository,
                                 OptionsClient fundSourceRepository) {
        this.view = view;
        this.verificationRepository = verificationRepository;
        this.fundSourceRepository = fundSourceRepository;
    }

    public void submit(Map<String, String> params, ShortIdentityVerification verification) {
        // TextUtils.isEmpty treats a missing key (null) and an empty string alike, so both show
        // the selection error.
        if (TextUtils.isEmpty(params.get("fund_source"))) {
            view.showError("Please select your source of funds.");
            return;
        }
        // Only the exact lowercase code "other" demands a description; any other code passes
        // whether or not a description is present.
        if ("other".equals(params.get("fund_source")) && TextUtils.isEmpty(params.get("fund_source_description"))) {
            view.showFundSourceDescriptionError("This field is required.");
            return;
        }
        // params is forwarded whole, so a description sent with a source other than "other" is
        // passed on too.
        save(verificationRepository, params, verification);
    }

    /** Shows the loaded fund sources and the verification's saved answer. */
    public static class FundSourcesCallback extends FundSourceCallback {
        public final IncomeSourcePresenter presenter;

        public FundSourcesCallback(IncomeSourcePresenter presenter, ShortIdentityVerification verification) {
            super(verification);
            this.presenter = presenter;
        }

        @Override
        protected void showLoadingDialog(boolean loading) {
            // The load uses the view's progress dialog, which is separate from the setLoading
            // state used while saving.
            presenter.view.showProgressDialog(loading);
        }

        @Override
        protected void showFundSources(List<FundSource> fundSources) {
            presenter.view.setFundSources(fundSources);
        }

        @Override
        protected void selectFundSource(String fundSource) {
            presenter.view.selectFundSource(fundSource);
        }

        @Override
        protected void showAnswers(ShortIdentityVerification verification) {
            presenter.view.setFundSourceDescription(verification.fundSourceDescription);
            // Visibility follows the saved source, not the current spinner choice; a verification
            // with no saved source hides the field.
            presenter.view.setDescriptionVisible("other".equals(verification.fundSource));
        }

        @Override
        protected void showMessage(String message) {
            // Load errors and save errors both end in the same showError.
            presenter.view.showError(message);
        }
    }

    @Override
    protected void setLoading(boolean loading) {
        view.setLoading(loading);
    }

    @Override
    protected void onSaved(ShortIdentityVerification saved) {
        view.onSubmitSuccess(saved);
    }

    @Override
    protected void showSaveError(String message) {
        view.showError(message);
    }
}
