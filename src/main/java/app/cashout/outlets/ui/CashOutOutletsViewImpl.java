/*
 * Card that renders cash-out outlets and reports taps to its registered callbacks. showOutlets
 * splits the incoming list into two parts. Up to four outlets go into a two-column grid, filled by
 * populateTopOutlets through a fresh CashOutOutletsAdapter. Up to four more go into a row list,
 * rebuilt by populateOtherOutlets. The whole card is hidden when the list is empty. The loading,
 * retry and done states only toggle the progress bar and the retry label. Each click on a grid
 * cell, a row or View All is sent to every listener from getListeners.
 */
package app.cashout.outlets.ui;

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

import app.model.outlet.Outlet;
import app.ui.card.ListenerCard;
import wallet.util.WalletUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * A view showing the first four outlets in a grid and up to four more
 * in a list below it, with a View All button when there are more than eight.
 */
public class CashOutOutletsViewImpl extends ListenerCard<CashOutOutletsView.Callback> implements CashOutOutletsView {
    /**
     * Field initialisers run after the superclass constructor returns, so these lookups rely on
     * ListenerCard having set up the card's view by then.
     */
    public TextView labelView = findChildView(R.id.label);
    public TextView retryView = findChildView(R.id.retry);
    public TextView viewAllView = findChildView(R.id.viewAll);
    public ProgressBar progressBar = findChildView(R.id.progressBar);

    public RecyclerView topOutletsContainer = findChildView(R.id.topOutletsContainer);
    public LinearLayout otherOutletsContainer = findChildView(R.id.otherOutletsContainer);

    /**
     * Replaced by a new adapter each time populateTopOutlets shows a non-empty list.
     */
    public CashOutOutletsAdapter outletsAdapter;

    public CashOutOutletsViewImpl(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent);

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Callback callback : getListeners()) {
                    callback.onViewAllClicked();
                }
            }
        });
    }

    public void showOutlets(List<Outlet> outlets) {
        // Worked cases: 3 outlets fill the grid with 3 and hide the rows; 6 outlets give a grid of
        // 4 and 2 rows; 10 outlets give a grid of 4, rows for items 4 to 7, and the View All
        // button.
        if (outlets.size() > 0) {
            view.setVisibility(View.VISIBLE);
            if (outlets.size() < 4) {
                populateTopOutlets(outlets.subList(0, outlets.size()));
                populateOtherOutlets(null);
            } else {
                // Exactly four outlets reach the else branch below, so the row list is hidden.
                populateTopOutlets(outlets.subList(0, 4));

                if (outlets.size() > 4) {
                    // The end index is capped at 8, so at most four rows appear however long the
                    // list is.
                    populateOtherOutlets(outlets.subList(
                            4,
                            outlets.size() > 8 ? 8 : outlets.size()
                    ));
                } else {
                    populateOtherOutlets(null);
                }
            }

            boolean moreThanEight = outlets.size() > 8;
            if (moreThanEight) {
                viewAllView.setVisibility(View.VISIBLE);
                // The whole list, not just the part left out of the card, goes to
                // onOtherOutletsClicked; the else branch clears the handler so a hidden button
                // carries no earlier list.
                viewAllView.setOnClickListener(new ViewAllClickListener(this, outlets));
            } else {
                viewAllView.setVisibility(View.GONE);
                viewAllView.setOnClickListener(null);
            }

        } else {

            // hide this whole view if no outlets are available at all
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Each of the three state methods sets both retryView and progressBar, so whichever runs last
     * decides what is shown.
     */
    public void showLoading() {
        retryView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showRetry() {
        retryView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void hideLoadingAndRetry() {
        retryView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Adds a row below the grid for each of the given outlets.
     */
    private void populateOtherOutlets(List<Outlet> outlets) {
        // Old rows are removed first, so repeated calls rebuild the list instead of adding to it;
        // null and empty both hide the container.
        otherOutletsContainer.removeAllViews();
        if (outlets == null || outlets.isEmpty()) {
            otherOutletsContainer.setVisibility(View.GONE);
        } else {
            otherOutletsContainer.setVisibility(View.VISIBLE);
            for (Outlet outlet : outlets) {
                View child = LayoutInflater.from(getContext()).inflate(R.layout.item_other_outlets, null);
                TextView nameView = child.findViewById(R.id.name);
                ImageView logoView = child.findViewById(R.id.logo);
                nameView.setText(outlet.name);
                if (outlet.logoUrl != null) {
                    WalletUtils.getSessionComponent(logoView.getContext())
                            .load(outlet.logoUrl)
                            .into(logoView);
                }
                // Each row's handler captures its own outlet, so a tap reports that row's outlet
                // to every listener.
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (Callback callback : getListeners())
                            callback.onOutletClicked(outlet);
                    }
                });

                otherOutletsContainer.addView(child);
            }
        }
    }

    /**
     * Populates the top 4 outlets that can be displayed inside the grid.
     */
    private void populateTopOutlets(List<Outlet> outlets) {
        // Reaching this method ends the loading indicator, even when there are no outlets to show.
        progressBar.setVisibility(View.GONE);
        if (outlets == null || outlets.isEmpty()) {
            topOutletsContainer.setVisibility(View.GONE);
        } else {
            topOutletsContainer.setVisibility(View.VISIBLE);
            // The slice is copied into a new LinkedList because the adapter takes a LinkedList and
            // keeps it as its item list.
            outletsAdapter = new CashOutOutletsAdapter(
                    new LinkedList<Outlet>(outlets),
                    R.layout.item_miniservices_outlet);
            outletsAdapter.listener = new CashOutOutletsAdapter.OnOutletClickListener() {
                @Override
                public void onOutletClick(Outlet outlet) {
                    for (Callback callback : getListeners())
                        callback.onOutletClicked(outlet);
                }
            };
            topOutletsContainer.setAdapter(outletsAdapter);
            // With two columns, four outlets lay out as a two-by-two grid.
            topOutletsContainer.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_pelbetec_outlets;
    }
}
