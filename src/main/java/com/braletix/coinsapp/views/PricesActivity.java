/*
 * Shows a list of exchange buy and sell prices that is filled from MarketData on a background
 * task. onCreate starts the first load and hooks pull-to-refresh to start later loads. Each
 * LoadPricesTask calls MarketData.update off the main thread and, on success, rebuilds one row per
 * price entry. The initialLoad flag is shared between the activity and the task, so only the first
 * load shows a blocking progress dialog and later loads rely on the swipe spinner.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.asia.coinslibrary.MarketData;
import app.ui.BaseActivity;
import com.segment.analytics.Analytics;

public class PricesActivity extends BaseActivity {

    private LayoutInflater inflater;
    private View compareHeader;
    private ViewGroup exchangeContainer;
    private SwipeRefreshLayout swipeLayout;
    /**
     * True until the first LoadPricesTask finishes; it decides whether a progress dialog is shown
     * and later cancelled.
     */
    private boolean initialLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_compare_prices);

        Analytics.with(this).track("PricesActivity");

        ActionBar ab = this.getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Bitcoin Price");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(s);

        inflater = LayoutInflater.from(this);
        compareHeader = findViewById(R.id.compareHeader);
        exchangeContainer = (ViewGroup) findViewById(R.id.exchangeContainer);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(true);
                new LoadPricesTask().execute();
            }
        });
        swipeLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_blue_bright, android.R.color.holo_green_light);

        // Set before the first task starts so that its onPreExecute sees true and shows the
        // dialog.
        initialLoad = true;
        new LoadPricesTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    final class LoadPricesTask extends AsyncTask<Object, Object, Object> {
        ProgressDialog progressDialog;

        @Override
        public final void onPreExecute() {
            // Loads started by the swipe gesture skip the dialog because initialLoad is already
            // false by then.
            if (initialLoad) {
                progressDialog = ProgressDialog.show(PricesActivity.this,
                        null, "Loading...");
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return MarketData.update();
        }

        @Override
        public final void onPostExecute(Object success) {
            // The result is cast to Boolean; on failure the rows from the previous successful load
            // stay on screen.
            if ((Boolean) success) {
                compareHeader.setVisibility(View.VISIBLE);
                // Clearing before adding keeps a refresh from appending a second copy of every
                // row.
                exchangeContainer.removeAllViews();
                // Each entry is read as exchange name, buy price, sell price at indexes 0, 1 and
                // 2; a table with three entries yields three inflated rows.
                String[][] prices = MarketData.getPrices();
                for(int i=0;i<prices.length;i++) {
                    View v = inflater.inflate(R.layout.exchange_price_item2, null);
                    TextView exchangeText = (TextView) v.findViewById(R.id.exchangeText);
                    exchangeText.setText(prices[i][0]);
                    TextView buyText = (TextView) v.findViewById(R.id.buyText);
                    buyText.setText(prices[i][1]);
                    TextView sellText = (TextView) v.findViewById(R.id.sellText);
                    sellText.setText(prices[i][2]);
                    exchangeContainer.addView(v);
                }
            }

            if (initialLoad) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                initialLoad = false;
            }

            // Runs whether or not the update succeeded, so the swipe spinner always stops.
            swipeLayout.setRefreshing(false);
        }
    }
}
