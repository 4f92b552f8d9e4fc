/*
 * Handles the result of a verification request for VerificationPresenter. On success it merges
 * pendingRequest into the returned state. It then asks profileRepository for the statuses, passing
 * the io and Android main-thread schedulers and a VerificationStatusCallback, which ends the
 * loading that onStart began. Failure shows the network error.
 */
package app.kyc.flow;

import app.auth.ApiErrorResponse;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;

public class VerificationCallback implements RequestCallbacks.ErrorListener {
    public final VerificationPresenter presenter;

    public VerificationCallback(VerificationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStart() {
        this.presenter.navigator.setLoading(true);
    }

    @Override
    public void onSuccess(KycVerification state) {
        // tier and submittedDate carry the expiry date as IdDocumentPresenter fills them, so a
        // refresh drops it.
        if (state.refreshNeeded) {
            state.tier = null;
            state.submittedDate = null;
        }
        state.merge(this.presenter.pendingRequest);
        VerificationPresenter presenter = this.presenter;
        presenter.profileRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new VerificationStatusCallback(presenter, state));
    }

    @Override
    public void onError(ApiErrorResponse exception) {
        this.presenter.navigator.showNetworkError();
    }
}
