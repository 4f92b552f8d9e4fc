/*
 * Shows a single order passed in through the launching intent, filling a fixed layout with its
 * status, amounts, bank details and creation day. All of the work happens once in onCreate: the
 * order is read, each value is formatted into its text view, and a click listener on the
 * instructions link shows or hides the bank details. The action bar's up arrow just finishes the
 * screen.
 */
package com.braletix.coinsapp.views;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import app.account.QuoteService;
import com.braletix.asia.coinslibrary.external.MaiCoinOrder;
import app.ui.BaseActivity;
import app.ui.handlers.FontSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MaiCoinOrderDetailsActivity extends BaseActivity {

    public MaiCoinOrder order;
    public TextView statusText;
    public TextView btcAmountText;
    public TextView rateText;
    public TextView totalText;
    public TextView bankCodeText;
    public TextView accountNameText;
    public TextView accountNumberText;
    public TextView dateText;
    public TextView phpAmountText;
    public TextView instructionsLink;
    public TextView instructionText;
    public View bankView;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mai_coin_order_details);
        com.segment.analytics.Analytics.with(this).screen(null, "MaiCoinOrderDetailsActivity", null, null);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("MaiCoin Cash-in Details");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        // The intent must carry the order as a Serializable under "order". Every view below reads
        // a field of it, so a missing extra fails at the first field access.
        order = (MaiCoinOrder) getIntent().getSerializableExtra("order");

        statusText = (TextView)findViewById(R.id.statusText);
        statusText.setText(order.status);

        btcAmountText = (TextView)findViewById(R.id.btcAmountText);
        BigDecimal btcAmount = new BigDecimal(order.btcAmount);
        // stripTrailingZeros drops padding and toPlainString keeps the result out of exponent
        // form. For example, "100.00" strips to 1E+2 but is shown as "BTC 100".
        btcAmountText.setText("BTC "+btcAmount.stripTrailingZeros().toPlainString());

        rateText = (TextView)findViewById(R.id.rateText);
        BigDecimal rate = new BigDecimal(order.rate);
        rateText.setText("1 BTC = TWD "+rate.stripTrailingZeros().toPlainString());

        totalText = (TextView)findViewById(R.id.totalText);
        // The total is rounded to whole TWD, half up, before display. For example, 1234.5 becomes
        // 1235 and 1234.49 becomes 1234.
        BigDecimal total = new BigDecimal(order.total).setScale(0, RoundingMode.HALF_UP);
        totalText.setText("TWD "+total.stripTrailingZeros().stripTrailingZeros().toPlainString());

        bankCodeText = (TextView)findViewById(R.id.bankCodeText);
        bankCodeText.setText(order.bankCode);

        accountNameText = (TextView)findViewById(R.id.accountNameText);
        accountNameText.setText(order.accountName);

        accountNumberText = (TextView)findViewById(R.id.accountNumberText);
        accountNumberText.setText(order.accountNumber);

        phpAmountText = (TextView)findViewById(R.id.phpAmountText);
        // The estimate is the BTC amount times QuoteService.btcBid, rounded half up to two places.
        // For example, 0.01 × 2500000 gives "≈ ₱ 25000.00". btcBid is read once here, so the
        // figure does not follow later quote changes.
        BigDecimal phpAmount = (btcAmount.multiply(QuoteService.btcBid))
                .setScale(2, RoundingMode.HALF_UP);
        phpAmountText.setText("\u2248 \u20B1 " + phpAmount.toPlainString());

        dateText = (TextView)findViewById(R.id.dateText);
        try {
            // Only the first ten characters, the yyyy-MM-dd day, are parsed, and the rest of
            // createdAt is ignored. If the day does not parse, the catch below hides the date
            // line.
            String orderDate = order.createdAt.substring(0, 10);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Parsing in UTC yields midnight UTC of that day. Formatting in UTC again below
            // returns the same calendar day on a device in any time zone.
            Date d = dateFormat.parse(orderDate);
            dateFormat.setTimeZone(TimeZone.getDefault());

            // A fresh formatter uses UTC, matching the parse, and the device's default locale for the month name.
            dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            orderDate = dateFormat.format(d);
            dateText.setText("Order created at " + orderDate);
        } catch (ParseException pe) {
            // INVISIBLE rather than GONE keeps the row's space, so the rest of the layout does not
            // move.
            dateText.setVisibility(View.INVISIBLE);
        }

        instructionsLink = (TextView)findViewById(R.id.instructionsLink);
        instructionText = (TextView)findViewById(R.id.instructionText);
        bankView = findViewById(R.id.bankView);
        // The toggle is keyed off bankView's visibility alone. Bank details and instruction text
        // always change together, and the link label flips between the show and hide strings.
        instructionsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bankView.getVisibility() == View.GONE) {
                    bankView.setVisibility(View.VISIBLE);
                    instructionText.setVisibility(View.VISIBLE);
                    instructionsLink.setText(getResources().getString(R.string.hide_instructions));
                } else {
                    bankView.setVisibility(View.GONE);
                    instructionText.setVisibility(View.GONE);
                    instructionsLink.setText(getResources().getString(R.string.show_instructions));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen and returns to whatever launched it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
