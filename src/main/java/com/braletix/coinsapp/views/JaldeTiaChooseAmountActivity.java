/*
 * Takes the operator, number and favorite extras, fills the header, and builds one tab per product
 * category through PromoPagerAdapter. Each JaldeTiaCategoryFragment sends the user's pick back
 * through the three listener methods. Each of those methods builds an Order carrying the outlet,
 * the number as a required "phone_number_load" field and the favorite flags, logs an analytics
 * event, and calls startPayment. startPayment adds any active top-up mission that the
 * initListeners observer stored, but only for "+63" numbers, and starts the pay screen through
 * SessionAwareNavigator. onCreate calls viewModel.fetchPhoneTopUpMission, so initListeners must
 * have set viewModel before then.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.viewpager.widget.ViewPager;
import androidx.legacy.app.FragmentPagerAdapter;

import asia.coins.mobile.R;

import com.google.android.material.tabs.TabLayout;

import app.mobile.core.account.AppSession;
import app.account.Order;
import app.model.outlet.Denomination;
import app.model.outlet.Outlet;
import app.model.outlet.OutletField;
import app.model.outlet.Transaction;
import app.amount.AmountFormatter;
import app.ui.base.MessageActivity;
import app.navigation.SessionAwareNavigator;
import app.jaldetia.view.JaldeTiaViewModel;
import app.jaldetia.view.OutletViewModelFactory;
import app.config.AppUtils;
import app.ui.handlers.JaldeTiaCategoryFragment;
import app.ui.handlers.FontSpan;
import com.segment.analytics.Properties;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Lets the user pick a load amount, product or package for one phone number. The order built from
 * that choice is forwarded to JaldeTiaPayActivity.
 */
public class JaldeTiaChooseAmountActivity extends MessageActivity implements JaldeTiaCategoryFragment.JaldeTiaCategoryListener {

    public Outlet outlet;
    public ViewPager slightlyRaisedViewPager;
    public TabLayout slidingTabs;
    public ImageView telcoIcon;
    public TextView mobileText;
    public TextView favoriteNameText;
    /**
     * Must be non-null with at least three characters, because onCreate and startPayment both take
     * substring(0, 3).
     */
    public String number;
    public String operator;
    public String favorite;
    public String favoriteId;
    /**
     * True when the favorite extra is non-empty. Every order built here is then marked archived.
     */
    public boolean hasFavorite;
    /**
     * The last active mission seen by the observer. It stays null until one arrives, and
     * startPayment then adds no promo extras.
     */
    public AmountFormatter promo;

    public JaldeTiaViewModel viewModel;
    public ViewPager promotionsPager;

    /**
     * Looks up or creates the JaldeTiaViewModel in this activity's store. The key is built from the
     * class's canonical name, so the same instance is found again while the store lives.
     */
    @Override
    public void initListeners() {
        OutletViewModelFactory factory = new OutletViewModelFactory(getApplication());
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModel storedViewModel = new ViewModelProvider(viewModelStore, factory).get(JaldeTiaViewModel.class);
        viewModel = (JaldeTiaViewModel) storedViewModel;
        // Only active missions are stored. A null or inactive emission leaves any earlier promo in
        // place, so a mission once seen is not cleared here.
        viewModel.getPhoneTopUpMission().observe(this, events -> {
            if (events != null && events.isActive()) {
                promo = events;
            }
        });
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_load_choose_amount);
        com.segment.analytics.Analytics.with(this).screen(null, "JaldeTiaChooseAmountActivity", null, null);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Buy Load");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(s);

        outlet = (Outlet)getIntent().getSerializableExtra("outlet");
        operator = getIntent().getStringExtra("operator");
        number = getIntent().getStringExtra("number");
        favorite = getIntent().getStringExtra("favorite");
        favoriteId = getIntent().getStringExtra("favorite_id");

        slightlyRaisedViewPager = (ViewPager)findViewById(R.id.viewpager);
        slidingTabs = (TabLayout)findViewById(R.id.sliding_tabs);
        mobileText = (TextView)findViewById(R.id.mobile);
        telcoIcon = (ImageView)findViewById(R.id.telcoIcon);
        favoriteNameText = (TextView)findViewById(R.id.favoriteName);
        promotionsPager = (ViewPager) findViewById(R.id.promotionsPager);
        // The promotions pager starts hidden. The settings below make a page keep up to three
        // neighbours on each side and space pages 12dp apart.
        promotionsPager.setVisibility(View.GONE);

        promotionsPager.setClipToPadding(false);
        promotionsPager.setOffscreenPageLimit(3);
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        promotionsPager.setPageMargin(pageMargin);

        // Known operator codes pick a fixed logo; otherwise the outlet providerRegion chooses it. With
        // neither, the layout's default image stays.
        if (operator != null && operator.equals("load-globe")) {
            telcoIcon.setImageResource(R.drawable.logo_telco_globe);
        } else if (operator != null && operator.equals("load-smart")) {
            telcoIcon.setImageResource(R.drawable.logo_telco_smart);
        } else if (operator != null && operator.equals("load-suncell")) {
            telcoIcon.setImageResource(R.drawable.logo_telco_sun);
        } else if (outlet != null && outlet.providerRegion != null) {
            telcoIcon.setImageResource(AppUtils.getLogoResource(outlet.providerRegion));
        }

        mobileText.setText(number);
        // An empty or null favorite hides the label with INVISIBLE, which keeps its space in the
        // layout, unlike GONE.
        if (TextUtils.isEmpty(favorite)) {
            favoriteNameText.setVisibility(View.INVISIBLE);
            hasFavorite = false;
        } else {
            favoriteNameText.setText(favorite);
            favoriteNameText.setVisibility(View.VISIBLE);
            hasFavorite = true;
        }

        // The legacy FragmentPagerAdapter works with android.app fragments, so the framework
        // getFragmentManager is passed rather than a support manager.
        PromoPagerAdapter slightlyRaisedPagerAdapter = new PromoPagerAdapter(getFragmentManager(),
                this);
        slightlyRaisedViewPager.setAdapter(slightlyRaisedPagerAdapter);
        slidingTabs.setupWithViewPager(slightlyRaisedViewPager);

        // Child 0 of the TabLayout is taken as the strip that holds the tab views. Each tab gets
        // 20dp padding on the top and sides, none at the bottom, and top-centred content, with
        // clipping off so content may draw past its bounds.
        for (int i = 0; i < slidingTabs.getTabCount(); i++) {
            LinearLayout tabStrip = (LinearLayout) slidingTabs.getChildAt(0);
            tabStrip.setPadding(0, 0, 0, 0);
            tabStrip.setClipChildren(false);
            tabStrip.setClipToPadding(false);
            LinearLayout tabView = (LinearLayout) tabStrip
                    .getChildAt(i);
            tabView.setClipChildren(false);
            tabView.setClipToPadding(false);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            tabView.setPadding(padding, padding, padding, 0);
            tabView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }

        // A number starting with "+63" fetches the top-up mission, while one starting with "09"
        // does not.
        String prefix = number.substring(0, 3);
        if (prefix.equals("+63")) {
            viewModel.fetchPhoneTopUpMission();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Closes the screen with a slide-out animation instead of the default transition.
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProductClick(Transaction transaction, View view) {
        Order sellOrder = new Order();
        // The number field is put into the outlet's own field map, so it is shared by every later
        // click. The same key replaces the previous entry, and a null map skips the step.
        OutletField field = OutletField.createRequired("phone_number_load", number);
        if (outlet.fields != null) {
            outlet.fields.put(field.name, field);
        }
        sellOrder.outlet = this.outlet;
        if (hasFavorite) {
            sellOrder.archived = true;
        }
        // productCode is set only when the product has a non-empty reference. Otherwise the Order
        // keeps its default.
        if (!TextUtils.isEmpty(transaction.reference)) {
            sellOrder.productCode = transaction.reference;
        }
        sellOrder.currency = transaction.currency;
        // Rounds half up to two places, so 12.345 becomes "12.35" and 50 becomes "50.00".
        sellOrder.currencyAmount = transaction.amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        if (!TextUtils.isEmpty(favoriteId)) {
            sellOrder.selectedFavoriteId = String.valueOf(favoriteId);
        }
        // Load products and promo products log under different event names, and only the load
        // event also records the description.
        if (transaction.isLoad()) {
            com.segment.analytics.Analytics analytics = com.segment.analytics.Analytics.with(this);
            Properties properties = new Properties();
            properties.put("Amount", transaction.amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
            properties.put("Currency", transaction.currency);
            properties.put("Name", transaction.productId);
            properties.put("Description", transaction.name);
            analytics.track("Load_User Chooses Number", properties, null);
        } else {
            com.segment.analytics.Analytics analytics = com.segment.analytics.Analytics.with(this);
            Properties properties = new Properties();
            properties.put("Amount", transaction.amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
            properties.put("Currency", transaction.currency);
            properties.put("Name", transaction.productId);
            analytics.track("Load_User Chooses Promo", properties, null);
        }
        startPayment(sellOrder, transaction, view);
    }

    @Override
    public void onPackageClick(Denomination denomination, View view) {
        // A denomination has no Transaction of its own, so a "Load" transaction with empty id and
        // name is built from its amount and currency. It is logged under the same event name as
        // product loads.
        Order sellOrder = new Order();
        OutletField field = OutletField.createRequired("phone_number_load", number);
        if (outlet.fields != null) {
            outlet.fields.put(field.name, field);
        }
        sellOrder.outlet = this.outlet;
        if (hasFavorite) {
            sellOrder.archived = true;
        }
        if (!TextUtils.isEmpty(favoriteId)) {
            sellOrder.selectedFavoriteId = String.valueOf(favoriteId);
        }
        Transaction transaction = new Transaction();
        transaction.productId = "";
        transaction.name = "";
        transaction.amount = denomination.amount;
        transaction.type = "Load";
        transaction.currency = denomination.getCurrency();
        sellOrder.currency = transaction.currency;
        sellOrder.currencyAmount = transaction.amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        com.segment.analytics.Analytics analytics = com.segment.analytics.Analytics.with(this);
        Properties properties = new Properties();
        properties.put("Amount", transaction.amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        properties.put("Currency", transaction.currency);
        analytics.track("Load_User Chooses Number", properties, null);
        startPayment(sellOrder, transaction, view);
    }

    @Override
    public void onCategoryClick(String data, View view) {
        // data is the entered amount text. It is stored unrounded, so "100" stays "100" where the
        // other two paths would give "100.00". The BigDecimal constructor below throws
        // NumberFormatException for non-numeric text.
        Order sellOrder = new Order();
        OutletField field = OutletField.createRequired("phone_number_load", number);
        if (outlet.fields != null) {
            outlet.fields.put(field.name, field);
        }
        sellOrder.outlet = this.outlet;
        // Entered amounts are always in PHP, whatever the outlet or operator.
        sellOrder.currency = "PHP";
        sellOrder.currencyAmount = data;
        if (hasFavorite) {
            sellOrder.archived = true;
        }
        if (!TextUtils.isEmpty(favoriteId)) {
            sellOrder.selectedFavoriteId = String.valueOf(favoriteId);
        }
        com.segment.analytics.Analytics.with(this).track("Load_User Enters Amount", null, null);
        Transaction transaction = new Transaction();
        transaction.productId = "";
        transaction.name = "";
        transaction.amount = new BigDecimal(data);
        transaction.type = "Load";
        transaction.currency = "PHP";
        startPayment(sellOrder, transaction, view);
    }

    /**
     * Adds the promo extras only when a stored mission has an amount and the number starts with
     * "+63". For any other number the pay screen gets no disclaimer, amount or percent flag.
     */
    public final void startPayment(Order sellOrder, Transaction transaction, View view) {
        SessionAwareNavigator navigator = new SessionAwareNavigator(this);
        String disclaimer = null;
        String amount = null;
        boolean isPercent = false;
        if (promo != null && promo.hasAmount() &&
                this.number.substring(0, 3).equals("+63")) {
            AmountFormatter promoMission = promo;
            disclaimer = promoMission.amountText;
            amount = promoMission.amount;
            isPercent = promoMission.isPercent;
        }
        // The clicked view becomes the shared element named "item" in the transition to the pay
        // screen. The navigator's own animation is turned off.
        navigator.extras = ActivityOptionsCompat.makeSceneTransitionAnimation(JaldeTiaChooseAmountActivity.this,
                    view, "item").toBundle();
        navigator.animate = false;
        final Activity activity = navigator.activity;
            final Intent intent = new Intent(activity, JaldeTiaPayActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("sellorder", sellOrder);
            intent.putExtra("product", transaction);
            intent.putExtra("operator", operator);
            intent.putExtra("number", number);
            intent.putExtra("favorite", favorite);
            if (disclaimer != null) {
                intent.putExtra("disclaimer", disclaimer);
            }
            if (amount != null) {
                intent.putExtra("amount", amount);
            }
            // is_percent is put only when true, so its absence means a fixed amount.
            if (isPercent) {
                intent.putExtra("is_percent", isPercent);
            }
            // The intent is started only if the session is logged in, as handled by
            // SessionAwareNavigator.
            navigator.startIfLoggedIn(intent);
    }

    /**
     * There is one page per entry of outlet.productCategories, titled by that entry; a null list gives
     * zero pages.
     */
    public class PromoPagerAdapter extends FragmentPagerAdapter {

        public PromoPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each page's fragment gets its category name and the outlet, and reports clicks back
            // to this activity through listener.
            JaldeTiaCategoryFragment fragment = JaldeTiaCategoryFragment.newInstance(outlet.productCategories.get(i), outlet);
            fragment.listener = JaldeTiaChooseAmountActivity.this;
            return fragment;
        }

        @Override
        public int getCount() {
            // A null category list gives zero pages, so getItem and getPageTitle, which index the
            // list directly, are not called.
            return outlet.productCategories != null ? outlet.productCategories.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the category string itself, the same value that getItem passes to the
            // fragment.
            return outlet.productCategories.get(position);
        }
    }
}
