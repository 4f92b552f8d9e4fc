/*
 * Click handler for a currency row that reports the row's outlet to the adapter's selection
 * listener. The listener is read at click time, so one set after binding still receives the click;
 * clicks are ignored while it is null.
 */
package app.feed;

import android.view.View;

import app.model.outlet.Outlet;

public class ItemClickListener implements View.OnClickListener {
    public final CurrencyAdapter.CurrencyHolder holder;
    public final Outlet item;

    public ItemClickListener(CurrencyAdapter.CurrencyHolder currencyHolder, Outlet outlet) {
        this.holder = currencyHolder;
        this.item = outlet;
    }

    @Override
    public void onClick(View view) {
        CurrencyAdapter.CurrencySelectedListener listener = this.holder.adapter.listener;
        if (listener != null) {
            listener.onCurrencySelected(this.item);
        }
    }
}
