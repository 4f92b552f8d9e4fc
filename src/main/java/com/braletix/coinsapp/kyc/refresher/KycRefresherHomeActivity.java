/*
 * Runs the KYC refresher home screen, where a user sends their selfie, ID and address information
 * again. A KycStatusViewModel supplies verification statuses, which show and toggle the three rows
 * and can send the user home. It also supplies ID verification records, which launch the next KYC
 * screen. Each row's tap goes through a PermissionController that checks a runtime permission,
 * asks for it under a request code and runs its onGranted step once granted;
 * onRequestPermissionsResult maps those codes back to the same controllers. Unless the launching
 * intent says a language was already chosen, a language picker is shown before statuses are
 * fetched.
 */
package com.braletix.coinsapp.kyc.refresher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProviders;

import asia.coins.mobile.R;

import com.braletix.coinsapp.kyc.addressverif.AddressVerificationActivity;
import com.braletix.coinsapp.kyc.domain.VerificationStatus;
import com.braletix.coinsapp.kyc.userinfo.SelfiePromptActivity;
import com.braletix.coinsapp.views.MainActivity;

import app.mobile.core.account.AppSession;
import app.verification.KycVerification;
import app.ui.base.LanguageActivity;
import app.core.main.base.viewui.ViewUiArgs;
import f.e.b.a0.fb.language.LanguageDialogFragment;
import app.navigation.SessionAwareNavigator;
import app.permission.ui.CameraPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.permission.ui.ReadStorageRationale;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.flow.IdVerifNavigator;
import app.kyc.status.KycRefresherHomeCallback;
import app.kyc.status.KycStatusView;
import app.kyc.status.KycStatusViewModel;

import wallet.util.WalletUtils;

import java.io.Serializable;
import java.util.List;

public class KycRefresherHomeActivity extends LanguageActivity implements KycStatusView.Listener {

    public KycStatusViewModel viewModel;

    public KycStatusView viewUi;
    public PermissionController selfieStep;
    public PermissionController idStep;
    public PermissionController addressStep;

    public static void start(Context context) {
        // Always passes false for languageSet, so a screen started this way opens with the
        // language picker.
        context.startActivity(createIntent(context, false));
    }

    public static Intent createIntent(Context context, boolean languageSet) {
        // The "language_set" extra decides in onCreate whether the picker is shown or statuses are
        // fetched at once.
        Intent intent = new Intent(context, KycRefresherHomeActivity.class);
        intent.putExtra("language_set", languageSet);
        return intent;
    }

    @Override
    public void initViews() {
        ViewUiArgs params = getPresenter().getViewUiArgs();
        // The view is built from the presenter's lifecycle owner and inflater with no parent and
        // becomes the whole content view.
        viewUi = new KycRefresherHomeViewUiImpl(params.lifecycleOwner, params.inflater, null);

        setContentView(viewUi.getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate uses viewUi and viewModel right after super.onCreate, so initViews and
        // initListeners must have set them by then.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.update_information);

        // The language is asked for first unless it was already chosen
        if (getIntent() == null || !getIntent().hasExtra("language_set") || !getIntent().getBooleanExtra("language_set", false)) {
            // The spinner stays up while the picker is open; the picker cannot be cancelled, so
            // the user must pick a language and the callback receives the choice.
            viewUi.showLoading(true);
            KycRefresherHomeCallback callback = new KycRefresherHomeCallback(this);
            LanguageDialogFragment languageDialogFragment = new LanguageDialogFragment();
            languageDialogFragment.setListener(callback);
            languageDialogFragment.setCancelable(false);
            languageDialogFragment.show(getSupportFragmentManager(), "language-picker");
        }
        else {
            // Coming from the picker flow with language_set true, statuses are requested straight
            // away.
            viewModel.fetchVerificationStatus();
        }

        // The ID step asks for read-storage under code 1. When granted, it asks the view model for
        // the ID verification record, which comes back through getIdVerifLiveData into
        // launchKycFlow.
        idStep = new PermissionController(
                new ReadStorageRationale(viewUi.getView()),
                new PermissionHandler() {
                    @Override
                    public PermissionState getPermissionState() {
                        return WalletUtils.checkReadStoragePermission(KycRefresherHomeActivity.this);
                    }

                    @Override
                    public void onGranted() {
                        viewModel.fetchIdVerification();
                    }

                    @Override
                    public void requestPermission() {
                        WalletUtils.requestReadStoragePermission(KycRefresherHomeActivity.this, 1);
                    }
                }
        );

        addressStep = new PermissionController(
                new ReadStorageRationale(viewUi.getView()),
                new PermissionHandler() {
                    @Override
                    public PermissionState getPermissionState() {
                        return WalletUtils.checkReadStoragePermission(KycRefresherHomeActivity.this);
                    }

                    @Override
                    public void onGranted() {
                        // The address screen opens in refresher mode with no identity verification
                        // attached, and is launched through startIfLoggedIn using the navigator's
                        // activity as context.
                        SessionAwareNavigator navigator = new SessionAwareNavigator(KycRefresherHomeActivity.this);
                        Activity activity = navigator.activity;
                        Intent intent = new Intent(activity, AddressVerificationActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        intent.putExtra("extra_is_kyc_refresher", true);
                        intent.putExtra("extra_identity_verification", (Serializable) null);
                        navigator.startIfLoggedIn(intent);
                    }

                    @Override
                    public void requestPermission() {
                        WalletUtils.requestReadStoragePermission(KycRefresherHomeActivity.this, 3);
                    }
                }
        );

        selfieStep = new PermissionController(
                new CameraPermissionRationale(viewUi.getView()),
                new PermissionHandler() {
                    @Override
                    public PermissionState getPermissionState() {
                        return WalletUtils.checkCameraPermission((Activity) KycRefresherHomeActivity.this);
                    }

                    @Override
                    public void onGranted() {
                        // The Facebook flag is true only for a non-null id that is not blank after
                        // trimming; for example, an id of "  " gives false.
                        boolean isFacebookConnected = AppSession.getInstance().getFacebookId(KycRefresherHomeActivity.this) != null && !AppSession.getInstance().getFacebookId(KycRefresherHomeActivity.this).trim().isEmpty();
                        Intent intent = new Intent(KycRefresherHomeActivity.this, SelfiePromptActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        intent.putExtra("IS_FACEBOOK_CONNECTED", isFacebookConnected);
                        intent.putExtra("IS_KYC_REFRESHER", true);
                        startActivity(intent);
                    }

                    @Override
                    public void requestPermission() {
                        WalletUtils.requestCameraPermission(KycRefresherHomeActivity.this, 2);
                    }
                }
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case matches the code its controller passes in requestPermission (1 for ID, 2 for
        // selfie, 3 for address), and ensureGranted re-checks that controller's permission. A code
        // changed in one place must change in the other; any other code is ignored.
        switch (requestCode) {
            case 1:
                idStep.ensureGranted();
                break;
            case 2:
                selfieStep.ensureGranted();
                break;
            case 3:
                addressStep.ensureGranted();
                break;
        }
    }

    @Override
    public void initListeners() {
        // The view model is built by SelfieViewModelFactory from the application, and every
        // observer below is tied to this activity's lifecycle.
        viewModel = ViewModelProviders.of(this, new SelfieViewModelFactory(getApplication())).get(KycStatusViewModel.class);

        viewModel.getVerificationStatusLiveData().observe(this, this::handleVerificationStatuses);

        viewModel.getIdVerifLiveData().observe(this, this::launchKycFlow);

        // Two indicators are used. showLoading toggles the inline progress bar for the status
        // fetch. setVerified(true/false) shows or dismisses a modal progress dialog for the user
        // info and ID verification requests. Each failure state also opens the retry dialog with
        // the state's message.
        viewModel.getState().observe(this, authState -> {
            if (authState.status == KycStatusViewModel.StatusState.GET_VERIFICATION_STATUS_LOADING) {
                viewUi.showLoading(true);
            }
            else if (authState.status == KycStatusViewModel.StatusState.GET_VERIFICATION_STATUS_SUCCESS) {
                viewUi.showLoading(false);
            }
            else if (authState.status == KycStatusViewModel.StatusState.GET_VERIFICATION_STATUS_FAILED) {
                viewUi.showLoading(false);
                viewUi.showError(authState.message);
            }
            else if (authState.status == KycStatusViewModel.StatusState.GET_USER_INFO_LOADING) {
                viewUi.setVerified(true);
            }
            else if (authState.status == KycStatusViewModel.StatusState.GET_USER_INFO_FAILED) {
                viewUi.setVerified(false);
                viewUi.showError(authState.message);
            }
            else if (authState.status == KycStatusViewModel.StatusState.GET_ID_VERIFICATION_STATUS_LOADING) {
                viewUi.setVerified(true);
            }
            else if (authState.status == KycStatusViewModel.StatusState.GET_ID_VERIFICATION_STATUS_SUCCESS) {
                viewUi.setVerified(false);
            }
            else if (authState.status == KycStatusViewModel.StatusState.GET_ID_VERIFICATION_STATUS_FAILED) {
                viewUi.setVerified(false);
                viewUi.showError(authState.message);
            }
        });
    }

    public final void launchKycFlow(KycVerification record) {
        // The record is marked as a duplicate before IdVerifNavigator picks the next screen from
        // it, so the navigator sees the changed record.
        record.isDuplicate = true;

        Intent intent = new IdVerifNavigator().resolveNextScreen(record, this);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    // Returns to the home screen once every refresher requirement is pending review
    public final void handleVerificationStatuses(List<VerificationStatus> statuses) {
        // Starts true, so a list with no candidate entries, including an empty list, counts as all
        // submitted and sends the user home.
        boolean allAreSubmitted = true;

        for (VerificationStatus status : statuses) {
            String type = status.getType();
            String statusValue = status.getStatus();

            // Entries missing a type or status, and those that are not refresher candidates, are
            // skipped and do not affect the outcome.
            if (type == null || statusValue == null) {
                continue;
            }

            if (!status.isKycRefresherCandidate()) {
                continue;
            }

            // Submitted means "pending" with no requirement due. For example, "pending" with a
            // requirement due, or "approved", gives false, which keeps that row's update link
            // visible and keeps the user on this screen.
            boolean isSubmitted = statusValue.equals("pending")
                    && !status.hasPendingRequirementDue();

            allAreSubmitted = allAreSubmitted && isSubmitted;

            // The selfie, identity and address types each reveal their own row and flip its update
            // link to an ok icon when submitted. Any other type only counts toward
            // allAreSubmitted.
            if (type.equals("selfie")) {
                viewUi.showIdStatus(status);
                viewUi.setEnabled(isSubmitted);
            }
            else if (type.equals("identity")) {
                viewUi.showStatus(status);
                viewUi.setSubmitting(isSubmitted);
            }
            else if (type.equals("address")) {
                viewUi.showUserInfo(status);
                viewUi.setRefreshing(isSubmitted);
            }
        }

        if (allAreSubmitted) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("from-kyc-refresher", true);

            // New-task plus clear-task replaces the whole back stack with home, so Back cannot
            // return to the refresher.
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            intent.addFlags(flags);

            startActivity(intent);
            finish();
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results act here: request code 7 marks the selfie row done and code 8
        // the address row, without waiting for a new status fetch.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 7) {
                viewUi.setEnabled(true);
            } else if (requestCode == 8) {
                viewUi.setRefreshing(true);
            }
        }
    }

    @Override public void onStart() {
        super.onStart();
        // The controllers listen to their permissions only between onStart and onStop. The fields
        // are set in onCreate, which always runs before onStart.
        selfieStep.permissions.addListener(selfieStep);
        idStep.permissions.addListener(idStep);
        addressStep.permissions.addListener(addressStep);
    }

    @Override public void onStop() {
        super.onStop();
        selfieStep.permissions.removeListener(selfieStep);
        idStep.permissions.removeListener(idStep);
        addressStep.permissions.removeListener(addressStep);
    }

    @Override
    public void onRetry() {
        // Retry from the error dialog asks the view model to refresh.
        viewModel.refresh();
    }

    @Override
    public void onClickClose() {
        // The selfie row's tap arrives here as onClickClose, and the address row's arrives as
        // onClickLater; each logs the tap before its permission check.
        WalletUtils.logEvent(this, "KYC Refresher", new Pair<>("type", "Refresher Home"), new Pair<>("action", "User Clicks Update Selfie"));
        selfieStep.checkPermission();
    }

    @Override
    public void onClickIdVerif() {
        WalletUtils.logEvent(this, "KYC Refresher", new Pair<>("type", "Refresher Home"), new Pair<>("action", "User Clicks Update ID Information"));
        idStep.checkPermission();
    }

    @Override
    public void onClickLater() {
        WalletUtils.logEvent(this, "KYC Refresher", new Pair<>("type", "Refresher Home"), new Pair<>("action", "User Clicks Update Address"));
        addressStep.checkPermission();
    }

    @Override
    public void onLanguageChanged() {
        WalletUtils.logEvent(this, "KYC Refresher", new Pair<>("type", "Refresher Home"), new Pair<>("action", "User Changes Language"), new Pair<>("language", getLanguageName()));
    }
}
