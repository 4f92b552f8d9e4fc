/*
 * Applies a currency picked from a dialog list to the send screen, then dismisses the dialog and
 * rebuilds the layout.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.SendBitcoinActivity;

public class CurrencyChoiceListener implements DialogInterface.OnClickListener {
    private final SendBitcoinActivity activity;

    public CurrencyChoiceListener(SendBitcoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 selects PBTC and index 1 selects BTC. Any other index leaves the current
        // currency unchanged, but the dialog is still dismissed and the layout rebuilt.
        if (which != 0) {
            if (which == 1) {
                activity.currency = "BTC";
            }
        } else {
            activity.currency = "PBTC";
        }
        dialog.dismiss();
        SendBitcoinActivity.setupLayout(activity);
    }
}
