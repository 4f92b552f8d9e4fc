package com.braletix.coinsapp.kyc.idverif;

import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;

/**
 * Screen contract of the short ID verification's general information step (gender and birth
 * country).
 */
public interface InfoContract {

    interface InfoView {
        void setMaleSelected(boolean isMale);
        void setFemaleSelected(boolean isFemale);
        void setBirthCountry(String birthCountry);
        void setLoading(boolean loading);
        void showError(String errorMessage);
        void onSubmitSuccess(ShortIdentityVerification verification);
    }
}
