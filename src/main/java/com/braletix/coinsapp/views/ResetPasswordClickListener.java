/*
 * Handles the positive button of the invalid-password dialog. It closes the dialog and the
 * verification screen, logs the session out, then opens the password-reset web page in a browser.
 */
package com.braletix.coinsapp.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.mobile.core.account.AppSession;

final class ResetPasswordClickListener implements DialogInterface.OnClickListener {

    private final SignUpVerificationActivity activity;

    ResetPasswordClickListener(final SignUpVerificationActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The dialog is read from the activity's field, so the activity must store it in
        // passwordDialog before showing it.
        this.activity.passwordDialog.dismiss();
        this.activity.finish();
        AppSession.getInstance().logout(this.activity);
        Intent resetPassword = new Intent(Intent.ACTION_VIEW);
        resetPassword.setData(Uri.parse("https://paymint.example/" + "/reset_password"));
        this.activity.startActivity(resetPassword);
    }
}
