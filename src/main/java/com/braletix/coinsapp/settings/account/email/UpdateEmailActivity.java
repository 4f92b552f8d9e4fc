/*
 * Runs the screen for adding or changing the account email in two steps: the user submits an
 * address, the view model checks it, and then the user submits a one-time code, which the view
 * model verifies. onCreate dereferences viewUi and viewModel right after super.onCreate, so both
 * must already be set by initViews and initListeners by then. View clicks come back through the
 * Listener callbacks, which call the view model. Each state the view model publishes is mapped to
 * view calls that open or close progress dialogs and move between the entry, code and success
 * layouts. clearPending writes the view's fields into this activity's intent, and refresh reads
 * them back to rebuild the screen.
 */
package com.braletix.coinsapp.settings.account.email;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import asia.coins.mobile.R;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import wallet.util.WalletUtils;

import app.kyc.ui.ViewModelFactory;
import app.kyc.email.EmailUpdateView;
import app.kyc.email.EmailUpdateViewModel;
import app.ui.base.LanguageActivity;
import app.auth.viewmodel.AuthState;
import app.ui.card.CardFactory;

import java.util.HashMap;
import java.util.Map;

public class UpdateEmailActivity extends LanguageActivity implements EmailUpdateView.Listener {

    /**
     * Int extra: 1 selects the change-address flow, and any other value, including a missing extra
     * (read as 0), selects the add-address flow.
     */
    private static final String EXTRA_MODE = "EXTRA_MODE";

    public EmailUpdateViewModel viewModel;

    public EmailUpdateView viewUi;

    public int mode;

    /**
     * Holds the only running resend countdown; onDestroy cancels it so no tick reaches a torn-down
     * view.
     */
    public CountDownTimer countDownTimer;



    @Override
    public void initListeners() {
        viewModel = new ViewModelProvider(this, new ViewModelFactory(getApplication())).get(EmailUpdateViewModel.class);
    }

    @Override
    public void initViews() {
        CardFactory cardFactory = getPresenter().getCardFactory();

        // A null parent leaves the inflated layout unattached until setContentView installs it as
        // the whole screen.
        viewUi = new UpdateEmailViewUiImpl(cardFactory.owner, cardFactory.inflater, null);
        setContentView(viewUi.getView());
    }

    @Override
    public void onNewEmailSubmitted(String email) {
        WalletUtils.logAppSettings(UpdateEmailActivity.this, "Update Email", "User Enters New Info", getLanguageName());
        // Hides the keyboard before the check request starts its progress dialog.
        viewUi.onSubmit();
        viewModel.checkEmail(email);
    }

    @Override
    public void onEmailUpdated() {
        WalletUtils.logAppSettings(UpdateEmailActivity.this, "Update Email", "User Views Success Screen", getLanguageName());

        finish();
    }

    @Override
    public void onResendRequested() {
        viewModel.resendCheck();
        // Each resend locks the resend link again for a fresh countdown.
        setResendTimerActive(true);
    }

    public final void setResendTimerActive(boolean active) {
        if (active) {
            // Greys out the resend text and makes it unclickable until onFinish restores it.
            viewUi.onBack();
            // Resending stays disabled for 30 seconds; the remaining time is shown every second.
            countDownTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The tick value is reduced to whole seconds and split into minutes and
                    // seconds. For example, 29000 ms gives 29 s, shown as minutes 0 and seconds
                    // 29; with a 30000 ms timer the minutes are always 0.
                    long totalSeconds = millisUntilFinished/1000;
                    long minutes = totalSeconds / 60;
                    long seconds = totalSeconds % 60;
                    viewUi.showTitle(getString(R.string.request_another_code_in, minutes, seconds));
                }

                @Override
                public void onFinish() {
                    // Takes the inactive branch, which cancels the timer that has just finished,
                    // and then makes the resend link usable again.
                    updateResendTimer(UpdateEmailActivity.this, false);
                    viewUi.onClear();
                }
            };
            countDownTimer.start();
        } else {
            if (countDownTimer != null) countDownTimer.cancel();
        }
    }

    @Override
    public void onLanguageChanged() {
        WalletUtils.logAppSettings(UpdateEmailActivity.this, "Update Email", "User Changes Language", getLanguageName());
    }

    @Override
    public void onOtpSubmitted(String otp) {
        WalletUtils.logAppSettings(UpdateEmailActivity.this, "Update Email", "User Enters OTP", getLanguageName());
        viewUi.onSubmit();
        viewModel.verifyEmail(otp);
    }

    @Override
    public void refresh() {
        Intent intent = getIntent();
        Map<String, String> map = new HashMap<>();
        // Only extras that are present are restored. The email also goes into the view model, so a
        // later check success can show the address after the screen is rebuilt.
        if (intent.hasExtra("email")) {
            map.put("email", intent.getStringExtra("email"));
            viewModel.setEmail(intent.getStringExtra("email"));
        }
        if (intent.hasExtra("code")) {
            map.put("code", intent.getStringExtra("code"));
        }
        if (intent.hasExtra("view_state")) {
            map.put("view_state", intent.getStringExtra("view_state"));
        }
        viewUi.setFields(map);
    }

    @Override
    public void clearPending() {
        // Copies view_state, email and code into the activity's own intent so that refresh can
        // feed them back through setFields.
        Map<String, String> map = viewUi.getState();
        for (String key : map.keySet()) {
            getIntent().putExtra(key, map.get(key));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.segment.analytics.Analytics.with(this).screen(null, UpdateEmailActivity.class.getSimpleName(), null, null);

        this.mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        if (this.mode == 1) {
            showTitleRes(R.string.change_email);
            // Despite its name, this sets the change-address header, description and labels.
            viewUi.showLoading();
        } else {
            showTitleRes(R.string.add_email);
            viewUi.enableSubmit();
        }
        // Shows the first verification info message in the warning area.
        viewUi.clearError();
        viewModel.getState().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                // The observer is untyped, so each value is cast to AuthState here.
                AuthState authState = (AuthState) o;
                if (authState.status == EmailUpdateViewModel.EmailUpdateState.UPDATE_EMAIL_CHECK_LOADING) {
                    // Opens the modal "Submitting details..." dialog while the check runs.
                    viewUi.hideLoading();
                } else if (authState.status == EmailUpdateViewModel.EmailUpdateState.UPDATE_EMAIL_CHECK_ERROR) {
                    // Closes the check dialog, then shows the server message in a red snackbar.
                    viewUi.showSuccess();
                    viewUi.showEmailHint(authState.message);
                } else if (authState.status == EmailUpdateViewModel.EmailUpdateState.UPDATE_EMAIL_CHECK_SUCCESS) {
                    viewUi.showSuccess();
                    // Switches to the code-entry layout using the email held by the view model.
                    viewUi.showMessage(viewModel.getEmail());
                    viewUi.showVerifyError();
                } else if (authState.status == EmailUpdateViewModel.EmailUpdateState.UPDATE_EMAIL_VERIFY_LOADING) {
                    // Opens the verifying progress dialog.
                    viewUi.disableSubmit();
                } else if (authState.status == EmailUpdateViewModel.EmailUpdateState.UPDATE_EMAIL_VERIFY_ERROR) {
                    viewUi.showRetry();
                    viewUi.showEmailHint(authState.message);
                } else if (authState.status == EmailUpdateViewModel.EmailUpdateState.UPDATE_EMAIL_VERIFY_SUCCESS) {
                    viewUi.showRetry();
                    // After the verify dialog closes, this swaps in the success panel, whose
                    // button finishes the activity via onEmailUpdated.
                    viewUi.showCheckError();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) countDownTimer.cancel();
        // Dismisses the check and verify dialogs so their windows do not outlive the activity.
        viewUi.showSuccess();
        viewUi.showRetry();
    }

    public static void updateResendTimer(UpdateEmailActivity updateEmailActivity, boolean active) {
        // Static hop that lets the anonymous timer call back into the activity that owns it.
        updateEmailActivity.setResendTimerActive(active);
    }
}
