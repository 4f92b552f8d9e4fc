/*
 * Contract between the cash-out screen and the code that drives it. The view exposes input state
 * (amount, selected wallet index, confirmation, busy flag) and display calls for wallets, orders,
 * messages, PINs and error codes. Registered CashOutViewListener instances receive user actions
 * such as back, confirm, submit and suggest.
 */
package app.cashout.details.callbacks;

import android.view.View;

import app.account.Wallet;
import app.coins.pelbetec.featured.FeaturedGame;
import app.model.outlet.Outlet;
import app.model.outlet.Transaction;
import app.ui.card.ListenerRegistry;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public interface CashOutView extends ListenerRegistry<CashOutView.CashOutViewListener> {

    /**
     * Listener type that parameterizes ListenerRegistry, so registered objects must implement
     * these action callbacks.
     */
    interface CashOutViewListener {
        void onBack();

        void onClose();

        void onError(String interruption);

        void onResult(boolean fromButton, String interruption);

        void onCancel();

        void onConfirm(boolean amountInput, String amount);

        void onDone();

        void onSubmit(Map<String, String> request);

        void onSuggest(String inputTag);
    }

    boolean isConfirmed();

    /**
     * The amount is read back as a BigDecimal but set from text, so callers write a string and
     * read a decimal.
     */
    BigDecimal getAmount();

    void setAmount(String text);

    void setButtonEnabled(boolean value);

    void showWallets(List<Wallet> wallets);

    boolean isBusy();

    int getSelectedIndex();


    void showOrder(Outlet outlet, FeaturedGame game, Transaction transaction, boolean fromCash);

    void showTitle(String text);

    void setLoading(boolean status);

    String getMessage();

    View getActionView(boolean isDelivery);

    /**
     * Takes numeric codes; FendatiaCheckCallback passes 12 when an fendatia dialog closes without a
     * submit.
     */
    void showErrorCode(int code);

    void setVisible(boolean status);

    void showMessage(String label);

    void showPin(String pin);
}
