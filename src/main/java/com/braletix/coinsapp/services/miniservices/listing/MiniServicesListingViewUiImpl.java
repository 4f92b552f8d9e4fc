/*
 * Builds the listing screen's two-column grid and relays outlet events to every registered
 * BannerBinder listener. showItems picks the adapter by the banner flag: the banner adapter
 * reports each bound outlet together with its poster, banner and logo views, while the plain
 * adapter reports clicks with null image views.
 */
package com.braletix.coinsapp.services.miniservices.listing;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.model.outlet.Outlet;
import pelbetec.outlets.OutletsAdapter;
import app.entertainment.listing.view.ListingView;
import app.cashout.outlets.ui.CashOutOutletsAdapter;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import java.util.LinkedList;
import java.util.List;

public class MiniServicesListingViewUiImpl extends BaseLifecycleAwareObservableViewUi<ListingView.BannerBinder> implements ListingView {

    public RecyclerView recyclerView;

    public MiniServicesListingViewUiImpl(LifecycleOwner owner, LayoutInflater inflater, ViewGroup container) {
        super(owner.getLifecycle(), inflater, container);

        // Looked up once in the constructor and reused by every showItems call.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_miniservices_listing;
    }

    @Override
    public void showItems(List<Outlet> outlets, boolean hasBanner) {
        // A new two-span grid manager is set on each call, replacing any earlier one.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        if (hasBanner) {
            // Both branches copy the list into a new LinkedList, so later changes to the caller's
            // list do not alter the adapter's items.
            OutletsAdapter adapter = new OutletsAdapter(new LinkedList<>(outlets));
            adapter.listener = new OutletsAdapter.OutletBindCallback() {
                @Override
                public void onOutletBound(ImageView poster, ImageView banner, ImageView logo, Outlet outlet) {

                    // Each registered listener gets every event; with none registered the event is
                    // dropped.
                    if (hasListeners()) {
                        for (ListingView.BannerBinder listener : getListeners()) {
                            listener.bindItem(poster, banner, logo, outlet);
                        }
                    }
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            CashOutOutletsAdapter adapter = new CashOutOutletsAdapter(new LinkedList<>(outlets), R.layout.item_miniservices_outlet);
            adapter.listener = new CashOutOutletsAdapter.OnOutletClickListener() {
                @Override
                public void onOutletClick(Outlet outlet) {
                    if (hasListeners()) {
                        for (ListingView.BannerBinder listener : getListeners()) {
                            // The image views are null in this mode, so listeners must not depend
                            // on them here.
                            listener.bindItem(null, null, null, outlet);
                        }
                    }
                }
            };
            recyclerView.setAdapter(adapter);
        }
    }
}
