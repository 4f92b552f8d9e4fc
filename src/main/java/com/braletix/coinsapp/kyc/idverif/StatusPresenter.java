package com.braletix.coinsapp.kyc.idverif;

import android.text.TextUtils;

import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import com.braletix.asia.coinslibrary.kyc.service.VerificationClient;
import com.braletix.asia.coinslibrary.utils.ApiError;
import com.braletix.asia.coinslibrary.utils.ErrorFormatter;

import java.util.Map;

/**
 * Employment status step: saves the chosen status, after which the screen opens the fund source
 * step that fits it.
 */
public class StatusPresenter {

    public final IncomeContract.StatusView view;
    public final VerificationClient verificationRepository;

    public StatusPresenter(IncomeContract.StatusView view, VerificationClient verificationRepository) {
        this.view = view;
        this.verificationRepository = verificationRepository;
    }

    public void submit(Map<String, String> params, ShortIdentityVerification verification) {
        if (TextUtils.isEmpty(params.get("employment_status"))) {
            view.showMessage("Please select your employment status.");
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
                view.openNextScreen(saved);
            }

            @Override
            public void onError(ApiError error) {
                view.setLoading(false);
                view.showMessage(ErrorFormatter.format(error, ShortIdentityVerification.getFieldLabels()));
            }
        });
    }
}
