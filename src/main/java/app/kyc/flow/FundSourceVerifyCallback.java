/*
 * Listener for the ID-verification request that FundSourceStep sends after a successful
 * fund-source submit; every outcome turns off the step's loading state, then shows the saved
 * profile, an error or a toast.
 */
package app.kyc.flow;

import app.auth.ApiErrorResponse;
import app.verification.KycVerification;

import asia.coins.mobile.R;

public class FundSourceVerifyCallback extends FormErrorHandler {
    public final FundSourceStep parent;
    public final KycVerification identity;

    public FundSourceVerifyCallback(FundSourceStep step, KycVerification identity) {
        this.parent = step;
        this.identity = identity;
    }

    @Override
    public void onStart() {
        this.parent.view.setLoading(true);
    }

    @Override
    public void onGeneralError(ApiErrorResponse response) {
        this.parent.view.setLoading(false);
        // With no response, the failure text comes from the step's string resolver.
        this.parent.view.showError(response != null ? response.getFirstMessage() : this.parent.strings.getString(R.string.kyc_idverif_failed));
    }

    @Override
    public void onSuccess() {
        this.parent.view.setLoading(false);
        this.parent.view.showProfile(this.identity);
    }

    @Override
    public void onDuplicateId(String message) {
        this.parent.view.setLoading(false);
        this.parent.view.showToast(message);
    }

}
