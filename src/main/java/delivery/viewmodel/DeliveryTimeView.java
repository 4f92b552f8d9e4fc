/*
 * View contract for delivery times: it registers DeliveryTimePresenter listeners, displays payee
 * outlets and dated delivery values, and reports whether any times are present.
 */
package delivery.viewmodel;

import app.model.outlet.DatedValue;
import app.model.outlet.Outlet;
import app.ui.card.ListenerRegistry;

import java.util.List;

public interface DeliveryTimeView extends ListenerRegistry<DeliveryTimeView.DeliveryTimePresenter> {
    void showPayees(List<Outlet> outlets);

    void showDeliveryTimes(List<DatedValue> times);

    boolean hasDeliveryTimes();

    interface DeliveryTimePresenter {
        void openUpdatePhone();

        void showChangePhoneDialog();
    }
}
