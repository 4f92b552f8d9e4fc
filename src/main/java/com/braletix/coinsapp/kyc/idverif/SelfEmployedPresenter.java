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
 * Fund source step for self-employed users: loads the choices for the employment status, shows
 * the saved answer, and saves the chosen source (with a description when it is "other").
 */
public class SelfEmployedPresenter implements IncomeContract.SelfEmployedActions {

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
        fundSourceService.loadFundSources(verification.employmentStatus, new OptionsClient.FundSourcesCallback() {
            @Override
            public void onStart() {
                view.showLoadingDialog(true);
            }

            @Override
            public void onSuccess(List<FundSource> fundSources) {
                view.showLoadingDialog(false);
                view.showFundSources(fundSources);
                if (verification.fundSource != null) {
                    view.selectFundSource(verification.fundSource);
                }
                view.setDescription(verification.fundSourceDescription);
                view.setOtherFieldVisible("other".equals(verification.fundSource));
            }

            @Override
            public void onError(ApiError error) {
                view.showLoadingDialog(false);
                view.showMessage(error.message);
            }
        });
    }

    @Override
    public void submit(Map<String, String> fields, ShortIdentityVerification verification) {
        if (TextUtils.isEmpty(fields.get("fund_source"))) {
            view.showMessage("Please select your source of funds.");
            return;
        }
        if ("other".equals(fields.get("fund_source")) && TextUtils.isEmpty(fields.get("fund_source_description"))) {
            view.showOtherError("This field is required.");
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
}
