/*
 * Screen showing a bitcoin price history card with a time-range selector and a Convert button.
 * onCreate takes the saved range from the session, and FetchPriceTask refreshes market data and
 * then the history for that range on a background thread behind a progress dialog. On success the
 * card is redrawn; on failure a dialog offers Retry or Cancel. Picking a different range in the
 * card calls onRangeSelected, which stores the range and fetches again. Coming back from the
 * convert screen with request code 1 refreshes the card totals.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.PriceFetcher;
import com.braletix.asia.coinslibrary.MarketData;
import app.ui.BaseActivity;
import com.braletix.coinsapp.cards.PriceHistoryCard;
import com.segment.analytics.Analytics;

public class BitcoinPriceActivity extends BaseActivity implements PriceHistoryCard.TimeRangeListener {

    private PriceHistoryCard priceCard;
    private ProgressDialog progressDialog;
    private int timeRange;
    private Button convertButton;

    /**
     * Held in a field so the Retry and Cancel listeners can dismiss the dialog they belong to; a
     * new dialog replaces it on each failure.
     */
    AlertDialog errorDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bitcoin_price);

        Analytics.with(this).track("BitcoinPriceActivity");

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Bitcoin Price");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        priceCard = new PriceHistoryCard(this);
        ViewGroup container = (ViewGroup) findViewById(R.id.cardContainer);
        convertButton = (Button) findViewById(R.id.convertButton);
        // The card builds its own view tree; only its root is attached to the container here.
        container.addView(priceCard.rootView);

        // Must be set before the first task runs, since fetchPriceData reads timeRange.
        timeRange = AppSession.getInstance().getPriceRange(this);

        FetchPriceTask priceTask = new FetchPriceTask();

        priceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        convertButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.with(BitcoinPriceActivity.this).track("BTC Price_User Clicks Convert",
                        null);


                Intent convertIntent = new Intent(BitcoinPriceActivity.this, ConvertActivity.class);
                convertIntent.putExtra("pin", AppSession.getInstance().pin);
                startActivityForResult(convertIntent, 1);
            }
        });

    }

    @Override
    public final void onRangeSelected(int range) {
        // Reselecting the current range does nothing and triggers no fetch.
        if (timeRange != range) {
            timeRange = range;

            // The new range goes to the session and to the private "USER_PREFS" file under
            // "LAST_TIME_RANGE"; apply() writes it asynchronously.
            AppSession.getInstance().priceRange = range;

            SharedPreferences sp = this.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            editor.putInt("LAST_TIME_RANGE", range);
            editor.apply();

            // Each new range starts its own task, so several can be running; each onPreExecute
            // overwrites progressDialog, leaving the field pointing at the latest dialog.
            FetchPriceTask task = new FetchPriceTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing progress dialog from outliving the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, used by the Convert button, leads to a totals refresh.
        if (requestCode == 1) {
            if (priceCard != null) {
                priceCard.updateTotals();
            }
        }
    }

    final class FetchPriceTask extends AsyncTask<Integer, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(BitcoinPriceActivity.this, null,
                    "Fetching bitcoin price data...");
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return fetchPriceData();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Hide progress dialog
            if (progressDialog != null && progressDialog.isShowing()) {
                // A finishing activity skips the dismiss; onDestroy dismisses the dialog instead.
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }
            }

            if (result) {
                // The card is redrawn first, then its own progress bar is hidden.
                priceCard.refresh();
                priceCard.progressBar.setVisibility(View.GONE);

            } else {
                // Show error message
                AlertDialog.Builder builder = new AlertDialog.Builder(BitcoinPriceActivity.this);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Submit data again
                        FetchPriceTask priceTask = new FetchPriceTask();
                        priceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        errorDialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        errorDialog.dismiss();
                        // Cancel leaves the screen entirely instead of showing an empty card.
                        BitcoinPriceActivity.this.finish();
                    }
                });
                builder.setMessage("Connection error");
                errorDialog = builder.create();
                errorDialog.show();

            }
        }

        /**
         * Fetching happens in two steps: market data first, then price history for the current
         * timeRange only if that succeeded; any exception or failed step returns false, which
         * triggers the error dialog.
         */
        private Boolean fetchPriceData() {

            boolean result = false;
            try {

                result = MarketData.update();
                if (result) {
                    result = PriceFetcher.fetchPriceHistory(timeRange);
                    if (result) {
                        publishProgress(result, 1);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }

            return result;
        }
    }

}
