/*
 * Screen that lets the user switch their wallet between public and private by wiring a
 * PrivacyViewModel to an UpdateWalletPrivacyViewUiImpl. initViews builds the view and
 * initListeners creates the view model and observes its state and result. onCreate then shows the
 * session details if they are already loaded, or asks the view model to load them. The view calls
 * back through PrivacyViewListener: option clicks ask the view model to change privacy, the verify
 * button opens VerificationActivity, and the connection-error dialog's buttons reload or close the
 * screen.
 */
package com.braletix.coinsapp.settings.privacy;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.ui.base.LanguageActivity;
import app.core.main.base.viewui.ViewUiArgs;
import app.kyc.ui.ViewModelFactory;
import app.settings.privacy.PrivacyView;
import app.settings.privacy.PrivacyViewModel;

import com.braletix.coinsapp.views.VerificationActivity;

import wallet.util.WalletUtils;

public class UpdateWalletPrivacySettingsActivity extends LanguageActivity implements PrivacyView.PrivacyViewListener {

    public PrivacyViewModel viewModel;
    public PrivacyView viewUi;

    @Override
    public void initViews() {
        ViewUiArgs args = getPresenter().createViewUiArgs();
        viewUi = new UpdateWalletPrivacyViewUiImpl(args.lifecycleOwner, args.inflater, null);
        setContentView(viewUi.getView());
    }

    @Override
    public void initListeners() {

        ViewModelFactory factory = new ViewModelFactory(
                getApplication()
        );

        viewModel = new ViewModelProvider(this, factory).get(PrivacyViewModel.class);

        // Maps each status to view calls. Update loading opens the saving progress dialog, and
        // update success or error closes it, with an error also showing state.message in a
        // snackbar. Details loading opens the loading dialog, a details error closes it and offers
        // a retry, and details success closes it and renders the session.
        viewModel.getState().observe(this, state -> {
            if (state.status.equals(PrivacyViewModel.PrivacyEvent.UPDATE_PRIVACY_LOADING)) {
                viewUi.showPrivacyDisabled();
            } else if (state.status.equals(PrivacyViewModel.PrivacyEvent.UPDATE_PRIVACY_SUCCESS)) {
                viewUi.showPrivacyEnabled();
            } else if (state.status.equals(PrivacyViewModel.PrivacyEvent.UPDATE_PRIVACY_ERROR)) {
                viewUi.showPrivacyEnabled();
                viewUi.showEmail(state.message);
            } else if (state.status.equals(PrivacyViewModel.PrivacyEvent.USER_DETAILS_ERROR)) {
                viewUi.showEditEmail();
                viewUi.showLoading();
            } else if (state.status.equals(PrivacyViewModel.PrivacyEvent.USER_DETAILS_LOADING)) {
                viewUi.showError();
            } else if (state.status.equals(PrivacyViewModel.PrivacyEvent.USER_DETAILS_SUCCESS)) {
                viewUi.showEditEmail();
                viewUi.showUserDetails(AppSession.getInstance());
            }
        });

        // After each result, selects the public or private option to match the session's current
        // privacy.
        final Observer<AppSession> resultObserver = new Observer<AppSession>() {
            @Override
            public void onChanged(final AppSession s) {
                if (s.isWalletPublic(UpdateWalletPrivacySettingsActivity.this)) {
                    viewUi.showPrivacyError();
                } else {
                    viewUi.hideLoading();
                }
            }
        };

        viewModel.getResult().observe(this, resultObserver);
    }

    @Override
    public void onLanguageChanged() {
        WalletUtils.logAppSettings(this, "Change Privacy Settings", "User Changes Language", getLanguageName());
    }

    @Override
    public void onBack() {

        // Reached from the verify button; the session PIN is passed to the verification screen as
        // the pin extra.
        WalletUtils.logAppSettings(this, "Change Privacy Settings", "User Clicks Verify Account ", getLanguageName());

        Intent verificationIntent = new Intent(this, VerificationActivity.class);
        verificationIntent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(verificationIntent);
    }

    @Override
    public void onPrivacyChanged() {

        // Called when the public option is clicked; it only requests a change while the wallet is
        // not already public, so clicking the selected option does nothing.
        if(!AppSession.getInstance().isWalletPublic(this)) {
            viewModel.enablePrivacy();
        }
    }

    @Override
    public void onEmailClick() {
        // Called when the private option is clicked; it only acts while the wallet is public.
        if(AppSession.getInstance().isWalletPublic(this)) {
            viewModel.disablePrivacy();
        }
    }

    @Override
    public void onRetry() {
        // The connection-error dialog's cancel button lands here and closes the screen.
        finish();
    }

    @Override
    public void onSave() {
        // The dialog's retry button lands here and reloads the details.
        viewModel.loadUserDetails();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        com.segment.analytics.Analytics.with(this).screen(null, "UpdateWalletPrivacySettingsActivity", null, null);

        showTitleRes(R.string.change_privacy_settings_title);

        // viewUi and viewModel must already have been set by initViews and initListeners, or these
        // calls fail on a null reference.
        if (AppSession.getInstance().loaded) {
            viewUi.showUserDetails(AppSession.getInstance());
        } else {
            viewModel.loadUserDetails();
        }
    }
}
