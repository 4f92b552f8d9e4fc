/*
 * Shows a fee-information screen. onCreate fills one text view by putting the "FEE" string extra
 * from the launching intent into a string resource, and the home action closes the screen with a
 * sliding exit.
 */
package com.braletix.coinsapp.views;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.ui.BaseActivity;

public class RippleFeesActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ripple_fees);

        showTitle("Ripple Fees");

        TextView xrpFees2 = (TextView) findViewById(R.id.xrpFees2);
        if(getIntent() != null) {
            String fee = getIntent().getStringExtra("FEE");
            xrpFees2.setText(String.format(getString(R.string.xrp_fees2), fee));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The screen finishes before the transition is overridden, so the exit uses the
            // left-to-right slide instead of the default animation.
            this.finish();
            this.overridePendingTransition(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
