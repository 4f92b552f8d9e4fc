/*
 * Dialog button handler that only dismisses the activity's alert dialog, whereas
 * CancelClickListener cancels it and also reloads wallets.
 */
package app.cashout.details.callbacks;

import android.content.DialogInterface;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public final CashOutActivity activity;

    public DismissClickListener(CashOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.alertDialog.dismiss();
    }
}
