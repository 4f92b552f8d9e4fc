/*
 * Click listener for one outlet row that passes the row's image views and its outlet to the
 * adapter's listener.
 */
package pelbetec.outlets;

import android.view.View;

public class OutletClickHandler implements View.OnClickListener {
    public final OutletsAdapter.OutletViewHolder holder;
    public final int position;

    public OutletClickHandler(OutletsAdapter.OutletViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Reads visibleOutlets at click time using the position stored at bind time.
        holder.adapter.listener.onOutletBound(holder.photoView, holder.tintView, holder.logoView,
                holder.adapter.visibleOutlets.get(position));
    }
}
