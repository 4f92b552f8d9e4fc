/*
 * Adds and removes listeners of one type on a view provider.
 */
package app.ui.card;

public interface ListenerRegistry<ListenerType> extends ViewProvider {
    void addListener(ListenerType listener);

    void removeListener(ListenerType listener);
}
