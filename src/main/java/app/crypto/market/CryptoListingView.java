/*
 * Defines the listing screen's view contract: containers for the header, list, empty state and
 * footer. It also toggles the loading, error, empty and content states and the refresh indicator,
 * and registers listeners for three tabs and refresh.
 */
package app.crypto.market;

import android.view.ViewGroup;

import app.ui.card.ListenerRegistry;

public interface CryptoListingView extends ListenerRegistry<CryptoListingView.CryptoListingViewListener> {

    ViewGroup getHeaderContainer();

    ViewGroup getListContainer();

    void showLoading();

    void hideLoading();

    void showError();

    void hideError();

    void showEmptyState();

    void hideEmptyState();

    void showContent();

    ViewGroup getEmptyContainer();

    void setRefreshing(boolean refreshing);

    ViewGroup getFooterContainer();

    /**
     * Receives tab selections by position and refresh requests.
     */
    interface CryptoListingViewListener {

        void onFirstTabSelected();

        void onSecondTabSelected();

        void onThirdTabSelected();

        void onRefreshRequested();

    }

}
