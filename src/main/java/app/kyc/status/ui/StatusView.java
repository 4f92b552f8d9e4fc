/*
 * Declares the status screen contract: it shows a loading flag, an empty state or a list of
 * requirement items, and reports close, retry, item selection and primary-button taps to its
 * Listener.
 */
package app.kyc.status.ui;

import app.auth.model.AuthSession;
import app.travel.model.TravelListItem;
import app.ui.card.ListenerRegistry;

import java.util.List;

public interface StatusView extends ListenerRegistry<StatusView.Listener> {
    void setLoading(boolean isLoading);
    void showEmpty();
    void showRequirements(List<TravelListItem> items);

    interface Listener {
        void onClose();
        void onRetry();
        void onItemSelected(AuthSession session);
        void onPrimaryClick();
    }
}
