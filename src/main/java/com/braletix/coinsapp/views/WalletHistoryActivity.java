package com.braletix.coinsapp.views;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.account.Wallet;
import app.mobile.core.account.AppSession;
import app.ui.BaseActivity;
import app.ui.handlers.RefreshListener;
import app.ui.handlers.TransactionHistoryFragment;
import app.ui.handlers.PesoBitcoinHistoryFragment;
import app.ui.handlers.WalletPageChangeListener;
import asia.coins.mobile.R;

import java.util.Arrays;

/**
 * The transaction history of each wallet the user holds, one tab each. The "currency" extra picks
 * the tab that opens first, which loads as soon as it shows; selecting a tab reloads its history.
 */
public class WalletHistoryActivity extends BaseActivity {

    /** The currencies of the tabs: the user's wallets, peso (PBTC) and bitcoin before they load. */
    public String[] wallets = {"PBTC", "BTC"};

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
        Wallet[] held = AppSession.getInstance().wallets;
        if (held != null) {
            wallets = new String[held.length];
            for (int i = 0; i < held.length; i++) {
                wallets[i] = held[i].currency;
            }
        }
        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager(), wallets);
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new WalletPageChangeListener(this));

        String currency = getIntent().getStringExtra("currency");
        int index = Arrays.asList(wallets).indexOf("PHP".equals(currency) ? "PBTC" : currency);
        viewPager.setCurrentItem(Math.max(index, 0));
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

    public class HistoryPagerAdapter extends FragmentPagerAdapter {

        public final String[] currencies;
        public final Fragment[] fragments;
        /** Whether the tab that opened first has been loaded. */
        public boolean firstLoaded;

        public HistoryPagerAdapter(FragmentManager fragmentManager, String[] currencies) {
            super(fragmentManager);
            this.currencies = currencies;
            this.fragments = new Fragment[currencies.length];
        }

        /** Peso and bitcoin merge their orders in (PesoBitcoinHistoryFragment); other coins show their own history. */
        @Override
        public Fragment getItem(int position) {
            String currency = currencies[position];
            boolean merged = "PBTC".equals(currency) || "BTC".equals(currency);
            Fragment fragment = merged ? new PesoBitcoinHistoryFragment() : new TransactionHistoryFragment();
            Bundle args = new Bundle();
            args.putString(merged ? "wallet" : "currency", currency);
            fragment.setArguments(args);
            fragments[position] = fragment;
            return fragment;
        }

        /** Keeps the page that is shown, whether made by getItem or restored by the fragment manager. */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        /** The pages are added here; the tab that opened first loads once it is added. */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            int current = viewPager.getCurrentItem();
            if (!firstLoaded && fragments[current] != null && fragments[current].isAdded()) {
                firstLoaded = true;
                refreshFragmentAt(WalletHistoryActivity.this, current);
            }
        }

        @Override
        public int getCount() {
            return currencies.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "PBTC".equals(currencies[position]) ? "PHP" : currencies[position];
        }
    }
}
