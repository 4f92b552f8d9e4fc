package com.braletix.coinsapp.views;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;

import asia.coins.mobile.R;

import com.braletix.asia.coinslibrary.ApiSession;
import com.segment.analytics.Analytics;

/**
 * Hosts TellerFragment and chooses its view from the login state.
 */
public class TellerActivity extends AppCompatActivity {

    private TellerFragment tellerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teller);
        Analytics.a(this).a("TellerActivity");

        ActionBar actionBar = getSupportActionBar();
        actionBar.a(true);
        SpannableString spannableString = new SpannableString("Teller");
        // The title is drawn in Roboto Light across its whole length.
        spannableString.setSpan(new CustomTypefaceSpan(this, "Roboto-Light.ttf"), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.a(spannableString);

        tellerFragment = new TellerFragment();
        getSupportFragmentManager().a().b(R.id.fragmentContainer, tellerFragment).b();

        // The view is chosen 300 ms later on the main thread, after onCreate has returned. A
        // logged-in session gets view 1; otherwise view 2.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (ApiSession.getInstance().isLoggedIn(TellerActivity.this)) {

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

            // The action bar's up arrow just closes this screen, returning to whatever launched
            // it.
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
