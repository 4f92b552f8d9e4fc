/*
 * RecyclerView adapter for outlet rows. It keeps the full outlets list and a separate
 * visibleOutlets copy, and only visibleOutlets drives the item count and binding. Binding sets the
 * name and loads the photo and logo when their URLs are non-null. When a listener is set, binding
 * also attaches an OutletClickHandler that passes the row views and the outlet to
 * OutletBindCallback.
 */
package pelbetec.outlets;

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

public class OutletsAdapter extends RecyclerView.Adapter {

    public final LinkedList<Outlet> outlets;
    public LinkedList<Outlet> visibleOutlets;
    public OutletBindCallback listener;

    public OutletsAdapter(LinkedList<Outlet> outlets) {
        this.outlets = outlets;

        // clone makes a shallow copy: both lists start with the same Outlet objects but can be
        // changed independently.
        visibleOutlets = (LinkedList<Outlet>) this.outlets.clone();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pelbetec_outlets, parent, false);

        return new OutletViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OutletViewHolder outletHolder = (OutletViewHolder) holder;
        Outlet outlet = visibleOutlets.get(position);

        outletHolder.nameView.setText(outlet.name);

        // helpText is used as the photo URL, and a null value skips the photo load entirely.
        if (outlet.helpText != null) {
            // load the outlet photo
            WalletUtils.getComponentFromView(outletHolder.photoView).loadDrawableUrl(outlet.helpText).into(outletHolder.photoView);
        }

        if (outlet.logoUrl != null) {
            // load the outlet logo
            WalletUtils.getComponentFromView(outletHolder.logoView).loadDrawableUrl(outlet.logoUrl).into(outletHolder.logoView);
        }

        // The listener is checked at bind time, so rows bound before it is set get no click
        // handler until they are bound again.
        if (getListener(outletHolder.adapter) != null) {
            outletHolder.itemView.setOnClickListener(new OutletClickHandler(outletHolder, position));
        }
    }

    @Override
    public int getItemCount() {
        return visibleOutlets.size();
    }

    public interface OutletBindCallback {
        void onOutletBound(ImageView photoView, ImageView tintView, ImageView logoView, Outlet outlet);
    }

    /**
     * Static accessor that returns the adapter's listener field, which may be null.
     */
    public static OutletBindCallback getListener(OutletsAdapter adapter) {
        return adapter.listener;
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter; the click
     * handler uses it to reach the listener and visibleOutlets.
     */
    public class OutletViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView photoView;
        public ImageView tintView;
        public ImageView logoView;
        /**
         * Holds the same view passed to the superclass constructor.
         */
        public View itemView;

        final OutletsAdapter adapter = OutletsAdapter.this;

        public OutletViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            nameView = (TextView) itemView.findViewById(R.id.name);
            photoView = (ImageView) itemView.findViewById(R.id.photo);
            tintView = (ImageView) itemView.findViewById(R.id.tint);
            logoView = (ImageView) itemView.findViewById(R.id.logo);
        }
    }
}
