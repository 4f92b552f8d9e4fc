/*
 * Handles taps on a barcode field's icon. It calls onShare on each listener of the screen held by
 * the field's BarcodeClickListener, and records that listener's barcodeView as the screen's
 * barcodeField. Nothing happens when the field has no listener.
 */
package app.cashout.fields;

import android.view.View;

import com.braletix.coinsapp.services.cashout.enter.details.CashOutEnterEnterDetailsViewUiImpl.BarcodeClickListener;
import com.braletix.coinsapp.services.cashout.enter.details.CashOutEnterEnterDetailsViewUiImpl;

import java.util.Iterator;

import app.cashout.presentation.CashoutScreen;

public class BarcodeIconClickListener implements View.OnClickListener {

    public final BarcodeFieldView barcodeView;

    public BarcodeIconClickListener(BarcodeFieldView barcodeView) {
        this.barcodeView = barcodeView;
    }

    @Override
    public void onClick(View v) {
        if (barcodeView.listener != null) {
            // The stored listener must be a BarcodeClickListener, because any other
            // BarcodeListener makes this cast throw.
            BarcodeClickListener clickListener =
                    (BarcodeClickListener) barcodeView.listener;
            // The barcodeField assignment sits inside the loop. It is repeated once per screen
            // listener and never runs when the screen has no listeners.
            for (Iterator iterator = clickListener.screen.getListeners().iterator(); iterator.hasNext();) {
                CashoutScreen.CashoutScreenListener screenListener = (CashoutScreen.CashoutScreenListener) iterator.next();
                screenListener.onShare();
                // remember which field receives the scanned value
                clickListener.screen.barcodeField = clickListener.barcodeView;
            }
        }
    }
}
