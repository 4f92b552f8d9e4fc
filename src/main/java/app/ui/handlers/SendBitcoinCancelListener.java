/*
 * Dialog button listener that cancels the dialog and then finishes the send screen, so declining
 * closes the whole screen.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.SendBitcoinActivity;

public class SendBitcoinCancelListener implements DialogInterface.OnClickListener {
    private final SendBitcoinActivity activity;

    public SendBitcoinCancelListener(SendBitcoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.finish();
    }
}
