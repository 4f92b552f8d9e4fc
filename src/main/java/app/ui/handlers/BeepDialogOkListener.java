/*
 * Dialog button handler that first closes the activity's alert dialog and then calls
 * BeepActivity's static requestRefund with that activity and true.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.BeepActivity;

public class BeepDialogOkListener implements DialogInterface.OnClickListener {

    public final BeepActivity activity;

    public BeepDialogOkListener(BeepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.alertDialog.dismiss();
        BeepActivity.requestRefund(activity, true);
    }
}
