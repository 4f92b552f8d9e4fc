/*
 * Contract for the outlets card; it declares only the callbacks for a view-all tap, a single
 * outlet tap and a tap on the full outlet list.
 */
package app.cashout.outlets.ui;

import app.model.outlet.Outlet;
import app.ui.card.ListenerRegistry;

import java.util.List;

public interface CashOutOutletsView extends ListenerRegistry<CashOutOutletsView.Callback> {
    interface Callback {
        void onViewAllClicked();

        void onOutletClicked(Outlet outlet);

        void onOtherOutletsClicked(List<Outlet> outlets);
    }
}
