/*
 * Stateless click listener shared through INSTANCE that dismisses whichever dialog was clicked;
 * the private constructor keeps other code from creating more.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private DismissDialogListener() {
    }
}
