/*
 * Shows a static page about Ethereum fees with the "Ethereum Fees" title. The note comes from HTML
 * string eth_fees5. Every range that the markup colours is recoloured with transaction_item_red
 * and made bold. Going back up closes the screen with a slide-out animation.
 */
package com.braletix.coinsapp.views;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import app.ui.BaseActivity;

public class EthereumFeesActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ethereum_fees);
        showTitle("Ethereum Fees");
        com.segment.analytics.Analytics.with(this).screen(null, "EthereumFeesActivity", null, null);

        TextView noteText = (TextView) findViewById(R.id.noteText);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.transaction_item_red));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        String noteString = getString(R.string.eth_fees5);
        SpannableString linkedText = new SpannableString(Html.fromHtml(noteString));

        // A fresh span object is created for each coloured range. A span object can mark only one
        // range in a Spannable, so this gives each range its own styling.
        for (ForegroundColorSpan span : linkedText.getSpans(0, linkedText.length(), ForegroundColorSpan.class)) {
            int spanStart = linkedText.getSpanStart(span);
            int spanEnd = linkedText.getSpanEnd(span);
            linkedText.setSpan(new ForegroundColorSpan(colorSpan.getForegroundColor()), spanStart, spanEnd, 0);
            linkedText.setSpan(new StyleSpan(boldSpan.getStyle()), spanStart, spanEnd, 0);
        }

        noteText.setText(linkedText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Runs after finish so the closing uses slide-in-left and slide-out-right instead
                // of the default transition.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
