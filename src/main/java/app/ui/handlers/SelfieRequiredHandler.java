/*
 * Holds the wallets fragment for the selfie-required dialog's listener interface and declares no
 * methods of its own.
 */
package app.ui.handlers;

import app.verification.dialogs.SelfieRequiredDialog;

public class SelfieRequiredHandler implements SelfieRequiredDialog.SelfieRequiredListener {
    private final WalletsFragment wallet;

    public SelfieRequiredHandler(WalletsFragment wallet) {
        this.wallet = wallet;
    }
}
