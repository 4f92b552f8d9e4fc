/*
 * Validates the name map, copies the names into the Profile and saves it. Save progress is mapped
 * onto the view's loading and error methods.
 */
package app.kyc.userinfo;

import android.text.TextUtils;

import app.network.callback.Callbacks;
import app.auth.ApiErrorResponse;
import app.verification.Profile;

import asia.coins.mobile.R;

import java.util.Map;

public class NamePresenter implements NamePresenterContract {

    public NameView view;

    public StringResolver resources;

    public Callbacks interactor;

    public NamePresenter(NameView view, StringResolver resources, Callbacks interactor) {
        this.view = view;
        this.resources = resources;
        this.interactor = interactor;
    }

    public void submit(Map<String, String> controls, Profile basicInfo) {
        // Checks run in order and stop at the first failure; with both names blank, only the
        // first-name error shows.
        if (TextUtils.isEmpty(controls.get("first_name"))) {
            view.setFirstNameError("First name is required");
        } else if (TextUtils.isEmpty(controls.get("last_name"))) {
            view.setLastNameError("Last name is required");
        } else {
            // Profile fields change only after both required names pass; the middle name is copied
            // as given, empty or not.
            basicInfo.firstName = controls.get("first_name");
            basicInfo.middleName = controls.get("middle_name");
            basicInfo.lastName = controls.get("last_name");

            ((BasicUserInfoPresenter) interactor).saveBasicUserInfo(basicInfo, new Callbacks.Listener() {
                @Override
                public void onStart() {
                    view.showLoading();
                }

                @Override
                public void onSuccess(Profile profile) {
                    view.hideLoading();
                }

                @Override
                public void onError(ApiErrorResponse errorResponse) {
                    // A null error response is shown as the generic connection error string.
                    String message = errorResponse != null ?
                            errorResponse.getFirstMessage() :
                            resources.getString(R.string.connection_error);
                    view.onError(message);
                }
            });
        }
    }
}
