/*
 * Ties a listener-holding card to an Android lifecycle. The constructor registers the card as an
 * observer, so start and stop events add and remove a listener. isActive reports whether the
 * lifecycle is at least started.
 */
package com.braletix.coinsapp.base.viewui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.ui.card.ListenerCard;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public abstract class BaseLifecycleAwareObservableViewUi<ListenerType> extends ListenerCard<ListenerType>
        implements LifecycleObserver {

    /**
     * Kept final so that the observer registered in the constructor and the state read by isActive
     * always refer to the same lifecycle.
     */
    public final Lifecycle lifecycle;

    /** True while the owner is at least started, i.e. while listeners are registered. */
    public boolean isActive() {
        return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public BaseLifecycleAwareObservableViewUi(
            Lifecycle lifecycle,
            LayoutInflater inflater,
            ViewGroup parent
    ) {
        super(inflater, parent);
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(ListenerType listener) {
        addListener(listener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(ListenerType listener) {
        removeListener(listener);
    }

    /**
     * These hooks are empty, and because they are public and not final, subclasses can override
     * them.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {

    }
}
