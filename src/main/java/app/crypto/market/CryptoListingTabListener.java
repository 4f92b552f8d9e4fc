/*
 * Turns tab selection into listener callbacks. Positions 0, 1 and 2 call onFirstTabSelected,
 * onSecondTabSelected and onThirdTabSelected on every registered listener. Any other position does
 * nothing.
 */
package app.crypto.market;

import com.braletix.coinsapp.services.crypto.view.listing.DigitalCurrencyListingViewUiImpl;
import com.google.android.material.tabs.TabLayout;

public class CryptoListingTabListener implements TabLayout.OnTabSelectedListener {

    public final DigitalCurrencyListingViewUiImpl view;

    public CryptoListingTabListener(DigitalCurrencyListingViewUiImpl view) {
        this.view = view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The position is read from view.tabLayout rather than from the tab argument.
        if (view.tabLayout.getSelectedTabPosition() == 0) {
            for (CryptoListingView.CryptoListingViewListener l : view.getListeners()) {
                l.onFirstTabSelected();
            }
        } else if (view.tabLayout.getSelectedTabPosition() == 1) {
            for (CryptoListingView.CryptoListingViewListener l : view.getListeners()) {
                l.onSecondTabSelected();
            }
        } else if (view.tabLayout.getSelectedTabPosition() == 2) {
            for (CryptoListingView.CryptoListingViewListener l : view.getListeners()) {
                l.onThirdTabSelected();
            }
        }
    }

    /**
     * Unselecting and reselecting are ignored, so tapping the current tab again sends no callback.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
