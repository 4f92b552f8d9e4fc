/*
 * Registry of listeners typed by an empty Callback marker interface.
 */
package app.coins.digitalcurrency.summary;

import app.ui.card.ListenerRegistry;

public interface PriceAlertsContract extends ListenerRegistry<PriceAlertsContract.Callback> {

    interface Callback {
    }
}
