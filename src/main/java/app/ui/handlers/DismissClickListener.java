/*
 * A click handler that closes the SendSuccessFragment it was built with.
 */
package app.ui.handlers;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final SendSuccessFragment dialog;

    public DismissClickListener(SendSuccessFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
