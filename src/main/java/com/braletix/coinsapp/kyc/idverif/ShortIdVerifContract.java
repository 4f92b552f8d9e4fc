package com.braletix.coinsapp.kyc.idverif;

import com.braletix.asia.coinslibrary.kyc.model.ShortIdentityVerification;

/**
 * Screen contract of the short ID verification's upload step (ID type and number, expiry date,
 * ID images and licence renewal receipts), driven by IdentityVerificationPresenter.
 */
public interface ShortIdVerifContract {

    interface View {
        void setLoading(boolean show);
        void showToast(String message);
        void navigateToCheckList(ShortIdentityVerification identity);
        void setExpirationText(String date);
        void setNoExpiry(boolean noExpiry);
        void setExpirationVisible(boolean isVisible);
        void showExpirationError(String message);
        void setLicenseExpired(boolean checked);
        void showDialogMessage(String message);
        void setIdNumberError(String message);
        void setIdNumber(String idNumber);
        void setLicenseReceiptsVisible(boolean isVisible);
        void clearErrors();
        void showFrontIdImage(String url);
        void showBackIdImage(String url);
        void showReceiptFrontImage(String url);
        void showReceiptBackImage(String url);
        void selectIdType(String idType);
    }
}
