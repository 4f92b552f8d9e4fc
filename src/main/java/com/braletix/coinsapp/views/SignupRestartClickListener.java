/*
 * Handles the negative button of the invalid-password dialog. It closes the dialog and the
 * verification screen, logs the session out and reopens onboarding.
 */
package com.braletix.coinsapp.views;

import android.content.DialogInterface;
import android.content.Intent;

import app.mobile.core.account.AppSession;

final class SignupRestartClickListener implements DialogInterface.OnClickListener {

    private final SignUpVerificationActivity activity;

    SignupRestartClickListener(final SignUpVerificationActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {

        this.activity.passwordDialog.dismiss();
        this.activity.finish();
        AppSession.getInstance().logout(this.activity);
        final Intent onboarding = new Intent(this.activity, OnboardingActivity.class);
        // CLEAR_TOP reuses an onboarding instance already on the task stack, clearing the
        // activities above it.
        onboarding.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(onboarding);
    }
}
