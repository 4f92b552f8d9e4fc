package app.maintenance;

import app.ui.card.ListenerRegistry;

/**
 * Screen contract for the maintenance screen: a message, a loading state and a link to the status
 * page, which registered Listeners open.
 */
public interface MaintenanceView extends ListenerRegistry<MaintenanceView.Listener> {

    void showLoading();

    void hideLoading();

    void showMessage(String message);

    interface Listener {

        void openStatusPage();
    }
}
