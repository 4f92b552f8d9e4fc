/*
 * Static help screen: a scroll view holding one padded text view with numbered steps for linking
 * the virtual card in PayPal, built in code without a layout file and shown under a styled title.
 */
package com.braletix.coinsapp.views;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.BaseActivity;

/**
 * How to add the USD Virtual Card to a PayPal account, step by step. Opened from the virtual
 * card screen.
 */
public class PaypalInstructionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyledTitle("Use with PayPal", false);
        ScrollView scroll = new ScrollView(this);
        TextView text = new TextView(this);
        // Converts 16 dp to pixels and truncates the result, so a density of 2.75 gives 44.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText("1. Log in to your PayPal account.\n\n"
                + "2. Go to Wallet and choose \"Link a card\".\n\n"
                + "3. Enter the card number, expiry date and security code shown under Card Details in the Virtual Card screen.\n\n"
                + "4. Use the name on the card and the billing address of your verified profile.\n\n"
                + "5. Load your Virtual Card before you pay, so PayPal can charge it.");
        scroll.addView(text);
        setContentView(scroll);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen with a slide to the right; other items go to
        // BaseActivity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
