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
 * Fund source step for employed users. The screen starts the fund source load itself through
 * fundSourceService with a FundSourcesCallback; submit checks and saves employer, occupation and
 * fund source.
 */
public class EmployedPresenter {

    public final IncomeContract.EmployedView view;
    public final VerificationClient verificationService;
    public final OptionsClient fundSourceService;

    public EmployedPresenter(IncomeContract.EmployedView view, VerificationClient verificationService,
                             OptionsClient fundSourceService) {
        this.view = view;
        this.verificationService = verificationService;
        this.fundSourceService = fundSourceService;
    }

    public void submit(Map<String, String> fields, ShortIdentityVerification verification) {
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
        verificationService.update(fields, verification, new VerificationClient.UpdateCallback() {
            @Override
            public void onStart() {
                view.setLoading(true);
            }

            @Override
            public void onSuccess(ShortIdentityVerification saved) {
                view.setLoading(false);
                view.openUpload(saved);
            }

            @Override
            public void onError(ApiError error) {
                view.setLoading(false);
                view.showMessage(ErrorFormatter.format(error, ShortIdentityVerification.getFieldLabels()));
            }
        });
    }

    /** Shows the loaded fund sources and the verification's saved answers. */
    public static class FundSourcesCallback implements OptionsClient.FundSourcesCallback {
        public final EmployedPresenter presenter;
        public final ShortIdentityVerification verification;

        public FundSourcesCallback(EmployedPresenter presenter, ShortIdentityVerification verification) {
            this.presenter = presenter;
            this.verification = verification;
        }

        @Override
        public void onStart() {
            presenter.view.showLoadingDialog(true);
        }

        @Override
        public void onSuccess(List<FundSource> fundSources) {
            presenter.view.showLoadingDialog(false);
            presenter.view.showFundSources(fundSources);
            if (verification.fundSource != null) {
                presenter.view.selectFundSource(verification.fundSource);
            }
            presenter.view.setEmployerName(verification.companyName);
            presenter.view.setOccupation(verification.occupation);
        }

        @Override
        public void onError(ApiError error) {
            presenter.view.showLoadingDialog(false);
            presenter.view.showMessage(error.message);
        }
    }
}
