package app.ui.cards.kyc;

import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;

import kyc.notification.KycCardManager;

import wallet.util.WalletUtils;

/**
 * Camera permission for the KYC card's selfie action: once granted, the selfie capture opens.
 * Request code 1 is the camera permission request, as in the selfie dialogs.
 */
public class KycCardPermissionCallback implements PermissionHandler {

    public final KycCardManager cardManager;

    public KycCardPermissionCallback(KycCardManager cardManager) {
        this.cardManager = cardManager;
    }

    @Override
    public void onGranted() {
        cardManager.openSelfieVerification();
    }

    @Override
    public PermissionState getPermissionState() {
        return WalletUtils.checkCameraPermission(cardManager.activity);
    }

    @Override
    public void requestPermission() {
        WalletUtils.requestCameraPermission(cardManager.activity, 1);
    }
}
