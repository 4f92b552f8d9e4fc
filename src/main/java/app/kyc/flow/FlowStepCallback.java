/*
 * Listener for the first submit of the ID document step. On success it either finishes the step or
 * chains the document load through FlowErrorCallback.
 */
package app.kyc.flow;

import app.auth.ApiErrorResponse;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;

import asia.coins.mobile.R;

public class FlowStepCallback implements RequestCallbacks.ErrorListener {

    public final IdDocumentPresenter flowState;

    public FlowStepCallback(IdDocumentPresenter state) {
        this.flowState = state;
    }

    @Override
    public void onStart() {
        flowState.view.setLoading(true);
    }

    @Override
    public void onSuccess(KycVerification identity) {
        // When a back ID is present, loading stays on, and the next request's handler,
        // FlowErrorCallback, turns it off.
        if (flowState.hasBackId) {
            flowState.documentFlow.load(new FlowErrorCallback(flowState, identity));
        } else {
            flowState.view.setLoading(false);
            flowState.view.showProfile(identity);
        }
    }

    @Override
    public void onError(ApiErrorResponse error) {
        flowState.view.setLoading(false);
        flowState.view.showError(error != null ? error.getFirstMessage() : flowState.resources.getString(R.string.connection_error));
    }
}
