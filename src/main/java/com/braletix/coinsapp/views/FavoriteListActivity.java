/*
 * Shows favorites in two tabs, "mobile-load" (titled Load) and "bills", each a
 * FavoriteListFragment built by the inner pager adapter. The activity holds the edit-mode flag and
 * a page type for each tab, and the options menu shows the edit action only when neither hides it.
 * Fragments report taps through the listener methods. A load favorite fetches outlet details
 * through OutletDetailsUseCase and hands the result to FavoriteOutletCallback. A bill favorite
 * opens CashOutAmountActivity for request 1. When it returns OK, this screen also returns OK and
 * closes, and an OK result for request 2 reloads every tab.
 */
package com.braletix.coinsapp.views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.legacy.app.FragmentPagerAdapter;

import asia.coins.mobile.R;

import com.google.android.material.tabs.TabLayout;

import app.mobile.core.account.AppSession;
import app.model.favorite.Transaction;
import app.model.outlet.Outlet;
import app.mapper.OutletMapper;
import app.pelbetec.mapper.ProductDtoMapper;
import app.cashout.outlets.OutletGroup;
import app.outlet.api.OutletApi;
import app.outlet.details.OutletDetailsUseCase;
import app.ui.base.MessageActivity;
import app.ui.handlers.FavoriteListFragment;
import app.ui.handlers.FavoriteOutletCallback;
import app.ui.handlers.FontSpan;

import java.math.BigDecimal;
import com.devspark.appmsg.AppMsg;

public class FavoriteListActivity extends MessageActivity implements FavoriteListFragment.FavoriteItemListener {

    /**
     * One entry per tab, indexed by ViewPager position. A value of 0 hides the edit action for
     * that tab, and fragments change it through setPageType.
     */
    public int[] pageTypes;
    /**
     * Mirrored into every live fragment through setEditMode. The edit action turns it on, and the
     * up arrow or back turns it off.
     */
    public boolean editMode;
    /**
     * Comes from the intent, defaulting to 0, and is passed to each fragment and to
     * CashOutAmountActivity.
     */
    public int mode;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public FavoritePagerAdapter pagerAdapter;
    public ProgressDialog progressDialog;
    public OutletDetailsUseCase listRequest;

    @Override
    public void initListeners() {
        OutletApi api = getAppInstance().getAppComponent().getNotificationService();
        // The OutletApi comes from the app component, and the use case maps its responses with an
        // OutletMapper built on a ProductDtoMapper.
        listRequest = new OutletDetailsUseCase(api,new OutletMapper(new ProductDtoMapper()));
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        
        setContentView(R.layout.activity_favorite_list);
        
        com.segment.analytics.Analytics.with(this).screen(null,"FavoriteListActivity",null,null);

        mode = getIntent().getIntExtra("mode", 0);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0.0f);
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString title = new SpannableString("Favorites");
        title.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(title);

        editMode = false;

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new FavoritePagerAdapter(getFragmentManager(), this);

        // Both tabs start as type 0, so the edit action stays hidden until a fragment raises its
        // tab's type.
        pageTypes = new int[2];
        pageTypes[0] = 0;
        pageTypes[1] = 1;

        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        if (getIntent() != null) {
            // Opens on the tab given in the intent, tab 0 if none is given.
            int selectedIndex = getIntent().getIntExtra("initial_favorite_display_index", 0);
            viewPager.setCurrentItem(selectedIndex);
            String newFavorite = getIntent().getStringExtra("added_favorite");
            // TextUtils.isEmpty treats both a missing extra and an empty name as nothing to
            // announce. Otherwise a short floating message appears at the bottom on a bluish
            // background.
            if (!TextUtils.isEmpty(newFavorite)) {
                final String displayedFavorite = newFavorite + " was added to Favorites!";
                final String message = displayedFavorite;
                View alertLayout;
                int duration;
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                alertLayout = inflater.inflate(R.layout.app_msg, null);
                duration = AppMsg.LENGTH_SHORT;

                AppMsg alert = new AppMsg(this);
                alertLayout.setBackgroundResource(R.color.bluish);

                TextView messageText = (TextView) alertLayout.findViewById(android.R.id.message);
                messageText.setText(message);

                alert.setView(alertLayout);
                alert.setDuration(duration);
                alert.setFloating(true);
                alert.setLayoutGravity(Gravity.BOTTOM);
                alert.show();
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilding the menu makes onCreateOptionsMenu check the new tab's page type. The
                // tap is then tracked under a separate event for each tab.
                invalidateOptionsMenu();
                if (position == 0)
                    com.segment.analytics.Analytics.with(FavoriteListActivity.this).track("Load Favorites_User Clicks Favorite",null,null);
                else if (position == 1)
                    com.segment.analytics.Analytics.with(FavoriteListActivity.this).track("Bill Favorites_User Clicks Favorite",null,null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite_list, menu);
        MenuItem editItem = menu.findItem(R.id.action_edit);
        // A page type of 0 hides the edit action
        if (editMode || pageTypes[viewPager.getCurrentItem()] == 0) {
            editItem.setVisible(false);
        } else {
            editItem.setVisible(true);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy, and the outlet request is disposed
        // afterwards if initListeners created it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        if (listRequest != null) {
            listRequest.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                if (editMode) {
                    editMode = false;
                    // Every tab leaves edit mode together, so all fragments match the activity's
                    // flag, and the menu is then rebuilt to show edit again.
                    for (int i = 0; i < pagerAdapter.pageKeys.length; i++) {
                        ((FavoriteListFragment) pagerAdapter.getFragment(i)).setEditMode(editMode);
                    }
                    invalidateOptionsMenu();
                } else {
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
                return true;
            case R.id.action_edit:
                // Edit mode is shared by all tabs. Only the analytics event depends on the current
                // tab, and every fragment switches into edit mode.
                editMode = true;
                if(viewPager.getCurrentItem()==0)
                    com.segment.analytics.Analytics.with(this).track("Load Favorites_ User Clicks Edit",null,null);
                else if(viewPager.getCurrentItem()==1)
                    com.segment.analytics.Analytics.with(this).track("Bill Favorites_ User Clicks Edit",null,null);
                for (int i = 0; i < pagerAdapter.pageKeys.length; i++) {
                    ((FavoriteListFragment) pagerAdapter.getFragment(i)).setEditMode(editMode);
                }
                invalidateOptionsMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back works like the up arrow: the first press leaves edit mode and a later press closes
        // the screen.
        if (editMode) {
            editMode = false;
            for (int i = 0; i < pagerAdapter.pageKeys.length; i++) {
                ((FavoriteListFragment) pagerAdapter.getFragment(i)).setEditMode(editMode);
            }
            invalidateOptionsMenu();
        } else {
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * Fragments call this with their tab index, 0 or 1. A nonzero type on the current tab shows
     * the edit action once the menu is rebuilt.
     */
    public void setPageType(int index, int pageType) {
        pageTypes[index] = pageType;
        invalidateOptionsMenu();
    }

    @Override
    public void onLoadSelected(Transaction favoriteSellOrderResponse) {
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(FavoriteListActivity.this, null, "Getting your load promos ready");

        // The outlet to fetch is the favorite's counterparty. The favorite also goes to the
        // callback, so the fetched outlet can be matched with it.
        listRequest.outletId = favoriteSellOrderResponse.counterparty.id;

        listRequest.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new FavoriteOutletCallback(this, favoriteSellOrderResponse));
    }

    @Override
    public void onBillSelected(Transaction favoriteSellOrderResponse) {
        Outlet outletGroup = favoriteSellOrderResponse.counterparty;

        OutletGroup group = new OutletGroup(outletGroup);
        String amount = null;
        // compareTo is used instead of equals so that any scale of zero, such as 0.00, counts as
        // no amount. For example, 150.50 becomes "150.5" and 100.00 becomes "100" through
        // stripTrailingZeros and toPlainString.
        if(BigDecimal.ZERO.compareTo(favoriteSellOrderResponse.amount) != 0){
            amount = favoriteSellOrderResponse.amount.stripTrailingZeros().toPlainString();
        }
        String sellOrderId =  favoriteSellOrderResponse.id;

        Intent intent = new Intent(this, CashOutAmountActivity.class);

        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("mode", mode);
        intent.putExtra("outlet_group", group);
        intent.putExtra("isFavorite", true);
        intent.putExtra("isNationalQr",false);

        if (amount != null) {
            intent.putExtra("amountString", amount);
        }
        if (sellOrderId != null) {
            intent.putExtra("favoriteSellOrderId", sellOrderId);
        }
        // Request code 1 is matched in onActivityResult, which closes this screen when the
        // cash-out returns OK.
        startActivityForResult(intent,1);
    }

    /**
     * Opens the load flow for a favorite using a fetched outlet. It passes the outlet's id as the
     * operator, the counterparty's "phone_number_load" field as the number, and the favorite's
     * status and id.
     */
    public void openJaldeTia(Outlet outletResponse, Transaction favoriteSellOrderResponse) {
        Intent i = new Intent(this, JaldeTiaChooseAmountActivity.class);
        i.putExtra("pin", AppSession.getInstance().pin);
        i.putExtra("operator", outletResponse.id);
        i.putExtra("outlet", outletResponse);

        i.putExtra("number", favoriteSellOrderResponse.counterparty.getFieldValue("phone_number_load"));
        i.putExtra("favorite", favoriteSellOrderResponse.status);
        i.putExtra("favorite_id", favoriteSellOrderResponse.id);

        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results act. Request 1 passes OK to this screen's caller and closes, while
        // request 2 reloads the favorites in every tab.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                setResult(RESULT_OK, null);
                finish();
            }else if(requestCode == 2){
                for (int i = 0; i < pagerAdapter.pageKeys.length; i++) {
                    FavoriteListFragment listFragment = (FavoriteListFragment) pagerAdapter.getFragment(i);
                    listFragment.loadFavorites();
                }
            }
        }
    }

    /**
     * The order of pageKeys sets the tab order, which matches the indexes of pageTypes. The
     * SparseArray tracks the fragment currently live at each position so the activity can reach
     * it.
     */
    public class FavoritePagerAdapter extends FragmentPagerAdapter {

        public String[] pageKeys;
        public SparseArray<Fragment> fragments;

        public FavoritePagerAdapter(FragmentManager fm, Context Context) {
            super(fm);
            pageKeys = new String[2];
            pageKeys[0] = "mobile-load";
            pageKeys[1] = "bills";
            
            fragments = new SparseArray<Fragment>();
        }

        public Fragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem can return a fragment the FragmentManager already holds
            // instead of calling getItem, so recording it here also covers restored fragments.
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, createdFragment);
            return createdFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed first, so getFragment returns null for a page that has been
            // torn down.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return pageKeys.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is built from its page key and the activity's mode.
            return FavoriteListFragment.newInstance(pageKeys[position], mode);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String page = pageKeys[position];

            // Only "mobile-load" gets a display title; any other key, such as "bills", is shown as
            // it is.
            if (page.equals("mobile-load"))
                return "Load";

            return page;
        }

    }
}
