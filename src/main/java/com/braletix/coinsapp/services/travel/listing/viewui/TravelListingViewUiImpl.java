/*
 * Renders the travel listing and forwards user actions to registered StatusView.Listener
 * instances. showRequirements builds a two-column grid from the items, setLoading toggles the
 * spinner, and showEmpty shows a retry or cancel dialog. Adapter callbacks and dialog buttons fan
 * out to every listener: an item tap goes to onItemSelected, a footer tap to onRetry, retry to
 * onClose and cancel to onPrimaryClick.
 */
package com.braletix.coinsapp.services.travel.listing.viewui;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.auth.model.AuthSession;
import app.widget.GridItemDecoration;
import app.travel.adapter.TravelAdapter;
import app.kyc.status.ui.StatusView;
import app.travel.model.TravelListItem;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import androidx.lifecycle.Lifecycle;

import java.util.List;

public class TravelListingViewUiImpl extends BaseLifecycleAwareObservableViewUi<StatusView.Listener>
        implements StatusView, TravelAdapter.NewItemCallbacks {

    public TravelAdapter adapter;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;

    /**
     * The base constructor inflates getLayoutResId's layout, so findView can resolve the bar and
     * the list straight after it.
     */
    public TravelListingViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup parent) {
        super(viewHost, inflater, parent);
        progressBar = (ProgressBar) findView(R.id.pbar);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_travel_listing;
    }

    @Override
    public void setLoading(boolean loading) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void showEmptyState() {
    }

    @Override
    public void onItemSelected(AuthSession authSession) {
        // Each registered listener receives the tap, in the order getListeners returns them.
        for (StatusView.Listener listener : getListeners()) {
            listener.onItemSelected(authSession);
        }
    }

    @Override
    public void onFooterClicked() {
        for (StatusView.Listener listener : getListeners()) {
            listener.onRetry();
        }
    }

    @Override
    public void showEmpty() {
        // Each call builds and shows a new dialog, so repeated errors can stack dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(R.string.retry, (dialog, which) -> {
            dialog.dismiss();
            for (StatusView.Listener listener : getListeners()) {
                listener.onClose();
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            for (StatusView.Listener listener : getListeners()) {
                listener.onPrimaryClick();
            }
        });
        builder.setMessage("An error occurred while loading. Please try again later.");
        builder.show();
    }

    @Override
    public void showRequirements(List<TravelListItem> items) {
        // Null or empty input keeps the current adapter and grid as they are.
        if (items == null || items.isEmpty()) {
            showEmptyState();
        } else {
            // Each non-empty call replaces the adapter, so the grid shows exactly the latest list.
            adapter = new TravelAdapter(items);
            adapter.callbacks = this;
            // Two spans per row: partner items take one span each, so two sit side by side.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header, footer and non-partner rows take the full width; partner items share a row.
                    return position == 0 || position == adapter.getItemCount() - 1 ||
                            !(items.get(position - 1) instanceof AuthSession) ? 2 : 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            Drawable backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.spacer_small);
            // 16 dp is converted to pixels for the current screen; at density 2.0 this gives 32
            // px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    16, getContext().getResources().getDisplayMetrics());
            GridItemDecoration itemDecoration = new GridItemDecoration(backgroundDrawable,
                    backgroundDrawable, 2, padding);
            // The grid keeps its decoration across calls, so the spacing is added only once.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(itemDecoration);
            }
        }
    }
}
