/*
 * Runs the send action the activity has queued in pendingAction when the dialog button is pressed.
 * A value of 1 sends a crypto transfer, 2 submits a transfer, and any other value runs nothing.
 * The activity's dialog is dismissed in every case.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.SendBitcoinActivity;

public class SendBitcoinConfirmListener implements DialogInterface.OnClickListener {
    private final SendBitcoinActivity activity;

    public SendBitcoinConfirmListener(SendBitcoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SendBitcoinActivity sendActivity = this.activity;
        int i = sendActivity.pendingAction;
        if (i == 1) {
            sendActivity.sendCryptoTransfer();
        } else if (i == 2) {
            sendActivity.submitTransfer();
        }
        // This dismisses the dialog stored on the activity, not the one passed to onClick.
        this.activity.dialog.dismiss();
    }
}
