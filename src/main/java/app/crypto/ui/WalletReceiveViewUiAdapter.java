/*
 * Adapts the receive screen's view to the disclaimer dialog's listener, holding the view it was
 * built with.
 */
package app.crypto.ui;

import com.braletix.coinsapp.services.crypto.view.WalletReceiveViewUiImpl;

import app.verification.dialogs.DisclaimerDialog;

public class WalletReceiveViewUiAdapter implements DisclaimerDialog.DisclaimerListener {

    public final WalletReceiveViewUiImpl view;

    public WalletReceiveViewUiAdapter(WalletReceiveViewUiImpl view) {
        this.view = view;
    }

    /**
     * Does nothing, so the disclaimer starting has no effect on the receive view.
     */
    @Override
    public void onStart() {

    }
}
