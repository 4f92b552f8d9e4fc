/*
 * Wraps the listing layout. The constructor looks up a swipe refresh layout, four frames and a tab
 * layout, adds the Prices, Learn more and Alerts tabs, and hands itself to the tab and refresh
 * listeners. The activity fills the frames through the container getters and switches sections
 * through the state methods, each of which sets one frame's visibility or stops the refresh
 * spinner.
 */
package com.braletix.coinsapp.services.crypto.view.listing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.google.android.material.tabs.TabLayout;

import androidx.lifecycle.Lifecycle;

import app.crypto.market.CryptoListingRefreshListener;
import app.crypto.market.CryptoListingTabListener;
import app.crypto.market.CryptoListingView;

public class DigitalCurrencyListingViewUiImpl extends BaseLifecycleAwareObservableViewUi<CryptoListingView.CryptoListingViewListener> implements CryptoListingView {

    public SwipeRefreshLayout swipeRefresh;
    public FrameLayout sliderContainer;
    public FrameLayout digitalCurrenciesContainer;
    public FrameLayout otherArticlesContainer;
    public FrameLayout priceAlertsContainer;
    public TabLayout tabLayout;

    public DigitalCurrencyListingViewUiImpl(Lifecycle host, LayoutInflater cardInflater, ViewGroup card) {
        super(host, cardInflater, card);
        // These lookups require the base constructor to have inflated getLayoutResId's layout.
        // Tabs are added in order, so Alerts sits at index 2.
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefreshLayout);
        sliderContainer = (FrameLayout) findViewById(R.id.sliderContainer);
        digitalCurrenciesContainer = (FrameLayout) findViewById(R.id.digitalCurrenciesContainer);
        otherArticlesContainer = (FrameLayout) findViewById(R.id.otherArticlesContainer);
        priceAlertsContainer = (FrameLayout) findViewById(R.id.priceAlertsContainer);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        tabLayout.addTab(tabLayout.newTab().setText("Prices"));
        tabLayout.addTab(tabLayout.newTab().setText("Learn more"));
        tabLayout.addTab(tabLayout.newTab().setText("Alerts"));


        tabLayout.addOnTabSelectedListener(new CryptoListingTabListener(this));
        swipeRefresh.setOnRefreshListener(new CryptoListingRefreshListener(this));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_digitalcurrency_listing;
    }

    /**
     * Header is the price alerts frame, empty is the slider, footer is the currencies frame and
     * list is the other articles frame.
     */
    @Override
    public ViewGroup getHeaderContainer() {
        return priceAlertsContainer;
    }

    /**
     * Each state method sets one frame: showContent hides alerts, showLoading shows them,
     * hideLoading shows other articles, showError and hideError hide and show the currencies, and
     * hideEmptyState hides the other articles.
     */
    @Override
    public void showContent() {
        priceAlertsContainer.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        priceAlertsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        otherArticlesContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        digitalCurrenciesContainer.setVisibility(View.GONE);
    }

    /**
     * Only when refreshing is false is index 2, the "Alerts" tab, passed to tabLayout.removeTabAt.
     */
    @Override
    public void setRefreshing(boolean isRefreshing) {
        // The count check stops a second false call from removing a tab, since after the first
        // removal only two tabs remain.
        if(!isRefreshing && tabLayout.getTabCount() > 2)
        tabLayout.removeTabAt(2);
    }

    @Override
    public void hideError() {
        digitalCurrenciesContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyState() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void hideEmptyState() {
        otherArticlesContainer.setVisibility(View.GONE);
    }

    @Override
    public ViewGroup getEmptyContainer() {
        return sliderContainer;
    }

    @Override
    public FrameLayout getFooterContainer() {
        return digitalCurrenciesContainer;
    }

    @Override
    public FrameLayout getListContainer() {
        return otherArticlesContainer;
    }
}
