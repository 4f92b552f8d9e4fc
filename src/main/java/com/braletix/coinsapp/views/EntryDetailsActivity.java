/*
 * Shows one Transaction that arrives as the serializable "entry" extra; the screen is read-only.
 * onCreate sets a Roboto-Light action-bar title and fills the header from the type. For incoming
 * entries it shows the counterparty as sender, or hides the address block when there is none;
 * other entries show their wallet address. It also shows the amount, fee, status code and the
 * email, and turns a leading yyyy-MM-dd in the description into a long date.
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

import app.account.Transaction;
import app.ui.BaseActivity;
import app.ui.handlers.FontSpan;
import app.config.AppUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Shows the details of a transaction entry.
 */
public class EntryDetailsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_details);
        com.segment.analytics.Analytics.with(this).screen(null, "EntryDetailsActivity", null, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString actionBarTitle = new SpannableString("Transaction Details");
        actionBarTitle.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(actionBarTitle);

        // The extra must be present, because every field below is read from it without a null
        // check.
        Transaction entry = (Transaction) getIntent().getSerializableExtra("entry");

        TextView transactionHeaderTextView = (TextView) findViewById(R.id.transactionHeader);
        transactionHeaderTextView.setText(AppUtils.formatTitle(entry.type + " Transaction"));

        TextView amountText = (TextView) findViewById(R.id.amountText);

        TextView targetWalletLabel = (TextView) findViewById(R.id.targetWalletLabel);
        TextView walletAddress = (TextView) findViewById(R.id.walletAddress);
        if (entry.type.equals("incoming")) {
            // A null or blank counterparty hides both the label and the address container instead
            // of showing an empty sender.
            if (entry.counterparty == null || entry.counterparty.trim().equals("")) {
                targetWalletLabel.setVisibility(View.GONE);
                findViewById(R.id.addressContainer).setVisibility(View.GONE);
            } else {
                targetWalletLabel.setText("Sender:");
                walletAddress.setText(entry.counterparty);
            }
        } else {
            walletAddress.setText(entry.walletAddress);
        }

        // Zero is compared by value, so 0.000 prints as "0". Other amounts lose trailing zeros and
        // exponent notation: for example, 1.2500 shows "1.25" and 1E+3 shows "1000".
        if (entry.amount.compareTo(BigDecimal.ZERO) == 0) {
            amountText.setText(entry.getCurrencyCode() + " 0");
        } else {
            amountText.setText(entry.getCurrencyCode() + " " + entry.amount.stripTrailingZeros().toPlainString());
        }

        TextView statusText = (TextView) findViewById(R.id.statusText);
        statusText.setText(entry.transactionCode);

        TextView feeAmountText = (TextView) findViewById(R.id.feeAmountText);
        // Unlike the amount, a non-zero fee keeps its scale, so 0.00050 shows "0.00050".
        if (entry.fee.compareTo(BigDecimal.ZERO) == 0) {
            feeAmountText.setText("0");
        } else {
            feeAmountText.setText(entry.fee.toPlainString());
        }

        TextView dateText = (TextView) findViewById(R.id.dateText);

        try {
            // Only the leading yyyy-MM-dd part is parsed, as UTC.
            String date = entry.description.substring(0, 10);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date formattedDate = formatter.parse(date);
            formatter.setTimeZone(TimeZone.getDefault());
            DateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateText.setText(dateFormat.format(formattedDate));
        } catch (ParseException | StringIndexOutOfBoundsException e) {
            dateText.setText(entry.description);
        }

        TextView idText = (TextView) findViewById(R.id.idText);
        idText.setText(entry.email);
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
