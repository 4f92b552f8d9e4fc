/*
 * Click handler that, on every tap, passes its stored transaction-details screen to that screen's
 * static launchMain helper, the same as CancelClickListener.
 */
package app.torbetia;

import android.view.View;

import com.braletix.coinsapp.torbetia.TorbeTiaTransactionDetails;

public class CopyClickListener implements View.OnClickListener {

    public final TorbeTiaTransactionDetails details;

    public CopyClickListener(TorbeTiaTransactionDetails details) {
        this.details = details;
    }

    @Override
    public void onClick(View v) {
        TorbeTiaTransactionDetails.launchMain(details);
    }
}
