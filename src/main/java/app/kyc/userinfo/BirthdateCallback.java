/*
 * Relays the save progress of the birthdate step to the presenter's view: loading on start, hidden
 * on success, and an error message on failure.
 */
package app.kyc.userinfo;

import app.network.callback.Callbacks;
import app.auth.ApiErrorResponse;
import app.verification.Profile;

import asia.coins.mobile.R;

public class BirthdateCallback implements Callbacks.Listener {

    public final BirthdatePresenter presenter;

    public BirthdateCallback(BirthdatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStart() {
        presenter.view.showLoading();
    }

    @Override
    public void onSuccess(Profile profile) {
        presenter.view.hideLoading();
    }

    @Override
    public void onError(ApiErrorResponse errorResponse) {
        // A null response means there is no server reply, so the generic connection error string
        // is shown instead.
        String message = errorResponse != null ?
                errorResponse.getFirstMessage() :
                presenter.resources.getString(R.string.connection_error);
        presenter.view.onError(message);
    }
}
