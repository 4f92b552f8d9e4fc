/*
 * Shows the shop screen by hosting a ShopFragment in the fragment container, under a "Shop" title
 * in a light Roboto font and with an up arrow that finishes the activity.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;

import asia.coins.mobile.R;

import com.segment.analytics.Analytics;

public class ShopActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop);

        Analytics.with(this).track("ShopActivity");

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Shop");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ab.setTitle(s);

        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a second copy.
        if (savedInstanceState == null) {
            ShopFragment f = new ShopFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, f).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The up arrow simply closes this screen instead of building a parent back stack.
            case android.R.id.home: {
                finish();
                return true;
            }
            default: return super.onOptionsItemSelected(item);
        }
    }

}
