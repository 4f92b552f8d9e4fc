/*
 * Shows one card transaction handed over in the launching intent under the key "transaction".
 * onCreate does all the work: it logs a screen view, sets a styled action-bar title, reads the
 * record, then fills five text views from its fields. Fixed string values pick the amount sign and
 * colour, the merchant label and the message. The up button just finishes the activity.
 */
package com.braletix.coinsapp.views;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.model.StoredRecord;
import app.ui.handlers.FontSpan;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CardTransactionDetailsActivity extends AppCompatActivity {

    public TextView amountText;

    public TextView dateText;

    public TextView merchantText;

    public TextView messageText;

    static {
        new DecimalFormat("#,###,###.00");
    }

    /**
     * Deserialized from the intent extra in onCreate; its url, status and amount must be non-null
     * there, since they are dereferenced without checks.
     */
    public StoredRecord transaction;

    public TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_transaction_details);

        com.segment.analytics.Analytics.with(this).screen(null, "CardTransactionDetailsActivity", null, null);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        String title = "Transaction Details";
        SpannableString s = new SpannableString(title);
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(s);

        // Two-digit month, day and year, formatted in the device's default time zone.
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
        dateFormat.setTimeZone(TimeZone.getDefault());

        transaction = (StoredRecord) getIntent().getSerializableExtra("transaction");
        dateText = (TextView) findViewById(R.id.dateText);
        amountText = (TextView) findViewById(R.id.amountText);
        merchantText = (TextView) findViewById(R.id.merchantText);
        messageText = (TextView) findViewById(R.id.messageText);
        statusText = (TextView) findViewById(R.id.statusText);

        // Stays a blank space when url is neither DEBIT nor CREDIT, and in that case the amount
        // keeps the layout's colour.
        char sign = ' ';
        if (transaction.url.equals("DEBIT")) {
            sign = '-';
            amountText.setTextColor(getResources().getColor(R.color.button_receive));
        } else if (transaction.url.equals("CREDIT")) {
            sign = '+';
            amountText.setTextColor(getResources().getColor(R.color.button_send));
        }

        // DateFormat.format throws on a null date, so any failure here shows a dash instead.
        try {
            Date date = transaction.date;
            dateText.setText(dateFormat.format(date));
        } catch (Exception e) {
            dateText.setText("-");
        }

        // For example sign '-', title "USD" and amount 250.500 give "- USD 250.5"; toPlainString
        // keeps 100.00 as "100" rather than the 1E+2 form that stripTrailingZeros alone yields.
        String amountDisplay = sign + " " + transaction.title + " " + transaction.amount.stripTrailingZeros().toPlainString();

        amountText.setText(amountDisplay);

        // Fee rows get a fixed merchant label and reveal the fee note; otherwise imageUrl is shown
        // as the merchant only when it is non-null, not the literal "null" and not blank, else the
        // layout text stays.
        if (transaction.status.equals("TransactionFee")) {
            merchantText.setText("Transaction Fee");
            TextView transactionFeeText = (TextView) findViewById(R.id.transactionFeeText);
            transactionFeeText.setVisibility(View.VISIBLE);
        } else if (transaction.imageUrl != null
                && !transaction.imageUrl.equals("null") && !transaction.imageUrl.trim().isEmpty()) {
            merchantText.setText(transaction.imageUrl);
        }

        // Same null, empty and literal "null" guard as for imageUrl; fee rows without a summary
        // get a fixed message, and all others are cleared.
        if (transaction.summary != null && !transaction.summary.isEmpty() && !transaction.summary.equals("null")) {
            messageText.setText(transaction.summary);
        } else if (transaction.status.equals("TransactionFee")) {
            messageText.setText("Foreign Exchange Free");
        } else {
            messageText.setText("");
        }
        statusText.setText(transaction.category);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
