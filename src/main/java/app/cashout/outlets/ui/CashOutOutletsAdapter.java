/*
 * Binds a list of Outlet items to RecyclerView rows inflated from a layout the caller chooses,
 * each row showing a name and a logo. A click on a row goes through an OutletClickListener. That
 * listener looks the item up again in items, by the position captured at bind time, and hands it
 * to this adapter's listener.
 */
package app.cashout.outlets.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.model.outlet.Outlet;
import wallet.util.WalletUtils;

import java.util.LinkedList;

public class CashOutOutletsAdapter extends RecyclerView.Adapter {
    public final LinkedList<Outlet> items;
    public final int layoutRes;
    public OnOutletClickListener listener;

    public CashOutOutletsAdapter(LinkedList<Outlet> items, int layoutRes) {
        this.items = items;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The holder keeps a reference to this adapter, so OutletClickListener can reach items and
        // listener from the holder alone.
        return new OutletViewHolder(inflater.inflate(layoutRes, parent, false), this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Outlet outlet = items.get(position);
        OutletViewHolder holder = (OutletViewHolder) viewHolder;
        holder.nameView.setText(outlet.name);
        // Without a logoUrl the loader is never called, and logoView is left untouched.
        if (outlet.logoUrl != null) {
            WalletUtils.getSessionComponent(holder.logoView.getContext())
                    .load(outlet.logoUrl)
                    .into(holder.logoView);
        }

        // Click handling is attached only if a listener is set before binding; a listener assigned
        // later applies only to rows bound after that.
        if (listener != null)
            holder.itemView.setOnClickListener(new OutletClickListener(holder, position));
    }

    public class OutletViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView logoView;
        public View itemView;
        public CashOutOutletsAdapter adapter;

        /**
         * The row layout must contain views with the ids name and logo; otherwise findViewById
         * returns null and binding fails.
         */
        public OutletViewHolder(View itemView, CashOutOutletsAdapter adapter) {
            super(itemView);
            this.itemView = itemView;
            this.adapter = adapter;

            nameView = itemView.findViewById(R.id.name);
            logoView = itemView.findViewById(R.id.logo);
        }
    }

    public interface OnOutletClickListener {
        void onOutletClick(Outlet outlet);
    }
}
