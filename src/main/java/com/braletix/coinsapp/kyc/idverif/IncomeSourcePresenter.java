package com.braletix.coinsapp.kyc.idverif;

import android.text.TextUtils;

import com.braletix.asia.coinslibrary.FundSource;
import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import com.braletix.asia.coinslibrary.kyc.service.OptionsClient;
import com.braletix.asia.coinslibrary.kyc.service.VerificationClient;
import com.braletix.asia.coinslibrary.utils.ApiError;
import com.braletix.asia.coinslibrary.utils.ErrorFormatter;

import java.util.List;
import java.util.Map;

/**
 * Fund source step for unemployed and other users. The screen starts the fund source load itself
 * through fundSourceRepository with a FundSourcesCallback; submit saves the chosen source.
 */
public class IncomeSourcePresenter {

    public final IncomeContract.IncomeSourceView view;
    /** An IdentityVerificationRepository, which saves like VerificationClient. */
    public final VerificationClient verificationRepository;
    public final OptionsClient fundSourceRepository;

    public IncomeSourcePresenter(IncomeContract.IncomeSourceView view, VerificationClient verificationRepository,
                                 OptionsClient fundSourceRepository) {
        this.view = view;
        this.verificationRepository = verificationRepository;
        this.fundSourceRepository = fundSourceRepository;
    }

    public void submit(Map<String, String> params, ShortIdentityVerification verification) {
        if (TextUtils.isEmpty(params.get("fund_source"))) {
            view.showError("Please select your source of funds.");
            return;
        }
        if ("other".equals(params.get("fund_source")) && TextUtils.isEmpty(params.get("fund_source_description"))) {
            view.showFundSourceDescriptionError("This field is required.");
            return;
        }
        verificationRepository.update(params, verification, new VerificationClient.UpdateCallback() {
            @Override
            public void onStart() {
                view.setLoading(true);
            }

            @Override
            public void onSuccess(ShortIdentityVerification saved) {
                view.setLoading(false);
                view.onSubmitSuccess(saved);
            }

            @Override
            public void onError(ApiError error) {
                view.setLoading(false);
                view.showError(ErrorFormatter.format(error, ShortIdentityVerification.getFieldLabels()));
            }
        });
    }

    /** Shows the loaded fund sources and the verification's saved answer. */
    public static class FundSourcesCallback implements OptionsClient.FundSourcesCallback {
        public final IncomeSourcePresenter presenter;
        public final ShortIdentityVerification verification;

        public FundSourcesCallback(IncomeSourcePresenter presenter, ShortIdentityVerification verification) {
            this.presenter = presenter;
            this.verification = verification;
        }

        @Override
        public void onStart() {
            presenter.view.showProgressDialog(true);
        }

        @Override
        public void onSuccess(List<FundSource> fundSources) {
            presenter.view.showProgressDialog(false);
            presenter.view.setFundSources(fundSources);
            if (verification.fundSource != null) {
                presenter.view.selectFundSource(verification.fundSource);
            }
            presenter.view.setFundSourceDescription(verification.fundSourceDescription);
            presenter.view.setDescriptionVisible("other".equals(verification.fundSource));
        }

        @Override
        public void onError(ApiError error) {
            presenter.view.showProgressDialog(false);
            presenter.view.showError(error.message);
        }
    }
}
