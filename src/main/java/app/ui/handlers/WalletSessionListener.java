package app.ui.handlers;

import app.verification.dialogs.SelfieRequiredDialog;

/**
 * The SelfieRequiredDialog listener set by WalletsFragment after short ID verification: once the
 * selfie is taken, the dialog reads walletsFragment to show the follow-up success dialog.
 */
public class WalletSessionListener implements SelfieRequiredDialog.SelfieRequiredListener {

    public final WalletsFragment walletsFragment;

    public WalletSessionListener(WalletsFragment walletsFragment) {
        this.walletsFragment = walletsFragment;
    }
}
