/*
 * Runs a four-page onboarding pager of three information slides followed by a sign-up page, with a
 * dot indicator and a skip link. onCreate builds every page fragment up front with its arguments
 * and passes any referral code from the intent to the sign-up fragment. The inner adapter hands
 * out these same instances by position. A page listener hides the skip link and dots on the
 * sign-up page and recolors the regulator text. Activity results go first to the Facebook callback
 * manager; otherwise a successful result for request code 1 or 2 closes onboarding.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import asia.coins.mobile.R;

import app.auth2.RegisterFragment;
import app.ui.handlers.OnboardingFragment;

import androidx.fragment.app.FragmentStatePagerAdapter;

import me.relex.circleindicator.CircleIndicator;
import wallet.util.WalletUtils;

public class OnboardingActivity extends AppCompatActivity {

    public RegisterFragment signUpFragment;
    public OnboardingFragment thirdSlide;
    public OnboardingFragment secondSlide;
    public TextView skipText;
    public OnboardingFragment firstSlide;
    public OnboardingPagerAdapter pagerAdapter;
    public CircleIndicator indicator;
    public com.facebook.CallbackManager callbackManager;
    public String referralCode;
    public ViewPager pager;
    public TextView regulatedByText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        com.segment.analytics.Analytics.with(this).screen(null, "OnboardingActivity", null, null);

        referralCode = getIntent().getStringExtra("referralCode");

        // Each slide receives a title, text, an image resource and the same mode value through its
        // arguments bundle. How these are shown is up to OnboardingFragment.
        firstSlide = new OnboardingFragment();
        Bundle firstSlideBundle = new Bundle();
        firstSlideBundle.putString("title", "Your Phone is Your Wallet");
        firstSlideBundle.putString("text", "Sign up and have access to services for your everyday financial needs - buy load, pay bills, send money and more with just a few taps on your phone!");
        firstSlideBundle.putInt("mode", 2);
        firstSlideBundle.putInt("imageResource", R.drawable.slide1);
        firstSlide.setArguments(firstSlideBundle);

        secondSlide = new OnboardingFragment();
        Bundle secondSlideBundle = new Bundle();
        secondSlideBundle.putString("title", "Send and Receive Money in the Philippines");
        secondSlideBundle.putString("text", "Easily send money to any bank account, e-wallet and remittance center without leaving your home.");
        secondSlideBundle.putInt("imageResource", R.drawable.slide2);
        secondSlideBundle.putInt("mode", 2);
        secondSlide.setArguments(secondSlideBundle);

        thirdSlide = new OnboardingFragment();
        Bundle thirdSlideBundle = new Bundle();
        thirdSlideBundle.putString("title", "Buy and Sell Crypto in Real-Time");
        thirdSlideBundle.putString("text", "Instantly buy & sell Bitcoin, Ethereum, XRP and Bitcoin Cash! No credit card or bank account needed.");
        thirdSlideBundle.putInt("imageResource", R.drawable.slide3);
        thirdSlideBundle.putInt("mode", 2);
        thirdSlide.setArguments(thirdSlideBundle);

        // Kept as a field so onActivityResult can cast it back to the implementation type and
        // forward results to it.
        callbackManager = new com.facebook.internal.CallbackManagerImpl();

        signUpFragment = new RegisterFragment();
        // Without a referral code the sign-up fragment gets no arguments bundle at all.
        if(referralCode != null) {
            Bundle signUpBundle = new Bundle();
            signUpBundle.putString("referralCode", referralCode);
            signUpFragment.setArguments(signUpBundle);
        }

        indicator = (CircleIndicator)findViewById(R.id.indicator_default);
        regulatedByText = (TextView)findViewById(R.id.regulatedByBSP);

        pager = (ViewPager) findViewById(R.id.onboardPager);
        pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // Attached after setAdapter, so the pager already has its four pages when the indicator is
        // bound.
        indicator.setViewPager(pager);

        // Hides the fourth dot so only the three slides have dots, acting only when there are
        // exactly four children and the fourth exists.
        int indicatorCounts = indicator.getChildCount();
        if(indicatorCounts == 4 && indicator.getChildAt(3) != null) {
            indicator.getChildAt(3).setVisibility(View.GONE);
        }

        skipText = (TextView)findViewById(R.id.skipText);
        // Logs the current page index as a string, then smooth-scrolls to page 3, the sign-up
        // fragment.
        skipText.setOnClickListener(view -> {
            if (pager != null) {
                WalletUtils.logEvent(this, "Onboarding Slider_User Clicks Get Started",
                        new Pair[]{new Pair<>("screen", String.valueOf(pager.getCurrentItem()))});
            }
            pager.setCurrentItem(3, true);
        });

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 3 is the sign-up page, where the skip link and dots are hidden and the
                // regulator text turns neutral gray. Any slide restores both and the blue-gray
                // color.
                if(i == 3) {
                    skipText.setVisibility(View.GONE);
                    indicator.setVisibility(View.GONE);
                    int normalGrayColor = ContextCompat.getColor(OnboardingActivity.this, R.color.neutral_50);
                    regulatedByText.setTextColor(normalGrayColor);
                } else {
                    skipText.setVisibility(View.VISIBLE);
                    indicator.setVisibility(View.VISIBLE);
                    int blueGrayColor = ContextCompat.getColor(OnboardingActivity.this, R.color.coins_blue_10);
                    regulatedByText.setTextColor(blueGrayColor);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Opens on the first slide.
        pager.setCurrentItem(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the Facebook manager consumes the result, nothing else happens. Otherwise only
        // RESULT_OK with request code 1 or 2 finishes onboarding, and any other combination leaves
        // it open.
        if(((com.facebook.internal.CallbackManagerImpl) callbackManager).onActivityResult(requestCode, resultCode, data)) {
            return;
        } else {
            if(resultCode == Activity.RESULT_OK) {
                if(requestCode == 1 || requestCode == 2) {
                    finish();
                }
            }
        }
    }

    /**
     * Returns the activity's prebuilt fragments by position, so whenever the pager asks for a
     * position again it gets the same instance. getCount fixes the page count at 4, matching the
     * four cases in getItem.
     */
    public class OnboardingPagerAdapter extends FragmentStatePagerAdapter {

        public OnboardingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return firstSlide;
                case 1:
                    return secondSlide;
                case 2:
                    return thirdSlide;
                case 3:
                    return signUpFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
