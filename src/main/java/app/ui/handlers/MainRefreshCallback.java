/*
 * Applies a refresh result to the sidebar held by a SidebarPresenter and to the MainActivity it
 * belongs to. When the result is true, it marks the FlagStore as changed, fills in the phone,
 * profile, avatar and funds action, and then resyncs the verification status. A false result or an
 * error changes nothing.
 */
package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.MainActivity;

import wallet.util.WalletUtils;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.config.FlagStore;
import fingerprint.cookie.ErrorLogger;

public class MainRefreshCallback implements ResultCallback<Boolean> {

    public final SidebarPresenter fragment;

    public MainRefreshCallback(SidebarPresenter fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Result.SuccessResult<Boolean> result) {
        // Any exception below, including a failed cast of the activity to MainActivity, is only
        // printed, so the remaining steps are skipped.
        try {
            if (result.value) {
                FlagStore.getInstance().setChanged(true);

                String phoneNumber = fragment.session.getPhone(fragment.activity);
                // The literal string "null" is treated like a missing number, so the phone view is
                // left as it was.
                if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("null") && !phoneNumber.trim().isEmpty()) {
                    fragment.phoneText.setVisibility(View.VISIBLE);
                    fragment.phoneText.setText(phoneNumber);
                }

                fragment.populateProfile();

                String fbId = fragment.session.getFacebookId(fragment.activity);
                if (fbId != null && !fbId.trim().equals("")) {
                    // With an id, the picture URL is built for 100 by 100 and loaded with
                    // placeholderRes shown meanwhile, and the default avatar is hidden.
                    WalletUtils.getSessionComponent(fragment.profileImage.getContext())
                            .loadDrawableUrl(ErrorLogger.getProfilePictureUrl(fragment.profileImage.getContext(), fbId, 100, 100))
                            .placeholder(fragment.placeholderRes)
                            .into(fragment.profileImage);
                    ((MainActivity) fragment.activity).setDefaultAvatarVisible(false);
                } else {
                    ((MainActivity) fragment.activity).setDefaultAvatarVisible(true);
                }

                if (fragment.session.canSendFunds) {
                    ((MainActivity) fragment.activity).setFundsActionVisibility(View.GONE);
                } else {
                    ((MainActivity) fragment.activity).setFundsActionVisibility(View.VISIBLE);
                }

                fragment.syncVerificationStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {

    }
}
