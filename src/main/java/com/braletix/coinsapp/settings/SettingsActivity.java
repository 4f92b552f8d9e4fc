/*
 * Runs the settings screen by observing a KycViewModel's state, profile, account-issue and
 * verification-status LiveData and pushing each into the ProfileView. Click callbacks from that
 * view become analytics events and intents that open other screens, and most of those intents
 * carry the session's "pin" extra. Each onStart reloads data: it calls initialize and
 * loadStopChange, and the state observer then starts loadVerificationStatus once init succeeds.
 * Turning fingerprint login on or off goes through a biometric prompt, and the new preference is
 * saved only when the scan succeeds.
 */
package com.braletix.coinsapp.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.common.WebViewActivity;
import com.braletix.coinsapp.helpcenter.issues.listing.ReportIssueActivity;
import com.braletix.coinsapp.settings.account.email.UpdateEmailActivity;
import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;
import com.braletix.coinsapp.settings.privacy.UpdateWalletPrivacySettingsActivity;
import com.braletix.coinsapp.settings.security.pin.ChangePinActivity;
import com.braletix.coinsapp.settings.stopchange.StopChangeActivity;
import com.braletix.coinsapp.views.SelfieVerificationActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import wallet.util.WalletUtils;

import app.account.ChangeRequest;
import app.mobile.core.account.AppSession;
import app.tree.TreeItem;
import app.ui.base.LanguageActivity;
import app.auth.biometric.BiometricCallback;
import app.auth2.fingerprint.FingerprintAuthenticator;
import app.auth.viewmodel.AuthState;
import app.ui.card.CardFactory;
import app.kyc.ui.KycViewModel;
import app.kyc.ui.KycViewModel.KycState;
import app.kyc.ui.ProfileView;
import app.kyc.ui.ViewModelFactory;
import app.config.AppUtils;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class SettingsActivity extends LanguageActivity implements ProfileView.Listener {
    /**
     * Assigned in initListeners. onCreate and onStart use it directly, so it must be set before
     * onCreate gets past super.onCreate.
     */
    public KycViewModel viewModel;
    /**
     * Same rule as viewModel: it is built in initViews and becomes the content view there, and
     * every observer below calls into it.
     */
    public ProfileView viewUi;

    @Override
    public void initListeners() {
        // ViewModelProvider keeps the instance scoped to this activity, so repeated lookups return
        // the same view model and the observers below all watch one object.
        viewModel = new ViewModelProvider(this, new ViewModelFactory(getApplication())).get(KycViewModel.class);

    }

    @Override
    public void initViews() {
        CardFactory factory = getPresenter().getCardFactory();
        // A null parent inflates the layout without attaching it; setContentView on the next line
        // attaches it to the window.
        viewUi = new SettingsViewUiImpl(factory.owner, factory.inflater, null);
        setContentView(viewUi.getView());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.with(this).screen(null, "SettingsActivity", null, null);

        showTitleRes(R.string.settings_title);
        // The label depends on the stored email: non-empty gives the change text, while empty or
        // null gives the add text. The phone label below uses the same rule.
        viewUi.showEmail(
                getString(!TextUtils.isEmpty(AppSession.getInstance().getStoredEmail(this)) ? R.string.change_email : R.string.add_email)
        );
        viewUi.showTitle
                (
                        getString(!TextUtils.isEmpty(AppSession.getInstance().getPhone(this)) ? R.string.change_mobile : R.string.add_mobile)
                );

        // Traced from onStart: INIT_LOADING opens the init dialog, INIT_SUCCESS starts
        // loadVerificationStatus, its LOADING state finds that dialog already open, and its
        // SUCCESS dismisses it. Either error state dismisses it and opens the retry dialog. Issue
        // loading pairs onRetry, which opens the issues dialog, with showProgress, which closes
        // it.
        viewModel.getState().observe(this, new Observer<AuthState>() {
            @Override
            public void onChanged(@Nullable AuthState authState) {
                // authState is read without a null check, so the view model has to post a non-null
                // state every time.
                if (authState.status == KycState.INIT_LOADING) {
                    viewUi.clearFields();
                } else if (authState.status == KycState.INIT_SUCCESS) {
                    viewModel.loadVerificationStatus();
                } else if (authState.status == KycState.INIT_ERROR) {
                    viewUi.hideProgress();
                    viewUi.showMessage(getString(R.string.settings_init_error_msg));
                } else if (authState.status == KycState.GET_ISSUES_LOADING) {
                    viewUi.onRetry();
                } else if (authState.status == KycState.GET_ISSUES_ERROR) {
                    viewUi.showProgress();
                    viewUi.showMessage(authState.message);
                } else if (authState.status == KycState.GET_ISSUES_SUCCESS) {
                    viewUi.showProgress();
                } else if (authState.status == KycState.GET_VERIFICATION_STATUS_LOADING) {
                    viewUi.clearFields();
                } else if (authState.status == KycState.GET_VERIFICATION_STATUS_ERROR) {
                    viewUi.hideProgress();
                    viewUi.showMessage(getString(R.string.settings_init_error_msg));
                } else if (authState.status == KycState.GET_VERIFICATION_STATUS_SUCCESS) {
                    viewUi.hideProgress();
                }
            }
        });

        // Each profile emission redraws the header and runs showDialog again, passing the config's
        // fileCache as the handler for the new card manager.
        viewModel.getProfile().observe(this, new Observer<AppSession>() {
            @Override
            public void onChanged(@Nullable AppSession result) {
                viewUi.showProfile(result);
                viewUi.showDialog(SettingsActivity.this, getAppInstance().getConfig().fileCache);
            }
        });
        // Fires after loadIssues from onHelpCenterClick. The issue and the pin go to
        // ReportIssueActivity, and this activity finishes, so going back does not return to
        // settings.
        viewModel.getAccountIssue().observe(this, new Observer<TreeItem>() {
            @Override
            public void onChanged(@Nullable TreeItem result) {
                Intent intent = new Intent(SettingsActivity.this, ReportIssueActivity.class);
                intent.putExtra("MAIN_ISSUE", result);
                intent.putExtra("pin", AppSession.getInstance().pin);
                SettingsActivity.this.startActivity(intent);
                SettingsActivity.this.finish();
            }
        });

        // A null status makes showRequirement remove an earlier email or mobile change card; a
        // non-null one draws a new card.
        viewModel.getVerificationStatus().observe(this, new Observer<ChangeRequest>() {
            @Override
            public void onChanged(@Nullable ChangeRequest status) {
                viewUi.showRequirement(status);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Closes any init dialog and any issues dialog left over from before, so the loading
        // states fired by initialize start with no dialog on screen.
        viewUi.hideProgress();
        viewUi.showProgress();
        // Runs on every return to the screen, so the profile and state reload after a child screen
        // such as UpdateEmailActivity closes.
        viewModel.initialize();
        viewModel.loadStopChange();
        // The switch and its divider are hidden when WalletUtils reports that fingerprint can't be
        // used.
        viewUi.setFingerprintVisible(WalletUtils.canUseFingerprint(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On M and later, the reply to the fingerprint permission request cancels the running
        // authentication through showError and skips super. Every other request code goes to
        // super.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == FingerprintAuthenticator.PERMISSION_REQUEST_CODE) {
            viewUi.showError();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onUpdateMobileClick() {
        WalletUtils.logAppSettings(this, "Update Mobile", "User Clicks Option", getLanguageName());
        Intent intent = new Intent(SettingsActivity.this, UpdatePhoneActivity.class);
        // EXTRA_MODE 1 is sent only when a phone number is already stored; with none, the extra is
        // left out.
        if (!TextUtils.isEmpty(AppSession.getInstance().getPhone(this))) {
            intent.putExtra("EXTRA_MODE", 1);
        }
        intent.putExtra("pin", AppSession.getInstance().pin);

        startActivity(intent);
    }

    @Override
    public void onPrivacySettingsClick() {
        WalletUtils.logAppSettings(this, "Change Privacy Settings", "User Clicks Option", getLanguageName());
        Intent intent = new Intent(this, UpdateWalletPrivacySettingsActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
    }

    @Override
    public void onWebSettingsClick() {
        WalletUtils.logAppSettings(this, "Web Settings", "User Clicks Option", getLanguageName());
        // Opens a confirm dialog whose OK button comes back through onMoreClick.
        viewUi.showSuccess();
    }

    @Override
    public void onUpdateEmailClick() {
        WalletUtils.logAppSettings(this, "Update Email", "User Clicks Option", getLanguageName());
        Intent intent = new Intent(this, UpdateEmailActivity.class);
        // Same rule as the mobile option: EXTRA_MODE 1 is sent only when an email is already
        // stored.
        if (!TextUtils.isEmpty(AppSession.getInstance().getStoredEmail(this))) {
            intent.putExtra("EXTRA_MODE", 1);
        }
        intent.putExtra("pin", AppSession.getInstance().pin);

        startActivity(intent);
    }

    @Override
    public void onChangePinClick() {
        WalletUtils.logAppSettings(this, "Change PIN", "User Clicks Option", getLanguageName());
        Intent intent = new Intent(SettingsActivity.this, ChangePinActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
    }

    @Override
    public void onPrivacyPolicyClick() {
        WalletUtils.logAppSettings(this, "Privacy Policy", "User Clicks Option", getLanguageName());
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TITLE", getString(R.string.privacy_policy));
        intent.putExtra("URL", "https://wallet.example/privacy");
        startActivity(intent);
    }

    @Override
    public void onUserAgreementClick() {
        WalletUtils.logAppSettings(this, "User Agreement", "User Clicks Option", getLanguageName());
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TITLE", getString(R.string.user_agreement));
        intent.putExtra("URL", "https://wallet.example/user-agreement");
        startActivity(intent);
    }

    @Override
    public void onVerifyAccountClick() {
        WalletUtils.logAppSettings(this, "Main Settings", "User Clicks Verify Account ", getLanguageName());

        // Verified without a selfie opens selfie capture with its instruction dialog. Verified
        // with a selfie, or identity pending, opens VerificationActivity for a result with request
        // code 0. Neither pending nor verified opens it with ID verification started on create.
        // For example, pending and not verified takes the result branch.
        if (AppSession.getInstance().isIdentityPending(this) || AppSession.getInstance().isVerified(this)) {
            if (AppSession.getInstance().isVerified(this) && !AppSession.getInstance().isSelfieVerified(this)) {
                Intent intent = new Intent(SettingsActivity.this, SelfieVerificationActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                intent.putExtra("show_instruction_dialog", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, VerificationActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivityForResult(intent, 0);
            }
        } else {
            Intent intent = new Intent(this, VerificationActivity.class);
            intent.putExtra("startIdVerificationOnCreate", true);
            intent.putExtra("pin", AppSession.getInstance().pin);
            startActivity(intent);
        }
    }

    @Override
    public void onMoreClick() {
        AppUtils.openUrl(this, "https://app.wallet.example/app/settings/account");
    }

    @Override
    public void onRetryClick() {
        // Loading runs again, and the state observer shows the outcome.
        viewModel.retry();
    }


    @Override
    public void onErrorDismissed() {
        // Only an init failure closes the screen; the other error states leave it open after the
        // dialog is dismissed.
        if (viewModel.getState().getValue().status.equals(KycState.INIT_ERROR)) {
            finish();
        } else if (viewModel.getState().getValue().status.equals(KycState.GET_ISSUES_ERROR)) {
        } else if (viewModel.getState().getValue().status.equals(KycState.GET_VERIFICATION_STATUS_ERROR)) {

        }
    }

    @Override
    public void onHelpCenterClick() {
        WalletUtils.logAppSettings(this, "Help Center", "User Clicks Option", getLanguageName());
        // The result comes back through the GET_ISSUES states and the getAccountIssue observer,
        // not through a return value.
        viewModel.loadIssues();
    }


    @Override
    public void onDismissRequest(ChangeRequest changeRequest) {
        Properties params = new Properties();
        // Any type other than "email" is reported as "mobile"; for example, "phone" becomes
        // "mobile".
        String type = !changeRequest.type.equals("email") ? "mobile" : "email";
        params.put("type", type);
        params.put("action", "User Clicks Dismiss");
        params.put("location", "Settings");
        Analytics.with(this).track("KYC Status Notification", params, null);

        // The cast requires the app's Application class to be MainApplication.
        MainApplication mainApplication = (MainApplication) getApplicationContext();
        mainApplication.setOnboardingShown(true);
        AppSession userSession = AppSession.getInstance();
        // Stores the dismissed request's id and a prompt count of 4 in the session; both are
        // skipped if there is no session instance.
        if (userSession != null) {
            userSession.setKycPromptId(this, changeRequest.requestId);
            userSession.setKycPromptCount(this, 4);
        }
    }

    @Override
    public void onLanguageChanged() {
        WalletUtils.logAppSettings(this, "Main Settings", "User Changes Language", getLanguageName());
    }

    @Override
    public void onStopChangeRequested(ChangeRequest changeRequest) {
        Properties params = new Properties();
        // Uses the same type mapping as onDismissRequest, so anything other than "email" is
        // tracked as "mobile".
        String type = !changeRequest.type.equals("email") ? "mobile" : "email";
        params.put("type", type);
        params.put("action", "User Clicks Stop Change");
        params.put("location", "Settings");

        Analytics.with(this).track("KYC Status Notification", params, null);
        StopChangeActivity.start(this, changeRequest);
    }

    @Override
    public void onFingerprintToggle(boolean isChecked) {
        AppSession userSession = AppSession.getInstance();
        // Falls back to the no-arg getter only when the stored value is the empty string and
        // loadCachedProfile returns true. Otherwise the value found first, even if empty, goes to
        // the prompt.
        String emailOrPhone = userSession.getEmailOrPhone(this);
        if (emailOrPhone.equals("") && userSession.loadCachedProfile(this)) {
            emailOrPhone = userSession.getEmailOrPhone();
        }
        viewUi.startVerification(this, emailOrPhone, new BiometricCallback() {
            @Override
            public void onSuccess() {
                // Only a successful scan saves the preference and sets the switch. The view has
                // already reverted the click, so a failed or cancelled scan leaves the switch as
                // it was.
                AppSession.getInstance().setFingerprintAuthEnabled(SettingsActivity.this, isChecked);
                viewUi.setVisible(isChecked);
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onHelp(int helpCode, CharSequence helpString) {
                // Help and error texts from the prompt are shown as short toasts, and the switch
                // does not change.
                Toast.makeText(SettingsActivity.this, helpString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, CharSequence errString) {
                Toast.makeText(SettingsActivity.this, errString, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
