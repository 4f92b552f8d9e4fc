/*
 * Dialog button handler for SendBitcoinActivity that reloads the activity's view model through the
 * static reloadViewModel helper and then cancels the dialog.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.SendBitcoinActivity;

public class SendConfirmListener implements DialogInterface.OnClickListener {
    public final SendBitcoinActivity activity;

    public SendConfirmListener(SendBitcoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SendBitcoinActivity.reloadViewModel(activity);
        dialog.cancel();
    }
}
