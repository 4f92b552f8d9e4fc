/*
 * Unlike the employed and income source steps, this presenter starts the fund source load itself,
 * asking fundSourceService for the choices that match the verification's employment status through
 * an anonymous FundSourceCallback bound to SelfEmployedView. submit then checks the chosen source
 * and its "other" description before VerificationStepPresenter's save. The overridden hooks show
 * loading, open the upload step or show the error.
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
 * Fund source step for self-employed users: loads the choices for the employment status, shows
 * the saved answer, and saves the chosen source (with a description when it is "other").
 */
public class SelfEmployedPresenter extends VerificationStepPresenter implements IncomeContract.SelfEmployedActions {

    public final IncomeContract.SelfEmployedView view;
    public final VerificationClient verificationService;
    public final OptionsClient fundSourceService;

    public SelfEmployedPresenter(IncomeContract.SelfEmployedView view, VerificationClient verificationService,
                                 OptionsClient fundSourceService) {
        this.view = view;
        this.verificationService = verificationService;
        this.fundSourceService = fundSourceService;
    }

    @Override
    public void loadFundSources(final ShortIdentityVerification verification) {
        // The choices are requested by verification.employmentStatus, so they follow the status
        // stored on that object; the same verification supplies the saved answers restored on
        // success.
        fundSourceService.loadFundSources(verification.employmentStatus, new FundSourceCallback(verification) {
            @Override
            protected void showLoadingDialog(boolean loading) {
                view.showLoadingDialog(loading);
            }

            @Override
            protected void showFundSources(List<FundSource> fundSources) {
                view.showFundSources(fundSources);
            }

            @Override
            protected void selectFundSource(String fundSource) {
                view.selectFundSource(fundSource);
            }

            @Override
            protected void showAnswers(ShortIdentityVerification verification) {
                // Restores the saved description and shows its field only when the saved source
                // code is exactly "other".
                view.setDescription(verification.fundSourceDescription);
                view.setOtherFieldVisible("other".equals(verification.fundSource));
            }

            @Override
            protected void showMessage(String message) {
                view.showMessage(message);
            }
        });
    }

    @Override
    public void submit(Map<String, String> fields, ShortIdentityVerification verification) {
        // A missing or empty fund source shows a general message rather than a field error, and
        // nothing is saved.
        if (TextUtils.isEmpty(fields.get("fund_source"))) {
            view.showMessage("Please select your source of funds.");
            return;
        }
        // Only an "other" source needs a description; any other code passes with or without one.
        if ("other".equals(fields.get("fund_source")) && TextUtils.isEmpty(fields.get("fund_source_description"))) {
            view.showOtherError("This field is required.");
            return;
        }
        // The fields map is forwarded whole once both checks pass.
        save(verificationService, fields, verification);
    }

    @Override
    protected void setLoading(boolean loading) {
        view.setLoading(loading);
    }

    @Override
    protected void onSaved(ShortIdentityVerification saved) {
        // Opens the upload step with the verification returned by the save.
        view.openUpload(saved);
    }

    @Override
    protected void showSaveError(String message) {
        view.showMessage(message);
    }
}
