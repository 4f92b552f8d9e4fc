/*
 * Reports the outcome of saving the address form back to the AddressFormPresenter's view. It shows
 * loading on start, moves to the next page or hides loading on success, and shows an alert on
 * error.
 */
package app.kyc.userinfo;

import app.auth.ApiErrorResponse;
import app.network.callback.Callbacks;
import app.verification.Profile;

import asia.coins.mobile.R;

public class AddressSubmitListener implements Callbacks.Listener {

    public final AddressFormPresenter presenter;

    public AddressSubmitListener(AddressFormPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStart() {
        presenter.view.showLoading();
    }

    @Override
    public void onSuccess(Profile response) {
        // With sameAsPresent set, the flow moves to page 4 through navigateToStep. Otherwise
        // loading is hidden and onFinished fires.
        if (presenter.sameAsPresent) {
            presenter.view.navigateToStep();
        } else {
            presenter.view.hideLoading();
        }
    }

    @Override
    public void onError(ApiErrorResponse error) {
        // A null error, which carries no server message, falls back to the connection_error
        // string.
        String message = (error != null) ? error.getFirstMessage() : presenter.resources.getString(R.string.connection_error);
        presenter.view.onError(message);
    }
}
