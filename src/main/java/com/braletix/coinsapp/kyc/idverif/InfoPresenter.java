package com.braletix.coinsapp.kyc.idverif;

import android.text.TextUtils;

import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import com.braletix.asia.coinslibrary.kyc.service.VerificationClient;
import com.braletix.asia.coinslibrary.utils.ApiError;
import com.braletix.asia.coinslibrary.utils.ErrorFormatter;

import java.util.Map;

/**
 * General information step: shows the verification's saved gender and birth country, and saves
 * the new answers through the verification repository.
 */
public class InfoPresenter {

    public final InfoContract.InfoView view;
    /** An IdentityVerificationRepository, which saves like VerificationClient. */
    public final VerificationClient verificationRepository;

    public InfoPresenter(InfoContract.InfoView view, VerificationClient verificationRepository) {
        this.view = view;
        this.verificationRepository = verificationRepository;
    }

    /** A null verification shows nothing. */
    public void bindVerification(ShortIdentityVerification verification) {
        if (verification == null) {
            return;
        }
        view.setMaleSelected("male".equals(verification.gender));
        view.setFemaleSelected("female".equals(verification.gender));
        if (!TextUtils.isEmpty(verification.birthCountry)) {
            view.setBirthCountry(verification.birthCountry);
        }
    }

    public void submit(Map<String, String> params, ShortIdentityVerification verification) {
        if (TextUtils.isEmpty(params.get("gender"))) {
            view.showError("Please select your gender.");
            return;
        }
        if (TextUtils.isEmpty(params.get("birth_country"))) {
            view.showError("Please select your country of birth.");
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
}
