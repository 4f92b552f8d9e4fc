/*
 * Declares the contract of the payment screen. PaymentView is what the screen logic drives:
 * messages, errors, loading, outlet details, history items and the toolbar. It registers listeners
 * of type PaymentActions for user actions. Because PaymentActions extends ProgressView, every
 * action listener must also implement showProgress, hideProgress and onRetry.
 */
package app.wallet.payment;

import androidx.appcompat.widget.Toolbar;

import app.account.HistoryItem;
import helpcenter.issues.contextual.ContextualIssuesView;
import app.model.outlet.Outlet;
import app.ui.card.ListenerRegistry;

public interface PaymentView extends ListenerRegistry<PaymentView.PaymentActions> {

    void showMessage(String message);

    void showError();

    void setCallback(HistoryItem item);

    void setDialogCallback(HistoryItem item);

    /**
     * Takes a single flag, unlike the separate showProgress and hideProgress pair that action
     * listeners get from ProgressView.
     */
    void setLoading(boolean isLoading);

    void showDetail(Outlet item);

    void showEmpty();

    void showTransactionInfo(ContextualIssuesView view);

    Toolbar getToolbar();

    interface PaymentActions extends ProgressView {

        void openWallet();

        void openReceive();

        void showSettings();

        void showFavorites();

        void showWallet();

        void showTransactionList();

        void shareAddress();

        void copyAddress();

        void clearInput();

        void openCamera();

        void openGallery();

        void showToast(String message);

        void dismissDialog();

        void openBrowser();

        void openDetail();

        void showHistory();

        void openShare();

        void showQrCode();

        void refreshData();

        void copyDetails();

        void shareSms();

        void shareAny();
    }


    interface ProgressView {
        void showProgress();

        void hideProgress();

        void onRetry();
    }

}
