package com.braletix.coinsapp.views;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.ui.BaseActivity;
import app.ui.handlers.RefreshListener;
import app.ui.handlers.TransactionHistoryFragment2;
import app.ui.handlers.WalletPageChangeListener;
import asia.coins.mobile.R;

/**
 * The transaction history of the peso (PBTC) and bitcoin (BTC) wallets, one tab each. The
 * "currency" extra picks the tab that opens first; selecting a tab reloads its history.
 */
public class WalletHistoryActivity extends BaseActivity {

    public static final String[] WALLETS = {"PBTC", "BTC"};

    public ViewPager viewPager;
    public TabLayout tabs;
    public HistoryPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Transaction History");
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new WalletPageChangeListener(this));

        String currency = getIntent().getStringExtra("currency");
        viewPager.setCurrentItem("BTC".equals(currency) ? 1 : 0);
    }

    /** Reloads the history on the page at position, unless it is loading already. */
    public static void refreshFragmentAt(WalletHistoryActivity activity, int position) {
        Fragment fragment = activity.pagerAdapter.fragments[position];
        if (fragment instanceof RefreshListener && fragment.isAdded()) {
            RefreshListener listener = (RefreshListener) fragment;
            if (!listener.isRefreshing()) {
                listener.onRefresh();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class HistoryPagerAdapter extends FragmentPagerAdapter {

        public final Fragment[] fragments = new Fragment[WALLETS.length];

        public HistoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            TransactionHistoryFragment2 fragment = new TransactionHistoryFragment2();
            Bundle args = new Bundle();
            args.putString("wallet", WALLETS[position]);
            fragment.setArguments(args);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return WALLETS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "PBTC".equals(WALLETS[position]) ? "PHP" : WALLETS[position];
        }
    }
}
