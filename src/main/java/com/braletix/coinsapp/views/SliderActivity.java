/*
 * Shows three onboarding pages in a ViewPager with a dot indicator. onCreate builds the three
 * OnboardingFragment instances, each with text, title and image arguments, then attaches
 * SliderPagerAdapter, which hands back those same instances by position. When the "unlocked" extra
 * is true, the app's terms-of-service acceptance is cleared first.
 */
package com.braletix.coinsapp.views;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import asia.coins.mobile.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ui.BaseActivity;

import app.ui.handlers.OnboardingFragment;

import me.relex.circleindicator.CircleIndicator;

public class SliderActivity extends BaseActivity {

    public OnboardingFragment tellerFragment, accessFragment, safetyFragment;
    public ViewPager pager;
    public SliderPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);

        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(SliderActivity.this);
        tracker.screen(null, "SliderActivity", null, null);

        // Only an explicit true "unlocked" extra resets the accepted flag; when the extra is
        // absent, the flag is left alone.
        if (this.getIntent().getBooleanExtra("unlocked", false)) {
            getAppInstance().setTosAccepted(false);
        }

        // Create fragments
        tellerFragment = new OnboardingFragment();
        Bundle tellerBundle = new Bundle();
        tellerBundle.putString("text",
                "Find tellers nearby to conveniently add funds into your walletapp.example account.");
        // The title string carries inline font markup for the highlighted word.
        tellerBundle.putString("title", "Introducing <font color='#FF9900'><b>teller</b></font>");
        tellerBundle.putInt("imageResource", R.drawable.big_icon_mobile_map);
        tellerFragment.setArguments(tellerBundle);

        accessFragment = new OnboardingFragment();
        Bundle accessBundle = new Bundle();
        accessBundle.putString("text",
                "Deposit as much or as little cash as you need, then use it to send money, buy load, and pay bills.");
        accessBundle.putString("title", "Easy access to services");
        accessBundle.putInt("imageResource", R.drawable.big_icon_teller);
        accessFragment.setArguments(accessBundle);

        safetyFragment = new OnboardingFragment();
        Bundle safetyBundle = new Bundle();
        safetyBundle.putString("text",
                "Tellers are pre-screened to ensure that your transactions are safe.");
        safetyBundle.putString("title", "Safe and secure");
        safetyBundle.putInt("imageResource", R.drawable.big_icon_rating);
        // Only the third page receives a "mode" argument, set to 1.
        safetyBundle.putInt("mode", 1);
        safetyFragment.setArguments(safetyBundle);

        // Bind indicator and pager
        CircleIndicator indicator = findViewById(R.id.indicator_default);

        pager = findViewById(R.id.onboardPager);
        pagerAdapter = new SliderPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The adapter is set before binding, so the indicator can read the page count from the
        // pager.
        indicator.setViewPager(pager);

    }

    /**
     * getItem returns the fragments built in onCreate instead of creating new ones for each
     * request.
     */
    public class SliderPagerAdapter extends FragmentStatePagerAdapter {
        public SliderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem; any other position falls through to null.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            switch( position )
            {
                case 0:
                    return tellerFragment;
                case 1:
                    return accessFragment;
                case 2:
                    return safetyFragment;
            }
            return null;
        }

    }
}
