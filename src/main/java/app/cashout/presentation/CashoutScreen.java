/*
 * Defines what the cashout view must offer: error messages, the order summary, a TFA challenge, a
 * payment redirect, an expiration time and hiding the loader. Listeners registered through
 * ListenerRegistry receive the user's actions.
 */
package app.cashout.presentation;

import app.account.Order;
import app.ui.card.ListenerRegistry;
import app.cashout.fields.FormFieldHolder;

import java.util.Date;
import java.util.Map;

public interface CashoutScreen extends ListenerRegistry<CashoutScreen.CashoutScreenListener> {
    void showErrorMessage(String message);

    void showCashoutOrder(Order sellOrder, int outletInstructionsBackgroundRes, String savedCurrency, String currencySymbol, String balance, boolean canRetry);

    void showTfaChallenge(String tfaId, String tfaData, String type, String nonce);

    void showRedirect(String paymentUrl);

    void hideLoading();

    void showExpiration(Date targetTime);

    /**
     * Callbacks the view raises for user actions, including a request to show payment details
     * built from outlet and customer field maps.
     */
    interface CashoutScreenListener {
        void onContinue();

        void showPaymentDetails(Map<String, FormFieldHolder> outletFields, Map<String, FormFieldHolder> customerFields, Map<String, String> customerInfos);

        void onClose();

        void onShare();

        void onRefresh();

        void onCopy();

        void onBack();
    }
}
