/*
 * Bridges NationalityView and the basic-user-info save. saveNationality writes the chosen code
 * onto the profile and saves it through the use case. Start, success and error are relayed to the
 * view as shown loading, hidden loading and an error message. loadNationality shows the
 * nationality stored in a profile.
 */
package app.kyc.userinfo;

import app.auth.ApiErrorResponse;
import app.network.callback.Callbacks;
import app.verification.Profile;

import asia.coins.mobile.R;

import java.util.Map;

public class NationalityPresenter implements NationalityPresenterContract {

    public NationalityView view;
    public StringResolver resources;
    public Callbacks useCase;

    public NationalityPresenter(NationalityView view,
                                StringResolver resources,
                                Callbacks useCase) {
        this.view = view;
        this.resources = resources;
        this.useCase = useCase;
    }

    public void saveNationality(Map<String, String> data, final Profile newProfile) {
        // The passed profile is changed in place, so the caller's object holds the new code
        // whether or not the save succeeds.
        newProfile.nationality = data.get("nationality");

        // The cast below requires the use case to be a BasicUserInfoPresenter; any other Callbacks
        // would throw ClassCastException.
        Callbacks.Listener listener = new Callbacks.Listener() {
            @Override
            public void onStart() {
                view.showLoading();
            }

            @Override
            public void onSuccess(Profile profile) {
                view.hideLoading();
            }

            @Override
            public void onError(ApiErrorResponse error) {
                // A null error is shown as the connection_error string; otherwise the response's
                // first message is shown.
                view.onError(error != null? error.getFirstMessage() : resources.getString(R.string.connection_error));
            }
        };
        ((BasicUserInfoPresenter) useCase).saveBasicUserInfo(newProfile, listener);
    }

    public void loadNationality(Profile profile) {
        // A missing nationality counts as Philippines: null or "PH" selects Yes, and any other
        // code, e.g. "SG", selects No.
        boolean isPhilippines = profile.nationality == null || profile.nationality.equals("PH");
        view.setPhilippinesSelected(isPhilippines);
        view.setCountry(profile.nationality);
    }
}
