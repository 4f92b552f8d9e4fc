/*
 * A dialog button handler that closes SendBitcoinActivity's dialog and then finishes the activity.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.SendBitcoinActivity;

public class CloseDialogClickListener implements DialogInterface.OnClickListener {
    public final SendBitcoinActivity activity;

    public CloseDialogClickListener(SendBitcoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This dismisses activity.dialog, not the DialogInterface passed to onClick.
        activity.dialog.dismiss();
        activity.finish();
    }
}
