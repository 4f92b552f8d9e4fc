/*
 * Handles taps on the footer row by forwarding them to onFooterClicked on the owning
 * TravelAdapter's callbacks.
 */
package app.travel.adapter;

import android.view.View;

public class FooterClickListener implements View.OnClickListener {
    public final FooterHolder holder;

    public FooterClickListener(FooterHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.listener != null) {
            // the holder's listener is the adapter that created it
            TravelAdapter.NewItemCallbacks callbacks = ((TravelAdapter) holder.listener).callbacks;
            if (callbacks != null) {
                callbacks.onFooterClicked();
            }
        }
    }

}
