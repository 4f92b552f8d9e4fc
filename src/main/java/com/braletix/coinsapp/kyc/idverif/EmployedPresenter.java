/*
 * Validates the employed user's fund source, employer and occupation before handing the fields to
 * VerificationStepPresenter's save, and adapts the overridden hooks and the fund source callback
 * to EmployedView. Unlike the other income steps, submit runs all three checks before returning,
 * so every missing field shows its error at once. The nested callback reaches the view through the
 * presenter it holds, so the presenter must exist before the screen builds the callback.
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
 * Fund source step for employed users. The screen starts the fund source load itself through
 * fundSourceService with a FundSourcesCallback; submit checks and saves employer, occupation and
 * fund source.
 */
public class EmployedPresenter extends VerificationStepPresenter {

    public final IncomeContract.EmployedView view;
    public final VerificationClient verificationService;
    /**
     * Held for the screen's fund source load; no method of this class calls it.
     */
    public final OptionsClient fundSourceService;

    public EmployedPresenter(IncomeContract.EmployedView view, VerificationClient verificationService,
                             OptionsClient fundSourceService) {
        this.view = view;
        this.verificationService = verificationService;
        this.fundSourceService = fundSourceService;
    }

    public void submit(Map<String, String> fields, ShortIdentityVerification verification) {
        // valid gathers the result of all three checks instead of returning early; with only
        // occupation filled, for example, both the fund source and the employer errors show.
        boolean valid = true;
        if (TextUtils.isEmpty(fields.get("fund_source"))) {
            view.showFundSourceRequired();
            valid = false;
        }
        if (TextUtils.isEmpty(fields.get("company_name"))) {
            view.showEmployerError("This field is required.");
            valid = false;
        }
        if (TextUtils.isEmpty(fields.get("occupation"))) {
            view.showOccupationError("This field is required.");
            valid = false;
        }
        if (!valid) {
            return;
        }
        // Reached only when all three keys hold non-empty text; the whole fields map is forwarded,
        // not just those three keys.
        save(verificationService, fields, verification);
    }

    /** Shows the loaded fund sources and the verification's saved answers. */
    public static class FundSourcesCallback extends FundSourceCallback {
        public final EmployedPresenter presenter;

        public FundSourcesCallback(EmployedPresenter presenter, ShortIdentityVerification verification) {
            super(verification);
            this.presenter = presenter;
        }

        @Override
        protected void showLoadingDialog(boolean loading) {
            presenter.view.showLoadingDialog(loading);
        }

        @Override
        protected void showFundSources(List<FundSource> fundSources) {
            presenter.view.showFundSources(fundSources);
        }

        @Override
        protected void selectFundSource(String fundSource) {
            presenter.view.selectFundSource(fundSource);
        }

        /**
         * The base callback has already selected the saved fund source, if any, before calling
         * this; here only employer name and occupation are filled, and either may be null when not
         * yet saved.
         */
        @Override
        protected void showAnswers(ShortIdentityVerification verification) {
            presenter.view.setEmployerName(verification.companyName);
            presenter.view.setOccupation(verification.occupation);
        }

        @Override
        protected void showMessage(String message) {
            presenter.view.showMessage(message);
        }
    }

    @Override
    protected void setLoading(boolean loading) {
        view.setLoading(loading);
    }

    @Override
    protected void onSaved(ShortIdentityVerification saved) {
        // Opens the upload step with the verification returned by the save, not the one passed to
        // submit.
        view.openUpload(saved);
    }

    @Override
    protected void showSaveError(String message) {
        view.showMessage(message);
    }
}
