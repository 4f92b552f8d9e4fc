/*
 * Shows the screen that follows ETH wallet creation: it fetches current ETH buy and sell prices in
 * the background, styles the FAQ text and makes it a link, and offers a Convert button. onCreate
 * sets up the views, then starts PriceFetchTask, which fills buyText and sellText once the fetch
 * succeeds. The Convert button sends the user to ConvertActivity set for PHP to ETH and closes
 * this screen.
 */
package com.braletix.coinsapp.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.MarketData;
import app.ui.BaseActivity;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.segment.analytics.Analytics;

import java.text.DecimalFormat;

public class CreateEthSuccessActivity extends BaseActivity {

   /**
    * Filled in by PriceFetchTask.onPostExecute; if the fetch fails they keep their layout text.
    */
   TextView buyText;
   TextView sellText;
   private TextView faqText;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_eth_success);
        showTitle("Create Your ETH Wallet");
        Analytics.with(this).track("CreateEthSuccessActivity");
        Analytics.with(this).track("ETH Success_User Views Screen", null);

        buyText = (TextView)findViewById(R.id.buyText);
        sellText = (TextView)findViewById(R.id.sellText);
        
        Button convert = (Button)findViewById(R.id.convertButton);
        
        convert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.with(CreateEthSuccessActivity.this).track("ETH Success_User Clicks Convert", null);
				Intent intent = new Intent(CreateEthSuccessActivity.this, ConvertActivity.class);
				intent.putExtra("pin", AppSession.getInstance().pin);
                intent.putExtra("SOURCE_CURRENCY", "PHP");
                intent.putExtra("TARGET_CURRENCY", "ETH");
                // Tells ConvertActivity that it was reached from wallet creation.
                intent.putExtra("FROM_ETH_CREATION", true);
                startActivity(intent);
                // Because this screen finishes here, going back from the convert screen does not
                // return to this success page.
                finish();
			}
			
		});

        faqText=(TextView) findViewById(R.id.ethFaq);
        RippleUtils.applyRipple(faqText,getResources().getColor(R.color.ripple));
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(this,R.color.bluish));
        // These two spans are only templates. Their color and style are copied into new spans for
        // each range below, since one span object can mark only one range.
        StyleSpan bss = new StyleSpan(Typeface.BOLD);//span to make text bold

        String ethFaqText=getString(R.string.ethereum_faq);
        SpannableString ss = new SpannableString(Html.fromHtml(ethFaqText));
        // Finds the ranges the HTML string already colors, then adds the bluish color and bold on
        // top of each. The markup in the resource, not fixed offsets, decides what is highlighted;
        // text with no colored range stays plain.
        ForegroundColorSpan[] foregroundcolorspans = ss.getSpans(0, ss.length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan spanObject : foregroundcolorspans) {
            int onr = ss.getSpanStart(spanObject);
            int tpr = ss.getSpanEnd(spanObject);
            ss.setSpan( new ForegroundColorSpan(fcs.getForegroundColor()) , onr , tpr , 0 );
            ss.setSpan( new StyleSpan(bss.getStyle()) , onr , tpr , 0 );
        }
        faqText.setText(ss);

        faqText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.with(CreateEthSuccessActivity.this).track("ETH Success_User Clicks FAQ", null);
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The whole text view acts as the link; a tap opens the FAQ page in whichever app
                // handles ACTION_VIEW.
                i.setData(Uri.parse("https://support.wallet.example/hc/en-us/sections/360000002742-Ethereum-Basics"));
                startActivity(i);

            }

        });

        // Runs on the thread-pool executor so it does not wait behind other AsyncTasks on the
        // default serial executor.
        new PriceFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
    }

    final class PriceFetchTask extends AsyncTask<Integer, Integer, Boolean> {


        ProgressDialog progressDialog;

        /**
         * Returns the result of fetchEthPrices and turns any exception into false, so
         * doInBackground never throws.
         */
        private Boolean fetchPriceData(){
            Boolean success = true;
            try {
                success = MarketData.fetchEthPrices();
                if (!success)
                    success = false;
            } catch (Exception e) {
                success = false;
            }
            return success;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return fetchPriceData();
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the background fetch starts; it stays up until
            // onPostExecute, since the task has no cancel handling.
            progressDialog = ProgressDialog.show(CreateEthSuccessActivity.this, null, "Fetching ethereum price data...");
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // dismiss progress dialog
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                // The dialog is dismissed only while it is showing and the activity is not
                // finishing, so a dialog whose window is closing is left alone.
                progressDialog.dismiss();
            }

            if (success) {
                // The pattern groups thousands and drops the decimals, rounding half-even: a rate
                // of 123456.78 shows as 123,457.
                DecimalFormat formatter = new DecimalFormat("#,###,###");
                String buyRate = formatter.format(MarketData.getBuyRate());
                buyText.setText( buyRate );
                String sellRate = formatter.format(MarketData.getSellRate());
                sellText.setText( sellRate );
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen with the same reverse slide the outlet list uses.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    
}
