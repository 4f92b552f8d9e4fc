package com.braletix.coinsapp.kyc.idverif;

import com.braletix.asia.coinslibrary.FundSource;
import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;

import java.util.List;
import java.util.Map;

/**
 * Screen and presenter contracts of the short ID verification's income steps: the employment
 * status, then the fund source for employed, self-employed or unemployed/other users.
 */
public interface IncomeContract {

    interface StatusView {
        void setLoading(boolean loading);
        void showMessage(String message);
        void openNextScreen(ShortIdentityVerification verification);
        void selectStatus(String status);
    }

    interface EmployedView {
        void setLoading(boolean loading);
        void showMessage(String message);
        void openUpload(ShortIdentityVerification verification);
        void showFundSources(List<FundSource> fundSources);
        void selectFundSource(String fundSource);
        void setEmployerName(String employerName);
        void setOccupation(String occupation);
        void showFundSourceRequired();
        void showOccupationError(String errorMessage);
        void showEmployerError(String errorMessage);
        void showLoadingDialog(boolean loading);
    }

    interface SelfEmployedView {
        void setLoading(boolean loading);
        void showMessage(String message);
        void openUpload(ShortIdentityVerification verification);
        void showFundSources(List<FundSource> fundSources);
        void selectFundSource(String fundSource);
        void setDescription(String description);
        void setOtherFieldVisible(boolean visible);
        void showOtherError(String errorMessage);
        void showLoadingDialog(boolean loading);
    }

    interface IncomeSourceView {
        void setLoading(boolean loading);
        void showError(String errorMessage);
        void onSubmitSuccess(ShortIdentityVerification verification);
        void setFundSources(List<FundSource> fundSources);
        void selectFundSource(String value);
        void setFundSourceDescription(String description);
        void showFundSourceDescriptionError(String error);
        void setDescriptionVisible(boolean visibility);
        void showProgressDialog(boolean show);
    }

    interface SelfEmployedActions {
        /** Loads the fund sources for the verification's employment status and shows its saved answers. */
        void loadFundSources(ShortIdentityVerification verification);

        /** Checks the fields, saves them to the verification and opens the upload step. */
        void submit(Map<String, String> fields, ShortIdentityVerification verification);
    }
}
