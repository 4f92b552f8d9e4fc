/*
 * Connects KycCardManager to the camera-permission handler: it checks and requests camera
 * permission on the manager's activity, and on grant it opens selfie verification. Its request
 * code 5 is the one handleResult accepts.
 */
package kyc.notification;

import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;

import wallet.util.WalletUtils;

public class KycCardHost implements PermissionHandler {

  public final KycCardManager manager;

  public KycCardHost(KycCardManager manager) {
    this.manager = manager;
  }

  @Override public PermissionState getPermissionState() {
    return WalletUtils.checkCameraPermission(manager.activity);
  }

  @Override public void onGranted() {
    manager.openSelfieVerification();
  }

  @Override public void requestPermission() {
    WalletUtils.requestCameraPermission(manager.activity, 5);
  }
}
