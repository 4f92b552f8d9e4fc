/*
 * Dialog button listener that cancels the PinActivity's confirm dialog, whichever button index it
 * receives.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.PinActivity;

public class PinCancelListener implements DialogInterface.OnClickListener {
    public final PinActivity activity;

    public PinCancelListener(PinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.confirmDialog.cancel();
    }
}
