/*
 * Refreshes WalletHistoryActivity's fragment for whichever page the ViewPager selects. Scroll
 * progress and scroll state changes are ignored.
 */
package app.ui.handlers;

import androidx.viewpager.widget.ViewPager;

import com.braletix.coinsapp.views.WalletHistoryActivity;

public class WalletPageChangeListener implements ViewPager.OnPageChangeListener {
    public final WalletHistoryActivity activity;

    public WalletPageChangeListener(WalletHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // This runs on every selection, including a return to a page seen before, so each visit
        // refreshes that page again.
        WalletHistoryActivity.refreshFragmentAt(activity, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
