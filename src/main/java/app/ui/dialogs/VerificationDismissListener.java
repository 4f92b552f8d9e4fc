/*
 * Dismisses the verification level dialog it was built with on each click; that dialog attaches it
 * to its close button.
 */
package app.ui.dialogs;

import android.view.View;

public class VerificationDismissListener implements View.OnClickListener {
    public final VerificationLevelDialogFragment fragment;

    public VerificationDismissListener(VerificationLevelDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        this.fragment.dismiss();
    }
}
