/*
 * Listens for a KYC verification request on behalf of the wallets fragment. On success it shows
 * the KYC upgrade dialog only when the wallet slider exists, the host activity is not finishing
 * and the verification state is "none". Start and error events are ignored.
 */
package app.ui.handlers;

import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;
import app.auth.ApiErrorResponse;

public class SessionEventListener implements RequestCallbacks.ErrorListener {
    private final WalletsFragment wallet;

    public SessionEventListener(WalletsFragment wallet) {
        this.wallet = wallet;
    }

    @Override
    public void onSuccess(KycVerification verification) {
        // verificationState must be non-null, because equals is called on it.
        if (wallet.walletSlider != null && !wallet.getHostActivity().isFinishing() && verification.verificationState.equals("none")) {
            wallet.showKycUpgradeDialog();
        }
    }

    @Override
    public void onStart() {
        // No implementation required
    }

    @Override
    public void onError(ApiErrorResponse error) {
        // No implementation required
    }
}
