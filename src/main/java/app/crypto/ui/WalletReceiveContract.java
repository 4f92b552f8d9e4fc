package app.crypto.ui;

/**
 * Contract of the receive-address screen: View2 is what its view UI tells the screen.
 */
public interface WalletReceiveContract {

    /**
     * Listener of the receive screen's view UI (the screen itself): what the user did there.
     */
    interface View2 {

        void copyToClipboard(String text);

        void onCopyWalletAddress();

        void onCopyAddress(String address);

        void onCopyDestinationTag(String tag);

        void onCopyOrShareClicked();

        void onShareQrCode();

        void onSaveQrCode();

        void onShareWalletAddress(String address);

        void onShareDestinationTag(String tag);

        /** The amount panel was opened, or the PHP amount got focus. */
        void onPhpAmountFocused();

        void onBtcAmountFocused();

        void onAmountChanged(String phpAmount, String btcAmount);

        void onFeeNoteClicked();

        /** Back pressed on the receive disclaimer: the screen leaves for the main one. */
        void refresh();
    }
}
