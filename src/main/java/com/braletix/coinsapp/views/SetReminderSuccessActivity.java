/*
 * Confirms a reminder set on a favorite transaction that arrives as the "favoriteSellOrder" extra.
 * The timing text comes from the transaction's reference and count: "monthly" turns count into an
 * ordinal day of the month, and "weekly" turns it into a weekday name through AppUtils.
 */
package com.braletix.coinsapp.views;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import app.model.favorite.Transaction;

import app.ui.BaseActivity;

import app.ui.handlers.FontSpan;

import app.config.AppUtils;

public class SetReminderSuccessActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_reminder_success);

        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(SetReminderSuccessActivity.this);
        tracker.screen(null, "SetReminderSuccessActivity", null, null);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString("Set reminder timing");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(s);

        // The extra must be present; any reference other than "monthly" or "weekly" leaves
        // timingText empty.
        Transaction fav = (Transaction)getIntent().getSerializableExtra("favoriteSellOrder");

        TextView subHeaderText = findViewById(R.id.subHeaderText);
        TextView okText = findViewById(R.id.okText);

        String timingText = "";
        if (fav.reference.equals("monthly")){
            int day = fav.count;
            // Indexed by the last digit of the day: 1 gives "st", 2 gives "nd", 3 gives "rd", and
            // every other digit gives "th".
            String[] suffixes = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
            String ordinal;
            // 11th, 12th and 13th do not follow the last-digit suffix rule
            switch (day % 100) {
                case 11:
                case 12:
                case 13:
                    ordinal = day + "th";
                    break;
                default:
                    // For example, 21 is not 11 to 13 after % 100, and 21 % 10 is 1, so it becomes
                    // "21st"; 12 hits the case above and becomes "12th".
                    ordinal = day + suffixes[day % 10];
                    break;
            }
            timingText = "on the " + ordinal + " of each month";
        }
        else if (fav.reference.equals("weekly")){
            timingText = "every " + AppUtils.getWeekdayName(fav.count);
        }

        // The format string takes the counterparty name first, then the timing phrase.
        subHeaderText.setText(String.format(getString(R.string.fav_reminder_success_sub), fav.counterparty.name, timingText));

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Up navigation closes the screen with a slide-right animation.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
