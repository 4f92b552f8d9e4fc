/*
 * Contract for a pager view that shows outlets held as AuthSession objects, switches between
 * loading, retry and loaded states, and reports view-all and outlet taps to registered callbacks.
 */
package app.cashout.outlets.pager;

import app.auth.model.AuthSession;
import app.ui.card.ListenerRegistry;

import java.util.List;

public interface CashOutPagerView extends ListenerRegistry<CashOutPagerView.Callback> {

    void showOutlets(List<AuthSession> outlets);

    void showLoading();

    void showRetry();

    void hideLoadingAndRetry();

    interface Callback {
        void onViewAllClicked();

        void onOutletClicked(AuthSession position);
    }
}
