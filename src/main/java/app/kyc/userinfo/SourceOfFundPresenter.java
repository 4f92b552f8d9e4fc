/*
 * Validates the fund-source map, splits the joined string into the Profile's fundSources, and
 * saves the Profile when every check passes. Each check reports through its own view method and
 * clears isValid; the save runs only if none failed. Save progress maps onto the view's loading
 * and error methods.
 */
package app.kyc.userinfo;

import android.text.TextUtils;

import app.network.callback.Callbacks;
import app.auth.ApiErrorResponse;
import app.verification.Profile;

import asia.coins.mobile.R;

import java.util.Map;

public class SourceOfFundPresenter implements SignupContract {

    public AddressStatusView view;

    public StringResolver resources;

    public Callbacks interactor;

    public SourceOfFundPresenter(AddressStatusView view, StringResolver resources, Callbacks interactor) {
        this.view = view;
        this.resources = resources;
        this.interactor = interactor;
    }

    public void submit(Map<String, String> controls, Profile basicInfo) {
        boolean isValid = true;

        if (TextUtils.isEmpty(controls.get("fund_source"))) {
            isValid = false;
            view.showTitle("Please choose at least one source of fund");
        }

        // split drops trailing empty strings, so "salary,other," becomes [salary, other]; a null
        // value gives an empty array, and an empty string gives one empty entry.
        String[] fundSource = controls.get("fund_source") == null ? new String[0] : controls.get("fund_source").split(",");

        String description = null;
        // Only the last entry is compared with other, which matches the fragment appending other
        // last; a description is kept only in that case, and otherwise null is stored.
        if (fundSource.length > 0  && fundSource[fundSource.length - 1].equals("other")) {
            if (TextUtils.isEmpty(controls.get("fund_source_description"))) {
                isValid = false;
                view.showBody("Explanation is required");
            } else {
                description = controls.get("fund_source_description");
            }
        }

        if (isValid) {
            // Nothing in the Profile changes when a check has failed.
            basicInfo.fundSources = fundSource;
            basicInfo.fundSourceDescription = description;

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
                    // A null error response falls back to the connection error string.
                    String message = errorResponse != null ?
                            errorResponse.getFirstMessage() :
                            resources.getString(R.string.connection_error);
                    view.onError(message);
                }
            });
        }
    }
}
