/*
 * Click handler for one CashOutOutletsAdapter row, created in onBindViewHolder with that row's
 * holder and position.
 */
package app.cashout.outlets.ui;

import android.view.View;

public class OutletClickListener implements View.OnClickListener {
    public final CashOutOutletsAdapter.OutletViewHolder holder;
    public final int position;

    public OutletClickListener(CashOutOutletsAdapter.OutletViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The item is read by the stored position at click time; the adapter's listener must be
        // non-null here, which onBindViewHolder checks before creating this handler.
        holder.adapter.listener.onOutletClick(holder.adapter.items.get(position));
    }
}
