/*
 * Dialog button handler that cancels the activity's error dialog. It ignores which dialog and
 * which button delivered the click.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.GiftCardOrderActivity;

public class GiftCardOrderDialogListener implements DialogInterface.OnClickListener {

    public final GiftCardOrderActivity activity;

    public GiftCardOrderDialogListener(GiftCardOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.errorDialog.cancel();
    }
}
