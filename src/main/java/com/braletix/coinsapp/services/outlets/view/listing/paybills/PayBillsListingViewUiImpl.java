/*
 * Builds the Pay Bills list as one RecyclerView driven by PayBillsListingAdapter, which takes a
 * promotions pager, a favorites adapter and a featured-outlets adapter as its sections. Taps in
 * those sections and section retries are passed to every registered BillsView.Listener, with retry
 * positions arriving as onPageSelected. The BillsView setters change flags or lists on the shared
 * listAdapter and then call notifyDataSetChanged, so each change rebinds the whole list. A
 * two-column grid lays out the rows.
 */
package com.braletix.coinsapp.services.outlets.view.listing.paybills;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.PromotionPagerAdapter;
import app.bills.ui.home.BillsView;
import app.outlets.payBills.listing.FavoritesAdapter;
import app.outlets.payBills.listing.FeaturedOutletsAdapter;
import app.outlets.payBills.listing.GridSpacingDecoration;
import app.outlets.payBills.listing.PayBillsListingAdapter;
import app.cashout.outlets.OutletGroup;
import app.model.favorite.Transaction;
import app.model.options.OptionSet;
import app.model.outlet.Outlet;
import com.appsflyer.R;
import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import androidx.lifecycle.Lifecycle;

import java.util.List;

public class PayBillsListingViewUiImpl extends BaseLifecycleAwareObservableViewUi<BillsView.Listener>
        implements BillsView {
    public RecyclerView contentList;

    public final PayBillsListingAdapter listAdapter;

    public final PromotionPagerAdapter promosSection;
    public final FavoritesAdapter categoryAdapter;
    public final FeaturedOutletsAdapter mostPopularAdapter;


    public PayBillsListingViewUiImpl(Lifecycle host, LayoutInflater inflater, ViewGroup parent, FragmentManager fm) {
        super(host, inflater, parent);

        contentList = (RecyclerView) findViewById(R.id.content);

        promosSection = new PromotionPagerAdapter(getContext(), fm, 2);

        // A favorite tap reports its counterparty as the outlet and the favorite's id as the
        // message string passed to onEventMessage.
        categoryAdapter = new FavoritesAdapter(n -> {
            for (BillsView.Listener c : getListeners()) {
                c.onEventMessage(n.counterparty, n.id);
            }
        });

        mostPopularAdapter = new FeaturedOutletsAdapter((Outlet outlet, int position) -> {
            for (BillsView.Listener c : getListeners()) {
                c.onEvent(outlet, position);
            }
        });

        // Besides forwarding retries, the anonymous listener hands out this view's listeners so
        // the adapter can reach them itself.
        listAdapter = new PayBillsListingAdapter(
                promosSection, categoryAdapter, mostPopularAdapter, new PayBillsListingAdapter.PayBillsListingListener() {
            @Override
            public void onSectionRetryClicked(int position) {
                for (BillsView.Listener c : getListeners()) {
                    c.onPageSelected(position);
                }
            }

            @Override
            public Iterable<BillsView.Listener> getListeners() {
                return PayBillsListingViewUiImpl.this.getListeners();
            }
        });


        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 4 fills one of the two columns, everything else the whole row
                switch (listAdapter.getItemViewType(position)) {
                    case 4:
                        return 1;

                    default:
                        return 2;
                }
            }
        });
        contentList.setLayoutManager(manager);
        contentList.setAdapter(listAdapter);

        // The horizontal activity margin, read in pixels, is the spacing given to
        // GridSpacingDecoration.
        int spacing = getContext().getResources().getDimensionPixelSize(asia.coins.mobile.R.dimen.activity_horizontal_margin);
        GridSpacingDecoration after = new GridSpacingDecoration(spacing);
        contentList.addItemDecoration(after);
    }

    @Override
    public void setPromosLoading(boolean loading) {
        // The flag is stored as given; PayBillsActivity sets it true on a promos failure and false
        // before a promos retry.
        listAdapter.showPromotionsAll = loading;
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void setFavoriteBillersLoading(boolean loading) {
        listAdapter.showFavoritesAll = loading;
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void setFeaturedOutletsLoading(boolean loading) {
        // Whatever the flag, each call clears the favorites list, so the section stays empty until
        // showFavoriteBillers refills it.
        listAdapter.favorites.clear();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void setOutletCategoriesLoading(boolean loading) {
        // With loading true, six placeholder groups are added, and only when the list is empty, so
        // repeated loading calls don't stack them. With loading false the size is 0, so existing
        // entries are left as they are.
        int size = (loading)?6:0;
        // placeholder categories while the real ones load
        if (listAdapter.favoriteOutlets.isEmpty()) {
            for (int i = 0; i < size; i++) {
                listAdapter.favoriteOutlets.add(new OutletGroup("", ""));
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void setLoading(boolean loading) {
        // Whatever the flag, the promotions list is cleared; showPromos refills it through
        // setPromotions.
        listAdapter.promotions.clear();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void showFeaturedOutlets(List<Outlet> list) {
        listAdapter.setFeaturedOutlets(list);
    }

    @Override
    public void setFailed(boolean loading) {
        // Stored as showAllVisible; PayBillsActivity raises it on a categories failure and lowers
        // it before a category retry.
        listAdapter.showAllVisible = loading;
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void showPromos(List<OptionSet> items) {
        listAdapter.setPromotions(items);
    }

    @Override
    public void showFavoriteBillers(List<Transaction> items) {
        listAdapter.setFavorites(items);
    }


    @Override
    public void showOutletCategories(List<OutletGroup> group) {
        // Clearing first drops any placeholder groups added by setOutletCategoriesLoading before
        // the real groups go in.
        listAdapter.favoriteOutlets.clear();
        listAdapter.favoriteOutlets.addAll(group);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Stored as showFeaturedAll; PayBillsActivity raises it on a featured-outlets failure and
        // lowers it on retry.
        listAdapter.showFeaturedAll = refreshing;
        listAdapter.notifyDataSetChanged();
    }
    @Override
    public void setEmptyState(boolean loading) {
        // Whatever the flag, the featured outlets list is cleared; showFeaturedOutlets refills it
        // through setFeaturedOutlets.
        listAdapter.featuredOutlets.clear();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutResId() {
        return asia.coins.mobile.R.layout.viewui_outlet_listing;
    }
}
