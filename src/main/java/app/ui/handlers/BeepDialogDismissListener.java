/*
 * Dialog button handler that only closes the alert dialog held by the BeepActivity it was built
 * with. It takes no other action, whatever button was pressed.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.BeepActivity;

public class BeepDialogDismissListener implements DialogInterface.OnClickListener {

    public final BeepActivity activity;

    public BeepDialogDismissListener (BeepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.alertDialog.dismiss();
    }
}
