/*
 * Dialog confirm handler that closes the dialog first and then starts the signup request through
 * SignupView.submitSignup.
 */
package app.auth.ui;

import android.content.DialogInterface;

public class SignupConfirmListener implements DialogInterface.OnClickListener {

    public final SignupView view;

    public SignupConfirmListener(SignupView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        view.submitSignup();
    }
}
