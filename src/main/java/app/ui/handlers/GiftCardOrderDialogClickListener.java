/*
 * Dialog button handler for the gift card order screen that dismisses the activity's error dialog,
 * whichever button is pressed, and takes no other action.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.GiftCardOrderActivity;

public class GiftCardOrderDialogClickListener implements DialogInterface.OnClickListener {

    public final GiftCardOrderActivity activity;

    public GiftCardOrderDialogClickListener(GiftCardOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.errorDialog.dismiss();
    }
}
