/*
 * Activity driving the change-PIN flow over an UpdatePinViewUiImpl: the user enters the current
 * PIN, then a new PIN, then the new PIN again. The view reports each completed four-digit entry to
 * onPinChanged, onPinEntered or onPinConfirmed, depending on its step. These methods check the
 * entry against the session PIN or against pendingPin, which holds the first new entry until the
 * confirm step, and then move the view on. clearPending and refresh store and restore the step and
 * pendingPin through the activity's Intent extras.
 */
package com.braletix.coinsapp.settings.security.pin;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.ui.base.LanguageActivity;
import app.core.main.base.viewui.ViewUiArgs;
import app.settings.pin.UpdatePinView;
import app.ui.handlers.FontSpan;

import wallet.util.WalletUtils;

import java.util.HashMap;
import java.util.Map;

public class ChangePinActivity extends LanguageActivity implements UpdatePinView.UpdatePinViewListener {

    public UpdatePinView viewUi;
    public String pendingPin;

    @Override
    public void initViews() {
        ViewUiArgs args = getPresenter().createViewUiArgs();
        viewUi = new UpdatePinViewUiImpl(args.lifecycleOwner, args.inflater, null);
        setContentView(viewUi.getView());
    }

    @Override
    public void onLanguageChanged() {
        WalletUtils.logAppSettings(this, "Change PIN", "User Changes Language", getLanguageName());
    }

    @Override
    public void clearPending() {

        // Copies the view's state map, which holds view_state, into the Intent so that refresh can
        // read it back under the same keys.
        Map<String, String> outState = viewUi.getState();

        for (String key : outState.keySet()) {
            getIntent().putExtra(key, outState.get(key));
        }

        getIntent().putExtra("temp_pin", pendingPin);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        com.segment.analytics.Analytics.with(this).screen(null, "ChangePinActivity", null, null);

        showTitleRes(R.string.change_pin);
        // Starts the flow at the current-PIN step; viewUi must already have been set by initViews.
        viewUi.showPinSetup();
    }

    @Override
    public void initListeners() {
        // no-op
    }

    @Override
    public void onPinChanged(String enterPin) {

        // A correct current PIN records a successful try, resets the pad and moves to the new-PIN
        // step.
        if (enterPin.equals(AppSession.getInstance().getPin(this))) {

            AppSession.getInstance().pinTry(this, true);
            viewUi.showSuccess();
            viewUi.hideLoading();
        } else {
            // pinTry(false) returns 0 or -1 in the two cases that end the screen. Any other value
            // is used as both the plural quantity and the format argument, so 2 picks the plural
            // form for 2 and prints 2, and the user stays on this step.
            int invalidated = AppSession.getInstance().pinTry(this, false);
            if (invalidated == 0) {
                Toast.makeText(this, R.string.invalid_pin_tries_none, Toast.LENGTH_SHORT).show();
                finish();
            } else if(invalidated == -1) {
              Toast.makeText(this, R.string.invalid_pin_invalidated, Toast.LENGTH_SHORT).show();
              finish();
            } else {
                viewUi.showSuccess();

                String errorMessage = getResources().getQuantityString(
                        R.plurals.invalid_pin_tries,
                        invalidated,
                        invalidated
                );

                viewUi.showPinError(errorMessage);
            }
        }
    }

    @Override
    public void onPinEntered(String enterPin) {
        WalletUtils.logAppSettings(this, "Change PIN", "User Enters New Info", getLanguageName());

        // A new PIN equal to the current one is rejected, and the step stays the same.
        if (enterPin.equals(AppSession.getInstance().getPin(this))) {

            viewUi.showSuccess();

            String errorMessage = getString(R.string.invalid_pin_same_as_previous);
            viewUi.showPinError(errorMessage);
        } else {

            viewUi.showPinDisabled();
            viewUi.showSuccess();

            // Kept for comparison in onPinConfirmed.
            pendingPin = enterPin;
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void refresh() {
        Intent intent = getIntent();

        Map<String, String> inState = new HashMap<>();

        // renderState only acts on view_state; temp_pin is restored into pendingPin here.
        if (intent.hasExtra("temp_pin")) {
            pendingPin = intent.getStringExtra("temp_pin");
            inState.put("temp_pin", pendingPin);
        }

        if (intent.hasExtra("view_state")) {
            inState.put("view_state", intent.getStringExtra("view_state"));
        }

        viewUi.renderState(inState);
    }

    @Override
    public void onPinConfirmed(String enterPin) {

        // A match saves the PIN to the session and shows the success screen. A mismatch empties
        // pendingPin and returns to the new-PIN step, so both entries must be typed again.
        if (enterPin.equals(pendingPin)) {
            WalletUtils.logAppSettings(this, "Change PIN", "User Views Success Screen", getLanguageName());
            AppSession.getInstance().setPin(enterPin, this);
            viewUi.showLoading();
        } else {

            pendingPin = "";

            viewUi.hideLoading();
            viewUi.showSuccess();

            String errorMessage = getString(R.string.invalid_pin_entry_mismatch);
            viewUi.showPinError(errorMessage);
        }
    }

    @Override
    public void showTitleRes(int resId) {

        // Styles the title with FontSpan in Roboto-Light over the whole text and enables up
        // navigation; without an action bar, nothing is shown.
        String title = getString(resId);
        ActionBar maybeActionBar = getSupportActionBar();

        if (maybeActionBar != null && title != null) {
            ActionBar actionBar = maybeActionBar;

            actionBar.setDisplayHomeAsUpEnabled(true);

            SpannableString t = new SpannableString(title);

            t.setSpan(new FontSpan(this,"Roboto-Light.ttf"), 0, t.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(t);
        }

    }
}
