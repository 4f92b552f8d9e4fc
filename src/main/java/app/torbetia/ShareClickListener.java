package app.torbetia;

import android.view.View;

import com.braletix.coinsapp.torbetia.TorbeTiaTransactionDetails;

/**
 * "Use my funds" after a successful transfer: opens all services, where the received pesos can
 * be spent.
 */
public class ShareClickListener implements View.OnClickListener {
    public final TorbeTiaTransactionDetails details;

    public ShareClickListener(TorbeTiaTransactionDetails details) {
        this.details = details;
    }

    @Override
    public void onClick(View v) {
        TorbeTiaTransactionDetails.launchAllServices(details);
    }
}
