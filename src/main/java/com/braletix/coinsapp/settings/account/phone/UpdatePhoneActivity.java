/*
 * Runs the add-or-change phone number screen: the activity gets an UpdatePhoneViewModel, builds an
 * UpdatePhoneViewUiImpl and reacts to that view's callbacks by logging the step and asking the
 * view model to check a number or verify a code. The view model's AuthState LiveData drives the
 * view through progress dialogs, error snackbars, the code-entry step and the success screen. The
 * activity also runs a 30-second countdown before the resend option is enabled again, and it moves
 * the view's field values to and from Intent extras through clearPending and refresh.
 */
package com.braletix.coinsapp.settings.account.phone;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.ui.base.LanguageActivity;
import app.auth.viewmodel.AuthState;
import app.ui.card.CardFactory;
import app.kyc.ui.ViewModelFactory;
import app.settings.phone.UpdatePhoneView;
import app.settings.phone.UpdatePhoneViewModel;

import com.braletix.coinsapp.views.MainActivity;

import wallet.util.WalletUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdatePhoneActivity extends LanguageActivity implements UpdatePhoneViewUiImpl.UpdatePhoneViewListener {
    //ViewModel for ViewUi

    public UpdatePhoneViewModel viewModel;
    public UpdatePhoneView viewUi;

    /**
     * Read from EXTRA_MODE in onCreate: 1 starts the change-number flow, and any other value,
     * including the default 0, starts the add-number flow.
     */
    public int mode;

    /**
     * Holds the running resend countdown so that toggleResendTimer(false) and onDestroy can cancel
     * it.
     */
    public CountDownTimer countDownTimer;

    /**
     * When true, onContinue reopens MainActivity before finishing; otherwise the activity just
     * closes.
     */
    public boolean returnToWallets;

    @Override
    public void initListeners()
    {
        // The factory needs the Application, so the view model is built here; onCreate later
        // relies on this field already being set.
        viewModel = ViewModelProviders.of(this, new ViewModelFactory(getApplication())).get(UpdatePhoneViewModel.class);
    }

    @Override
    public void initViews()
    {
        CardFactory factory = getPresenter().getCardFactory();
        // No parent ViewGroup is passed, and the root view is then set as the whole content view.
        viewUi = new UpdatePhoneViewUiImpl(factory.owner, factory.inflater, null);

        setContentView(viewUi.getRootView());
    }

    @Override
    public void onPhoneChanged(String code) {
        // Hides the keyboard before asking the view model to verify the entered code, so the
        // progress dialog and snackbar are not covered.
        WalletUtils.logAppSettings(this, "Update Mobile", "User Enters OTP", getLanguageName());
        viewUi.showCodeField();
        viewModel.verifyPhone(code);
    }

    @Override
    public void onBack() {
        // Asks the view model to check the number again, then starts the countdown that keeps the
        // resend text disabled for 30 seconds.
        viewModel.retryCheckPhone();
        toggleResendTimer(true);
    }

    @Override
    public void onCodeEntered(String phone) {
        WalletUtils.logAppSettings(this, "Update Mobile", "User Enters New Info", getLanguageName());
        viewUi.showCodeField();
        viewModel.checkPhone(phone);
    }

    @Override
    public void onLanguageChanged() {
        WalletUtils.logAppSettings(this, "Update Mobile", "User Changes Language", getLanguageName());
    }

    @Override
    public void onContinue() {
        WalletUtils.logAppSettings(this, "Update Mobile", "User Views Success Screen", getLanguageName());

        // The Intent passes the session pin on to MainActivity, and FLAG_ACTIVITY_CLEAR_TOP
        // removes screens stacked above it; finish() runs in both cases.
        if (returnToWallets) {
            Intent intent = new Intent(UpdatePhoneActivity.this, MainActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        finish();
    }

    @Override
    public void clearPending() {
        Map<String, String> state = viewUi.getState();

        // Copies each view field into this activity's Intent extras under the same keys that
        // refresh reads back, so the typed values survive until refresh rebuilds the view.
        for (String k : state.keySet()) {
            getIntent().putExtra(k, state.get(k));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // request analytics
        com.segment.analytics.Analytics.with(this).screen(null, "UpdatePhoneActivity", null, null);

        // This reads the mode before the null check below, so the extras are expected to come with
        // the launching Intent.
        mode = getIntent().getIntExtra("EXTRA_MODE", 0);

        // mode = 0 for Add Phone Number
        // mode = 1 for Update Phone Number
        if (getIntent() != null) {
            returnToWallets = getIntent().getBooleanExtra("EXTRA_RETURN_TO_MAIN_WALLETS_SCREEN", false);
        }

        // Sets up the first step for the chosen flow; the matching view_state string lets
        // renderState bring the same step back later.
        if ( mode == 1) {
            showTitleRes( R.string.change_mobile );
            viewUi.showNext();
        } else {
            showTitleRes( R.string.add_phone);
            viewUi.showVerifySuccess();
        }

        // In both flows, an info card is placed in the error container before any state arrives.
        viewUi.showCheckSuccess();


        // Each status opens or closes one of two dialogs: check states use the checking dialog,
        // and verify states use the verifying dialog.
        viewModel.getState().observe(this, new Observer<AuthState>() {
            @Override
            public void onChanged(@Nullable AuthState s) {
                if (s.status  == UpdatePhoneViewModel.UpdatePhoneState.UPDATE_PHONE_CHECK_LOADING) {
                    viewUi.showDone();
                } else if (s.status == UpdatePhoneViewModel.UpdatePhoneState.UPDATE_PHONE_CHECK_ERROR) {
                    viewUi.showLoading();
                    viewUi.showPhoneField(s.message);
                } else if (s.status == UpdatePhoneViewModel.UpdatePhoneState.UPDATE_PHONE_CHECK_SUCCESS) {
                    viewUi.showLoading();
                    // After a successful check, the view moves to code entry, showing the number
                    // the view model holds with a "+" in front.
                    viewUi.showPhoneError(viewModel.getPhone());
                    viewUi.showCheckError();
                } else if (s.status == UpdatePhoneViewModel.UpdatePhoneState.UPDATE_PHONE_VERIFY_LOADING) {
                    viewUi.showVerifyError();
                } else if (s.status == UpdatePhoneViewModel.UpdatePhoneState.UPDATE_PHONE_VERIFY_ERROR) {
                    viewUi.showCancel();
                    viewUi.showPhoneField(s.message);
                } else if ( s.status == UpdatePhoneViewModel.UpdatePhoneState.UPDATE_PHONE_VERIFY_SUCCESS) {
                    // The new number is stored in the session before the success screen is shown.
                    AppSession.getInstance().setPhone(viewModel.getPhone(), UpdatePhoneActivity.this);
                    viewUi.showCancel();
                    viewUi.showRetry();
                }
            }
        });
    }

    @Override
    public void refresh() {
        Intent intent = getIntent();
        Map<String, String> state = new HashMap<>();
        if (intent.hasExtra("phone")) {
            state.put("phone", intent.getStringExtra("phone"));

            if (intent.hasExtra("country_code")) {
                state.put("country_code", intent.getStringExtra("country_code"));
                // The leading "+" is dropped from the country code before the phone digits are
                // joined on, so "+63" and "9171234567" become "639171234567". This happens only
                // when both extras are present.
                viewModel.setPhone(intent.getStringExtra("country_code").substring(1) + intent.getStringExtra("phone"));
            }
        }

        if (intent.hasExtra("code")) {
            state.put("code", intent.getStringExtra("code"));
        }

        if (intent.hasExtra("view_state")) {
            state.put("view_state", intent.getStringExtra("view_state"));
        }

        viewUi.renderState(state);
    }

    /**
     * Passing true disables the resend text and starts a fresh 30-second timer. Passing false only
     * cancels the current timer, if there is one.
     */
    public final void toggleResendTimer(boolean start) {
        if (start) {
            viewUi.hideLoading();

            countDownTimer = new CountDownTimer(30000, 1000) {

                public void onTick(long millisUntilFinished) {
                    // The milliseconds are truncated to whole seconds, so 29500 ms gives 29 s,
                    // which is 0 minutes and 29 seconds and shows as "00:29".
                    long seconds = millisUntilFinished / 1000;
                    long minutes = seconds / 60;
                    long remainderSeconds = seconds % 60;

                    String remaining = String.format("Request another code in %02d:%02d", minutes, remainderSeconds);

                    viewUi.showCodeError(remaining);
                }

                public void onFinish() {
                    // When time runs out, the timer is cancelled and the resend text becomes
                    // clickable again.
                    toggleResendTimer(false);
                    viewUi.showBack();
                }

            };

            countDownTimer.start();

        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling here stops onTick and onFinish from updating the view after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Dismisses the checking and verifying dialogs so their windows do not outlive the activity.
        viewUi.showLoading();
        viewUi.showCancel();
    }
}
