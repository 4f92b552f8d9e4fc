/*
 * Dialog button handler that cancels the cash-out activity's alert dialog and then reloads the
 * wallets.
 */
package app.cashout.details.callbacks;

import android.content.DialogInterface;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public final CashOutActivity activity;

    public CancelClickListener(CashOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.alertDialog.cancel();
        // The reload runs after the cancel and starts a new WALLET_LOADING cycle, which ends in
        // WALLET_SUCCESS or WALLET_FAILED.
        activity.viewModel.loadWallet();
    }
}
