/*
 * Binds a saved verification's gender and birth country to InfoView, and checks both answers
 * before VerificationStepPresenter's save; the overridden hooks send loading, success and errors
 * to the view.
 */
package com.braletix.coinsapp.kyc.idverif;

import android.text.TextUtils;

import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;
import com.braletix.asia.coinslibrary.kyc.service.VerificationClient;

import java.util.Map;

/**
 * General information step: shows the verification's saved gender and birth country, and saves
 * the new answers through the verification repository.
 */
public class InfoPresenter extends VerificationStepPresenter {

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
        // Both radio states come from the one gender value, so a value that is neither "male" nor
        // "female", or none at all, leaves both unselected.
        view.setMaleSelected("male".equals(verification.gender));
        view.setFemaleSelected("female".equals(verification.gender));
        // A null or empty birth country leaves whatever the view already shows.
        if (!TextUtils.isEmpty(verification.birthCountry)) {
            view.setBirthCountry(verification.birthCountry);
        }
    }

    public void submit(Map<String, String> params, ShortIdentityVerification verification) {
        // Gender is checked before birth country and submit stops at the first gap, so only one
        // message shows at a time.
        if (TextUtils.isEmpty(params.get("gender"))) {
            view.showError("Please select your gender.");
            return;
        }
        if (TextUtils.isEmpty(params.get("birth_country"))) {
            view.showError("Please select your country of birth.");
            return;
        }
        // Reached only when both keys hold non-empty text; the whole params map is forwarded.
        save(verificationRepository, params, verification);
    }

    @Override
    protected void setLoading(boolean loading) {
        view.setLoading(loading);
    }

    @Override
    protected void onSaved(ShortIdentityVerification saved) {
        view.onSubmitSuccess(saved);
    }

    @Override
    protected void showSaveError(String message) {
        view.showError(message);
    }
}
