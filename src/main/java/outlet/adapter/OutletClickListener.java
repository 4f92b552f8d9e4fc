/*
 * Forwards a tap on an outlet group row to every registered OutletItemListener of the view behind
 * the adapter's listener. With no listener set, taps are ignored.
 */
package outlet.adapter;

import android.view.View;

import app.cashout.outlets.OutletGroup;

import com.braletix.coinsapp.services.cashin.listing.view.OutletListViewUiImpl;

import outlet.view.OutletItemView;

import java.util.Iterator;

public class OutletClickListener implements View.OnClickListener {
    public final OutletGroup outlet;

    public final OutletAdapter adapter;

    public OutletClickListener(OutletAdapter adapter, OutletGroup outlet) {
        this.adapter = adapter;
        this.outlet = outlet;
    }

    @Override
    public void onClick(View v) {
        OutletAdapter.OutletListener listener = adapter.listener;
        if (listener != null) {
            OutletGroup outlet = this.outlet;
            // The adapter's listener must be an OutletListViewUiImpl.OutletAdapterListener; any
            // other implementation makes this cast throw ClassCastException.
            for (Iterator iterator = ((OutletListViewUiImpl.OutletAdapterListener) listener).outer.getListeners().iterator(); iterator.hasNext(); ) {
                OutletItemView.OutletItemListener outletItemListener = (OutletItemView.OutletItemListener) iterator.next();
                outletItemListener.onOutletClicked(outlet);
            }
        }
    }
}
