/*
 * Screen where the user types an HKD amount and sees estimated BTC and PHP equivalents, with
 * buttons that open a deposit screen and an ATM map. onCreate starts two background jobs that can
 * finish in either order: RateUpdateTask refreshes the BTC/HKD rate behind a progress dialog, and
 * an inline task refreshes the BTC/PHP market rate. A text watcher turns each edit into btcAmount
 * using BTC/HKD and then multiplies by BTC/PHP for the credit line. btcAmount is the state the
 * watcher and the market task share, and each step checks that the rate it reads is non-null
 * before using it.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.MarketData;
import com.braletix.asia.coinslibrary.external.ExchangeRates;
import app.ui.BaseActivity;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BitFxDepositActivity extends BaseActivity {

    private EditText amountInput;

    private TextWatcher amountWatcher;
    private TextView rateText;
    private TextView phpRateText;
    private TextView creditText;
    private Button locationsButton;
    private Button submitButton;
    /**
     * Zero while the input is empty or "." or no usable BTC/HKD rate has loaded; otherwise the
     * typed HKD amount divided by the BTC/HKD rate, kept to 8 decimal places.
     */
    private BigDecimal btcAmount;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bit_fx_deposit);

        Analytics.with(this).track("BitFxDepositActivity");

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Cash-in via BitFX");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        amountInput = (EditText) findViewById(R.id.currencyAmountText);
        rateText = (TextView) findViewById(R.id.exchangeRateText);
        phpRateText = (TextView) findViewById(R.id.phpExchangeRateText);
        creditText = (TextView) findViewById(R.id.creditText);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The session PIN travels as the "pin" extra; this activity does not override
                // onActivityResult, so request code 0 comes back to the base class.
                Intent depositIntent = new Intent(BitFxDepositActivity.this, AtmDepositActivity.class);
                depositIntent.putExtra("pin", AppSession.getInstance().pin);
                startActivityForResult(depositIntent, 0);

            }
        });
        // Starts at zero so the credit line can be computed before the first edit or a rate load.
        btcAmount = BigDecimal.ZERO;

        // Fetch the current exchange rates
        int sdk = Build.VERSION.SDK_INT;
        RateUpdateTask task = new RateUpdateTask();

        // On newer SDKs the thread-pool executor lets this task run beside priceTask instead of
        // queuing behind it on the default serial executor; the argument 0 is never read by
        // doInBackground.
        if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);

        } else {
            task.execute();
        }

        AsyncTask<Void, Void, Void> priceTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MarketData.update();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Fills the credit line only once BTC/PHP is loaded and non-zero and the field
                // holds a number; it reuses btcAmount from the watcher, which stays zero if
                // BTC/HKD was missing at the last edit.
                if (MarketData.getBtcPhpRate() != null
                        && MarketData.getBtcPhpRate().compareTo(BigDecimal.ZERO) != 0) {

                    String amountString = amountInput.getText().toString();

                    if (!amountString.equals("") && !amountString.equals(".")) {
                        BigDecimal fiatAmount = btcAmount.multiply(MarketData.getBtcPhpRate());
                        // The pattern groups thousands and drops a zero fraction, and setScale(2,
                        // DOWN) truncates first, so 20000.009 shows as "20,000".
                        DecimalFormat format = new DecimalFormat("#,###,###.##");
                        creditText.setText("\u2248 \u20B1 " + format.format(fiatAmount.setScale(2, RoundingMode.DOWN)) + "*");

                        // Display HKD/PHP rate
                        if (ExchangeRates.getBtcHkdRate() != null
                                && ExchangeRates.getBtcHkdRate().compareTo(BigDecimal.ZERO) != 0) {
                            // The HKD-to-PHP rate is (1 / BTC/HKD) × BTC/PHP: with BTC/HKD 400,000
                            // and BTC/PHP 2,800,000, 1/400,000 = 0.00000250 at 8 places, times
                            // 2,800,000 gives 7.00, shown as "HKD 1 ≈ PHP 7.00".
                            BigDecimal fiatRate = BigDecimal.ONE
                                    .divide(ExchangeRates.getBtcHkdRate(), 8, RoundingMode.HALF_UP).multiply(MarketData.getBtcPhpRate())
                                    .setScale(2, RoundingMode.DOWN);
                            phpRateText.setText("HKD 1 \u2248 PHP " + fiatRate.toPlainString());
                        }

                    }
                }
            }
        };

        priceTask.execute();

        amountWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                DecimalFormat format = new DecimalFormat("#,###,###.##");

                // Empty text and a lone "." count as no amount and are not parsed.
                if (!s.toString().equals("") && !s.toString().equals(".")) {
                    BigDecimal dollar = new BigDecimal(s.toString());

                    if (ExchangeRates.getBtcHkdRate() != null
                            && ExchangeRates.getBtcHkdRate().compareTo(BigDecimal.ZERO) != 0) {
                        // Example: 1000 HKD at 400,000 HKD per BTC gives 0.00250000 at scale 8,
                        // displayed as "≈ BTC 0.0025" after trailing zeros are stripped.
                        btcAmount = dollar.divide(ExchangeRates.getBtcHkdRate(), 8,
                                RoundingMode.HALF_UP);
                        rateText.setText("\u2248 BTC " + btcAmount.stripTrailingZeros().toPlainString());
                    } else {
                        // Without a usable rate, rateText keeps whatever it showed before.
                        btcAmount = BigDecimal.ZERO;
                    }

                } else {
                    btcAmount = BigDecimal.ZERO;
                    if (ExchangeRates.getBtcHkdRate() != null) {
                        // Clearing the field puts back the "1 BTC ≈ HKD" rate line that the
                        // typed-amount line replaced.
                        rateText.setText("1 BTC \u2248 HKD " + format.format(ExchangeRates.getBtcHkdRate()));
                    }
                }

                // Recomputed on every edit, including the empty case, so the credit line follows
                // the field once a BTC/PHP rate has loaded.
                if (MarketData.getBtcPhpRate() != null) {
                    BigDecimal fiatAmount = btcAmount.multiply(MarketData.getBtcPhpRate());
                    creditText.setText("\u2248 \u20B1 "
                            + format.format(fiatAmount.setScale(2, RoundingMode.DOWN))  + "*");
                }
            }
        };

        amountInput.addTextChangedListener(amountWatcher);

        locationsButton = (Button) findViewById(R.id.locationsButton);
        locationsButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mapIntent = new Intent(BitFxDepositActivity.this, AtmMapActivity.class);
                mapIntent.putExtra("pin", AppSession.getInstance().pin);
                // Besides the PIN, the map screen gets the fixed "atm_company" value "bitfx".
                mapIntent.putExtra("atm_company", "bitfx");
                startActivityForResult(mapIntent, 0);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes this screen rather than navigating to a declared parent.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Refreshes the BTC/HKD rate on a background thread while a progress dialog blocks the screen,
     * then writes the rate lines or shows an alert bar.
     */
    final class RateUpdateTask extends AsyncTask<Integer, Void, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(BitFxDepositActivity.this, null,
                    "Updating exchange rates...");
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return ExchangeRates.update();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is cancelled whether the update succeeded or not.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (result) {
                DecimalFormat format = new DecimalFormat("#,###,###.##");
                // Uses "=" here, while the watcher's empty-field line uses "≈" for the same rate.
                rateText.setText("1 BTC = HKD " + format.format(ExchangeRates.getBtcHkdRate()));

                // Only a null check on BTC/PHP here; if the market task finishes later, it derives
                // the HKD/PHP line itself, but only while the field holds an amount.
                if (MarketData.getBtcPhpRate() != null) {
                    BigDecimal fiatRate = BigDecimal.ONE
                            .divide(ExchangeRates.getBtcHkdRate(), 8, RoundingMode.HALF_UP).multiply(MarketData.getBtcPhpRate())
                            .setScale(2, RoundingMode.DOWN);
                    phpRateText.setText("HKD 1 \u2248 PHP " + fiatRate.toPlainString());
                }


            } else {
                // Show error message
                MessageBar.makeText(BitFxDepositActivity.this, "Connection Error",
                        MessageBar.ALERT).show();
            }
        }
    }

}
