/*
 * Forwards a swipe-to-refresh gesture by calling onRefreshRequested on each listener registered
 * with the listing view, in the order getListeners returns them.
 */
package app.crypto.market;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braletix.coinsapp.services.crypto.view.listing.DigitalCurrencyListingViewUiImpl;

public class CryptoListingRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final DigitalCurrencyListingViewUiImpl view;

    public CryptoListingRefreshListener(DigitalCurrencyListingViewUiImpl view) {
        this.view = view;
    }

    @Override
    public void onRefresh() {
        for (CryptoListingView.CryptoListingViewListener l : view.getListeners()) {
            l.onRefreshRequested();
        }
    }

}
