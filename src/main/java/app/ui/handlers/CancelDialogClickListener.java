/*
 * Button handler for MarkAsPaidDialog's error dialog: it cancels that dialog, then calls the
 * static MarkAsPaidDialog.submitConfirmation with the parent.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public class CancelDialogClickListener implements DialogInterface.OnClickListener {
    public final MarkAsPaidDialog parentDialog;

    public CancelDialogClickListener(MarkAsPaidDialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentDialog.errorDialog.cancel();
        MarkAsPaidDialog.submitConfirmation(parentDialog);
    }
}
