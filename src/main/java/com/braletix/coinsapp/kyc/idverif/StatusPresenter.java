/*
 * Requires a non-empty employment_status before handing the params to VerificationStepPresenter's
 * save, and routes loading, success and errors to StatusView; openNextScreen receives the saved
 * verification.
 */
package com.braletix.coinsapp.kyc.idverif;

import android.text.TextUtils;

import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import com.braletix.asia.coinslibrary.kyc.service.VerificationClient;

import java.util.Map;

/**
 * Employment status step: saves the chosen status, after which the screen opens the fund source
 * step that fits it.
 */
public class StatusPresenter extends VerificationStepPresenter {

    public final IncomeContract.StatusView view;
    public final VerificationClient verificationRepository;

    public StatusPresenter(IncomeContract.StatusView view, VerificationClient verificationRepository) {
        this.view = view;
        this.verificationRepository = verificationRepository;
    }

    public void submit(Map<String, String> params, ShortIdentityVerification verification) {
        // A null or empty status stops here with a message; only this key is checked, and the
        // other params pass through unchanged.
        if (TextUtils.isEmpty(params.get("employment_status"))) {
            view.showMessage("Please select your employment status.");
            return;
        }
        save(verificationRepository, params, verification);
    }

    @Override
    protected void setLoading(boolean loading) {
        view.setLoading(loading);
    }

    @Override
    protected void onSaved(ShortIdentityVerification saved) {
        view.openNextScreen(saved);
    }

    @Override
    protected void showSaveError(String message) {
        // Save failures use the same showMessage as the validation message.
        view.showMessage(message);
    }
}
