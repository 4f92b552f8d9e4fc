/*
 * Shows the details of one ExchangeRequest passed as the serializable "exchange" extra. A date
 * from the note's leading yyyy-MM-dd is formatted, or the date view is hidden when that part does
 * not parse. Source and target wallets and amounts use the request's display currencies and the
 * Roboto-Light asset font. The rate line takes its currency order from a two-part reference such
 * as "BTC-PHP"; without one, it falls back to the crypto-first order.
 */
package com.braletix.coinsapp.views;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import asia.coins.mobile.R;

import app.account.ExchangeRequest;
import app.ui.handlers.FontSpan;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ExchangeDetailsActivity extends AppCompatActivity {
    public TextView dateText;
    public TextView sourceAccount;
    public TextView sourceAmount;
    public TextView targetAccount;
    public TextView targetAmount;
    public TextView rateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_details);
        com.segment.analytics.Analytics.with(this).screen(null, "ExchangeDetailsActivity", null, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString actionBarTitle = new SpannableString("Conversion Details");
        actionBarTitle.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(actionBarTitle);

        dateText = (TextView) findViewById(R.id.dateText);
        sourceAccount = (TextView) findViewById(R.id.sourceAccount);
        sourceAmount = (TextView) findViewById(R.id.sourceAmount);
        targetAccount = (TextView) findViewById(R.id.targetAccount);
        targetAmount = (TextView) findViewById(R.id.targetAmount);
        rateText = (TextView) findViewById(R.id.rateText);

        ExchangeRequest exchange = (ExchangeRequest) getIntent().getSerializableExtra("exchange");
        // Only a ParseException is caught. INVISIBLE hides the date but keeps its space in the
        // layout.
        try {
            // Only the leading yyyy-MM-dd part is parsed, as UTC.
            String date = exchange.note.substring(0, 10);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date formattedDate = formatter.parse(date);
            formatter.setTimeZone(TimeZone.getDefault());
            DateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateText.setText(dateFormat.format(formattedDate));
        } catch (ParseException e) {
            dateText.setVisibility(View.INVISIBLE);
        }

        String sourceCurrency = exchange.displaySourceCurrency();
        String targetCurrency = exchange.displayTargetCurrency();

        sourceAccount.setText(sourceCurrency + " Wallet");
        targetAccount.setText(targetCurrency + " Wallet");

        // The amounts and rate are strings parsed as BigDecimal, so a non-numeric value throws
        // NumberFormatException here.
        BigDecimal rawSourceAmount = new BigDecimal(exchange.sourceAmount);
        BigDecimal rawTargetAmount = new BigDecimal(exchange.targetAmount);

        sourceAmount.setText(sourceCurrency + " " + rawSourceAmount.stripTrailingZeros().toPlainString());
        targetAmount.setText(targetCurrency + " " + rawTargetAmount.stripTrailingZeros().toPlainString());

        BigDecimal rate = new BigDecimal(exchange.rate);

        // Loads the font file from assets for each screen open. The path must match a font shipped
        // under assets/fonts.
        Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        sourceAccount.setTypeface(roboto);
        sourceAmount.setTypeface(roboto);
        targetAccount.setTypeface(roboto);
        targetAmount.setTypeface(roboto);

        String trueSource = "";
        String trueTarget = "";
        boolean hasRefParsed = false;
        String reference = exchange.reference;

        if (!TextUtils.isEmpty(reference)) {
            // For example, "BTC-PHP" splits into two parts, giving source "BTC" and target "PHP".
            // A reference with one part, or with three or more, is ignored and the fallback below
            // is used.
            String[] refChunks = reference.split("-");
            if (refChunks.length == 2) {
                trueSource = refChunks[0];
                trueTarget = refChunks[1];
                hasRefParsed = true;
            }
        }

        if (!hasRefParsed) {
            // Fallback: quote the rate per unit of the crypto side.
            if (sourceCurrency.equals("BTC") || sourceCurrency.equals("ETH") || sourceCurrency.equals("BCH")) {
                trueSource = sourceCurrency;
                trueTarget = targetCurrency;
            } else {
                // For example, a PHP-to-BTC exchange gives "1 BTC = … PHP", with the crypto side
                // as the unit.
                trueSource = targetCurrency;
                trueTarget = sourceCurrency;
            }
        }

        // The rate loses trailing zeros and exponent notation, so "2500000.00" prints as
        // "2500000".
        rateText.setText("Exchange Rate: 1 " + trueSource + " = " + rate.stripTrailingZeros().toPlainString() + " " + trueTarget);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
