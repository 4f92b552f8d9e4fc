/*
 * Contract for the outlet item list view: it registers OutletItemListener callbacks, displays
 * outlet groups for a mode and session, and shows refresh, progress, limit, empty and cleared
 * states.
 */
package outlet.view;

import app.mobile.core.account.AppSession;
import app.cashout.outlets.OutletGroup;
import app.ui.card.ListenerRegistry;

import java.util.LinkedList;

public interface OutletItemView extends ListenerRegistry<OutletItemView.OutletItemListener> {
    void showOutlets(LinkedList<OutletGroup> outletGroup, int mode, AppSession limits);

    void showRefresh();

    void hideProgress();

    void showLimit(int verificationLevel);

    void clearOutlets();

    void showEmpty();

    interface OutletItemListener {
        void onVerifyClicked();

        void onRetryClicked();

        void onOutletClicked(OutletGroup outlet);

        void onCancelClicked();

        void onEmailVerifyClicked();
    }
}
