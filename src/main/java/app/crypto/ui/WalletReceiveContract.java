package app.crypto.ui;

/**
 * View side of the receive-address screen. showCurrency takes the coin ISO and the currency as
 * separate strings.
 */
public interface WalletReceiveContract {

    interface View2 {

        void showMessage(String message);

        void copyAddress();

        void showTitle2(String name);

        void showCurrency(String coin_iso, String currency);

        void showNetwork(String network);

        void showAddress(String address);

        void showQrCode(String address);

        void shareAddress();

        void showLoading();

        void showEmpty();

        void showError();

        void refresh();

        void showSuccess();

        void hideProgress();
    }
}
