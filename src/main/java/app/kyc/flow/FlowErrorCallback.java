/*
 * Handles the result of the document load that FlowStepCallback starts when hasBackId is set, and
 * reports it into the IdDocumentPresenter's view.
 */
package app.kyc.flow;

import app.auth.ApiErrorResponse;
import app.verification.KycVerification;

import asia.coins.mobile.R;

public class FlowErrorCallback extends FormErrorHandler {

    public final KycVerification identity;
    public final IdDocumentPresenter flow;

    /**
     * identity is the verification from the earlier submit; it is shown on success because
     * onSuccess here receives none.
     */
    public FlowErrorCallback(IdDocumentPresenter flow, KycVerification identity) {
        this.flow = flow;
        this.identity = identity;
    }

    @Override
    public void onStart() {
        flow.view.setLoading(true);
    }

    @Override
    public void onGeneralError(ApiErrorResponse error) {
        flow.view.setLoading(false);
        flow.view.showError(error != null ? error.getFirstMessage() : flow.resources.getString(R.string.kyc_idverif_failed));
    }

    @Override
    public void onSuccess() {
        flow.view.setLoading(false);
        flow.view.showProfile(identity);
    }

    /**
     * A duplicate-ID message appears as a toast rather than in the error display.
     */
    @Override
    public void onDuplicateId(String message) {
        flow.view.setLoading(false);
        flow.view.showToast(message);
    }
}
