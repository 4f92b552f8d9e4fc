package com.braletix.coinsapp.views;

import app.ui.dialogs.AmountDialogFragment;

/**
 * The QR screen's listener on the amount sheet. The sheet's save and remove buttons and its
 * dismiss work on the screen through outer (amount, caption, QR refresh).
 */
public abstract class AmountCallback implements AmountDialogFragment.AmountListener {

    public final QRCodeTrustActivity outer;

    public AmountCallback(QRCodeTrustActivity outer) {
        this.outer = outer;
    }

    /** A new amount chosen for the QR code. */
    public abstract void onAmount(String amount);

    /** The amount removed from the QR code. */
    public abstract void onRemove();
}
