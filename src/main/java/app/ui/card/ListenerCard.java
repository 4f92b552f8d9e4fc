/*
 * Base for a card that inflates its layout into a parent when constructed and keeps a set of
 * listeners of one type. Subclasses supply only the layout id. The find methods all delegate to
 * findChildView, which searches getView(), and getContext returns that view's context.
 */
package app.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class ListenerCard<ListenerType> implements ListenerRegistry<ListenerType>, ViewProvider {
    public final View view;
    /**
     * A HashSet, so adding the same listener twice keeps one entry, and iteration order is not
     * defined.
     */
    public Set<ListenerType> listeners;

    public ListenerCard(LayoutInflater inflater, ViewGroup rootView) {
        // getLayoutResId runs inside this constructor, before any subclass field is assigned, so
        // it must not depend on subclass state. With attachToRoot true and a non-null rootView,
        // inflate returns rootView itself, so view and every find call cover the parent's whole
        // tree.
        this.view = inflater.inflate(getLayoutResId(), rootView, true);
        this.listeners = new HashSet<>();
    }

    @Override
    public void addListener(ListenerType listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ListenerType listener) {
        listeners.remove(listener);
    }

    public <T extends View> T findChildView(int resourceId) {
        return getView().findViewById(resourceId);
    }

    public <T extends View> T findViewById(int resourceId) {
        return findChildView(resourceId);
    }

    public <T extends View> T findView(int resourceId) {
        return findChildView(resourceId);
    }

    public <T extends View> T findById(int resourceId) {
        return findChildView(resourceId);
    }

    public Context getViewContext() {
        return view.getContext();
    }

    public Context getContext() {
        return getViewContext();
    }

    public Set<ListenerType> getListeners() {
        // Read-only wrapper over the live set, so later add and remove calls show through it.
        return Collections.unmodifiableSet(listeners);
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    @Override
    public View getView() {
        return view;
    }

    public abstract int getLayoutResId();
}
