package com.braletix.coinsapp.kyc.idverif;

import com.braletix.asia.coinslibrary.FundSource;
import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import com.braletix.asia.coinslibrary.kyc.service.OptionsClient;
import com.braletix.asia.coinslibrary.utils.ApiError;

import java.util.List;

/**
 * Fund source load shared by the income steps: shows the loaded fund sources, selects the
 * verification's saved source, and lets the step show its other saved answers.
 */
public abstract class FundSourceCallback implements OptionsClient.FundSourcesCallback {
    public final ShortIdentityVerification verification;

    public FundSourceCallback(ShortIdentityVerification verification) {
        this.verification = verification;
    }

    protected abstract void showLoadingDialog(boolean loading);

    protected abstract void showFundSources(List<FundSource> fundSources);

    protected abstract void selectFundSource(String fundSource);

    /** Shows the step's other saved answers after the fund sources. */
    protected abstract void showAnswers(ShortIdentityVerification verification);

    protected abstract void showMessage(String message);

    @Override
    public void onStart() {
        showLoadingDialog(true);
    }

    @Override
    public void onSuccess(List<FundSource> fundSources) {
        showLoadingDialog(false);
        showFundSources(fundSources);
        if (verification.fundSource != null) {
            selectFundSource(verification.fundSource);
        }
        showAnswers(verification);
    }

    @Override
    public void onError(ApiError error) {
        showLoadingDialog(false);
        showMessage(error.message);
    }
}
