/*
 * Handles taps on a travel aside row by passing that row's AuthSession to onItemSelected on the
 * owning TravelAdapter's callbacks. Nothing happens when either the listener or the callbacks is
 * null.
 */
package app.travel.adapter;

import android.view.View;

import app.auth.model.AuthSession;

public class ItemClickListener implements View.OnClickListener {

    public final TravelItemHolder holder;

    /**
     * Captured when the row is bound. Because onBindViewHolder installs a new listener on each
     * bind, a recycled row reports its current session.
     */
    public final AuthSession item;

    public ItemClickListener(TravelItemHolder holder, AuthSession item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (holder.listener != null) {
            // the holder's listener is the adapter that created it
            TravelAdapter.NewItemCallbacks callbacks = ((TravelAdapter) holder.listener).callbacks;
            if (callbacks != null) {
                callbacks.onItemSelected(item);
            }
        }
    }

}
