/*
 * Click handler that, on every tap, passes its stored transaction-details screen to that screen's
 * static launchReceive helper.
 */
package app.torbetia;

import android.view.View;

import com.braletix.coinsapp.torbetia.TorbeTiaTransactionDetails;

public class WalletTransaction implements View.OnClickListener {

    public final TorbeTiaTransactionDetails details;

    public WalletTransaction(TorbeTiaTransactionDetails details) {
        this.details = details;
    }

    @Override
    public void onClick(View v) {
        TorbeTiaTransactionDetails.launchReceive(details);
    }
}
