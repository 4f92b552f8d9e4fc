/*
 * Contract between the enter-amount screen and whatever drives it. The driver pushes state into
 * the view through the show and set methods and reads back the typed amount text and whether the
 * view is editable. The view reports user actions to Listener instances registered through
 * ListenerRegistry. showAmounts receives per-outlet amounts keyed by string, together with the
 * index of the wallet to show.
 */
package app.cashout.enteramount;

import app.account.Wallet;
import app.model.outlet.Outlet;
import app.cashout.outlets.OutletGroup;
import app.ui.card.ListenerRegistry;

import java.math.BigDecimal;
import java.util.Map;

public interface CashoutEnterAmountView extends ListenerRegistry<CashoutEnterAmountView.Listener> {
    boolean isEditable();

    void setEditable(boolean editable);

    void setLoading(boolean loading);

    void clearAmount();

    void showWallet(Wallet pbtcWallet);

    void showDetails(OutletGroup selectedOutletGroup, CashoutDetails details, int cashoutCount);

    void showMessage(String title);

    void showReceivable(BigDecimal receivableAmount, String currencyCode);

    void showAmounts(Map<String, BigDecimal> amountsPerOutlet, String currencyCode, int walletIndex);

    void setSubmitEnabled(boolean enabled);

    void clearInput();

    void setFieldsVisible(boolean visible);

    String getAmountText();

    void showKeyboard();

    void setWalletEnabled(boolean enabled);

    void showCurrency(String currencyCode);

    void showAmountError(String errorText);

    void navigateNext();

    void showReference(String referenceCode);

    /**
     * Callbacks the view raises for user actions, such as toggling confirmation, picking an
     * outlet, exceeding limits or dismissing.
     */
    public interface Listener {
        void onConfirmChanged(boolean checked);

        void onNextClicked();

        void onWalletChanged();

        void onOutletSelected(Outlet outlet);

        void onLimitsExceeded();

        void onSubmitClicked();

        void onDismissed();
    }
}
