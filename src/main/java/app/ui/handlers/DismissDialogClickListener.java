/*
 * Button handler for MarkAsPaidDialog's error dialog: it closes both dialogs, the error dialog
 * first and then the parent.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public final MarkAsPaidDialog parentDialog;

    public DismissDialogClickListener(MarkAsPaidDialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentDialog.errorDialog.dismiss();
        parentDialog.dismiss();
    }
}
