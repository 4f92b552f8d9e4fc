/*
 * Declares a snackbar presenter that shows itself and keeps Listener registrations.
 */
package app.widget;

import app.ui.card.ListenerRegistry;

public interface SnackbarContract extends ListenerRegistry<SnackbarContract.Listener> {

    public void showSnackbar();

    public interface Listener {
    }
}
