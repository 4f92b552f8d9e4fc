/*
 * Dialog button handler that cancels the dialog and then finishes SendBitcoinActivity; the pressed
 * button is ignored, so it closes the send screen whichever button it is attached to.
 */
package app.ui.handlers;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import com.braletix.coinsapp.views.SendBitcoinActivity;

public class SendExitListener implements DialogInterface.OnClickListener {
    public final SendBitcoinActivity activity;

    public SendExitListener(SendBitcoinActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.finish();
    }
}
