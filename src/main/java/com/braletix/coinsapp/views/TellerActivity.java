/*
 * Hosts TellerFragment below an action bar with an up arrow and a light-font "Teller" title. After
 * a 300 ms delay it tells the fragment which view to show: 1 when the session is logged in, 2
 * otherwise. The commit is queued on the main thread, so by the time the delayed runnable runs,
 * the fragment is attached.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.segment.analytics.Analytics;

public class TellerActivity extends AppCompatActivity {

    private TellerFragment tellerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teller);
        Analytics.with(this).track("TellerActivity");

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so this screen's
        // theme has to provide one.
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString spannableString = new SpannableString("Teller");
        spannableString.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(spannableString);

        tellerFragment = new TellerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, tellerFragment).commit();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // The login state is read when the delayed runnable runs, not when onCreate
                // starts.
                if (AppSession.getInstance().isLoggedIn(TellerActivity.this)) {

                    tellerFragment.showView(1);
                } else {

                    tellerFragment.showView(2);
                }
            }
        }, 300);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success = false;

        switch (item.getItemId()) {

            // The up arrow only closes this screen; it does not navigate to a parent activity.
            case android.R.id.home:

                finish();
                success = true;
                break;
            default:

                success = super.onOptionsItemSelected(item);
        }

        return success;
    }
}
