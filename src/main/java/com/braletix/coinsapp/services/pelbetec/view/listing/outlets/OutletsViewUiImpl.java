/*
 * Lays out a list of outlets in two sections. Up to four go into a two-column RecyclerView grid,
 * and up to four more become inflated rows in a LinearLayout. A view-all label appears once there
 * are more than eight. Grid binds, row taps and retry taps are all passed on to every registered
 * OutletsViewCallback. showOutletNames filters the grid's adapter by outlet id, so it only has an
 * effect after showOutlets has built that adapter from a non-empty list.
 */
package com.braletix.coinsapp.services.pelbetec.view.listing.outlets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

import app.model.outlet.Outlet;
import pelbetec.outlets.OutletsAdapter;
import pelbetec.outlets.OutletsSelectListener;
import pelbetec.outlets.OutletsView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class OutletsViewUiImpl extends BaseLifecycleAwareObservableViewUi<OutletsView.OutletsViewCallback> implements OutletsView {

    /**
     * This stays null until populateTopOutlets receives a non-empty list, and each such call
     * replaces it.
     */
    public OutletsAdapter adapter;
    public TextView labelView;
    public TextView retryButton;
    public TextView viewAllButton;
    public ProgressBar progressBar;
    public RecyclerView topOutletsList;
    public LinearLayout otherOutletsContainer;

    public OutletsViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup parent) {
        super(viewHost, inflater, parent);
        this.labelView = (TextView) findViewById(R.id.label);
        this.retryButton = (TextView) findViewById(R.id.retry);
        this.viewAllButton = (TextView) findViewById(R.id.viewAll);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.topOutletsList = (RecyclerView) findViewById(R.id.topOutletsContainer);
        this.otherOutletsContainer = (LinearLayout) findViewById(R.id.otherOutletsContainer);

        // Retry notifies the listeners but leaves the label and the spinner as they are.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(OutletsViewCallback callback : getListeners()){
                    callback.onRefresh();
                }
            }
        });
    }

    @Override
    public void showError(String error) {
        // The label is null-checked before the message is written.
        if(labelView != null){
            labelView.setText(error);
        }
    }

    @Override
    public void showOutlets(final List<Outlet> outlets) {
        // The first four outlets go into the grid, the next four into the list below it
        if(outlets.size() < 4){
            // Fewer than four outlets all go to the grid, and the lower section is hidden. An
            // empty list gives an empty subList, which hides the grid as well.
            populateTopOutlets(outlets.subList(0, outlets.size()));
            populateOtherOutlets(null);
        } else {
            // From four outlets up, the grid always gets exactly indexes 0 to 3.
            populateTopOutlets(outlets.subList(0, 4));
            if(outlets.size() > 4){
                // The end index is capped at 8. For example, 6 outlets give rows 4 and 5, and 12
                // outlets give rows 4 to 7.
                populateOtherOutlets(outlets.subList(4, outlets.size() > 8 ? 8 : outlets.size()));
            } else {
                populateOtherOutlets(null);
            }
        }

        // Above eight outlets, some appear in neither section. The view-all listener therefore
        // gets the whole list.
        boolean showViewAll = outlets.size() > 8;
        if(showViewAll){
            viewAllButton.setVisibility(View.VISIBLE);
            viewAllButton.setOnClickListener(new OutletsSelectListener(this, outlets));
        } else {
            viewAllButton.setVisibility(View.GONE);
            // Clearing the listener stops a list from an earlier call being used after the label
            // is hidden.
            viewAllButton.setOnClickListener(null);
        }
    }

    /**
     * Clears the old rows first, so calling this again replaces the rows instead of stacking new
     * ones. A null or empty list hides the section.
     */
    public final void populateOtherOutlets(List<Outlet> otherOutlets){
        otherOutletsContainer.removeAllViews();
        if(otherOutlets == null || otherOutlets.isEmpty()){
            otherOutletsContainer.setVisibility(View.GONE);
        } else {
            otherOutletsContainer.setVisibility(View.VISIBLE);
            for(final Outlet outlet : otherOutlets){
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_other_outlets, null);
                TextView name = view.findViewById(R.id.name);
                final ImageView logoView= view.findViewById(R.id.logo);
                name.setText(outlet.name);
                // The logo is loaded only when a URL exists; otherwise the image view shows
                // whatever the row layout sets.
                if(outlet.logoUrl!=null) {
                    WalletUtils.getSessionComponent(getContext()).load(outlet.logoUrl).into(logoView);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for(OutletsViewCallback callback : getListeners()){
                            // Rows report null for the first two image views and pass their logo
                            // as the third, matching the grid's callback signature.
                            callback.onOutletBound(null, null, logoView, outlet);
                        }
                    }
                });
                otherOutletsContainer.addView(view);
            }
        }
    }

    /**
     * The spinner is hidden on every call, including when the list is empty.
     */
    public final void populateTopOutlets(List<Outlet> outlets){
        progressBar.setVisibility(View.GONE);
        if(outlets == null || outlets.isEmpty()){
            topOutletsList.setVisibility(View.GONE);
        } else {
            topOutletsList.setVisibility(View.VISIBLE);

            // Copying into a LinkedList detaches the adapter from the caller's subList view. It
            // also gives showOutletNames the LinkedList its clone cast expects.
            adapter = new OutletsAdapter(new LinkedList<>(outlets));
            adapter.listener = new OutletsAdapter.OutletBindCallback() {
                @Override
                public void onOutletBound(ImageView one, ImageView two, ImageView three, Outlet outlet) {
                    for(OutletsViewCallback callback : getListeners()){
                        callback.onOutletBound(one, two, three, outlet);
                    }
                }
            };
            topOutletsList.setAdapter(adapter);
            // The grid has two columns, and a new layout manager is set each time the adapter is
            // replaced.
            topOutletsList.setLayoutManager(new GridLayoutManager(getContext(),2));
        }
    }

    @Override
    public void showOutletNames(String[] outletNames) {
        // Before any non-empty showOutlets call the adapter is null, and this call does nothing.
        if(adapter != null){
            // Reset to all outlets, then keep only those whose id is in the given list
            adapter.visibleOutlets = (LinkedList<Outlet>)adapter.outlets.clone();
            // A null or empty array leaves every outlet visible. Matching uses outlet ids. For
            // example, ids a, b, c with names {"b"} leave only b visible.
            if(outletNames != null && outletNames.length > 0) {
                List<String> names = Arrays.asList(outletNames);
                // The loop walks adapter.outlets but removes from the separate visibleOutlets
                // copy, so the list being iterated is never changed.
                for (Outlet outlet : adapter.outlets) {
                    if (!names.contains(outlet.id)) {
                        adapter.visibleOutlets.remove(outlet);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_pelbetec_outlets;
    }

}
