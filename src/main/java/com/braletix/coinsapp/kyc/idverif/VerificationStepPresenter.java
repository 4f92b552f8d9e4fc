package com.braletix.coinsapp.kyc.idverif;

import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import com.braletix.asia.coinslibrary.kyc.service.VerificationClient;
import com.braletix.asia.coinslibrary.utils.ApiError;
import com.braletix.asia.coinslibrary.utils.ErrorFormatter;

import java.util.Map;

/**
 * Save step shared by the short ID verification presenters: saves the checked fields to the
 * verification while the screen shows progress, then hands the screen the saved verification or
 * the formatted error.
 */
public abstract class VerificationStepPresenter {

    protected abstract void setLoading(boolean loading);

    protected abstract void onSaved(ShortIdentityVerification saved);

    protected abstract void showSaveError(String message);

    protected void save(VerificationClient client, Map<String, String> params, ShortIdentityVerification verification) {
        client.update(params, verification, new VerificationClient.UpdateCallback() {
            @Override
            public void onStart() {
                setLoading(true);
            }

            @Override
            public void onSuccess(ShortIdentityVerification saved) {
                setLoading(false);
                onSaved(saved);
            }

            @Override
            public void onError(ApiError error) {
                setLoading(false);
                showSaveError(ErrorFormatter.format(error, ShortIdentityVerification.getFieldLabels()));
            }
        });
    }
}
