/*
 * Tiles are bound from a list that may mix billers and saved outlets: onCreateViewHolder inflates
 * featured_outlet, and onBindViewHolder reads name and logo by each item's runtime type and
 * attaches a click handler. The handler looks up listener only when tapped, so the listener can be
 * set or swapped after the adapter is attached. Any item that is not a BillsPaymentOutlet is
 * treated as an Outlet, so the list must hold only these two types.
 */
package com.braletix.coinsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import com.braletix.asia.coinslibrary.billspayment.BillsPaymentOutlet;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.coinsapp.views.viewtools.ImageLoader;

import java.util.List;

/**
 * One horizontal row of biller tiles (logo and name) on the bills screen. The items are billers
 * (BillsPaymentOutlet) of one category, or saved favourites (Outlet); a tap goes to the listener
 * method that matches the item's type.
 */
public class CategoryOutletsAdapter extends RecyclerView.Adapter<CategoryOutletsAdapter.TileViewHolder> {

    /**
     * The adapter calls exactly one of these per tap, chosen by the tapped item's class.
     */
    public interface OutletClickListener {
        void onBillerClick(BillsPaymentOutlet outlet);

        void onOutletClick(Outlet outlet);
    }

    public static class TileViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public TextView nameView;

        public TileViewHolder(View view) {
            super(view);
            logoView = (ImageView) view.findViewById(R.id.logo);
            nameView = (TextView) view.findViewById(R.id.name);
        }
    }

    public final String categoryName;
    public final List<?> items;
    public final Context context;
    public final ImageLoader imageLoader;
    /**
     * May stay null; taps are then ignored rather than failing.
     */
    public OutletClickListener listener;

    /**
     * items is kept by reference, so later changes to the caller's list show once the adapter is
     * notified; one ImageLoader serves every tile.
     */
    public CategoryOutletsAdapter(String categoryName, List<?> items, Context context) {
        this.categoryName = categoryName;
        this.items = items;
        this.context = context;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is still passed
        // so the layout's params apply.
        return new TileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_outlet, parent, false));
    }

    @Override
    public void onBindViewHolder(TileViewHolder holder, int position) {
        // Captured by the click handler; a new handler is set on every bind, so a recycled tile
        // never fires for the item it showed before.
        final Object item = items.get(position);
        if (item instanceof BillsPaymentOutlet) {
            BillsPaymentOutlet biller = (BillsPaymentOutlet) item;
            holder.nameView.setText(biller.name);
            imageLoader.load(biller.logoUrl, holder.logoView, R.drawable.icon_cashin_default);
        } else {
            // Any other type would throw ClassCastException here and again on tap.
            Outlet outlet = (Outlet) item;
            holder.nameView.setText(outlet.name);
            imageLoader.load(outlet.logoUrl, holder.logoView, R.drawable.icon_cashin_default);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (item instanceof BillsPaymentOutlet) {
                    listener.onBillerClick((BillsPaymentOutlet) item);
                } else {
                    listener.onOutletClick((Outlet) item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero tiles instead of throwing.
        return items == null ? 0 : items.size();
    }
}
