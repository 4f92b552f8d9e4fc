/*
 * Hosts the Pay Bills screen. It builds a PayBillsListingViewUiImpl as its content and binds a
 * BillsViewModel. It maps the view model's status events and four data streams (promos, favorite
 * billers, featured outlets, outlet categories) onto that view. onCreate starts all four loads
 * after the base onCreate, and the observers then push loading flags and lists into the view. Taps
 * forwarded by the view come back through the BillsView.Listener methods, which log an event and
 * either open OutletSelectActivity or show a selfie prompt wrapping a PayBillsOutletAction.
 */
package com.braletix.coinsapp.services.outlets.view.listing.paybills;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import app.bills.ui.BillsViewModelFactory;
import app.bills.ui.home.BillsView;
import app.bills.ui.home.BillsViewModel;
import app.outlets.payBills.listing.PayBillsOutletAction;
import app.cashout.outlets.OutletGroup;
import app.ui.base.MessageActivity;
import app.ui.card.CardFactory;
import app.verification.dialogs.SelfiePromptDialog;
import app.mobile.core.account.AppSession;
import app.model.favorite.Transaction;
import app.model.options.OptionSet;
import app.model.outlet.Outlet;
import com.braletix.coinsapp.services.outlets.view.select.OutletSelectActivity;

import wallet.util.WalletUtils;

import java.util.List;

public class PayBillsActivity extends MessageActivity implements
        BillsView.Listener {

    public BillsViewModel viewModel;
    public BillsView billsView;

    @Override
    public void initListeners() {
        BillsViewModelFactory factory = new BillsViewModelFactory(getApplication());
        // Obtained through the activity's ViewModelStore, so the same BillsViewModel instance is
        // returned for this activity across configuration changes.
        viewModel = new ViewModelProvider(getViewModelStore(), factory).get(BillsViewModel.class);

        // Each failure status raises one flag in the view: promos use setPromosLoading, favorite
        // billers use setFavoriteBillersLoading, featured outlets use setRefreshing and categories
        // use setFailed. onPageSelected lowers the same flag before a retry. For example,
        // GET_FEATURED_OUTLETS_FAILED clears featuredOutlets and sets showFeaturedAll to true. A
        // retry on section 3 then sets it back to false and calls loadFeaturedOutlets.
        viewModel.getState().observe(this, event -> {
            if (event.status == BillsViewModel.BillsEvent.GET_PROMOS_LOADING) {

                billsView.setLoading(true);

            } else if (event.status == BillsViewModel.BillsEvent.GET_PROMOS_SUCCESS) {

                billsView.setLoading(false);

            } else if (event.status == BillsViewModel.BillsEvent.GET_PROMOS_FAILED) {

                billsView.setLoading(false);
                billsView.setPromosLoading(true);

            } else if (event.status == BillsViewModel.BillsEvent.GET_FAVORITE_BILLERS_LOADING) {

                // In the listing view setFeaturedOutletsLoading empties the adapter's favorites
                // list, so the favorite-billers section is cleared here while those billers load
                // and again on success.
                billsView.setFeaturedOutletsLoading(true);

            } else if (event.status == BillsViewModel.BillsEvent.GET_FAVORITE_BILLERS_SUCCESS) {

                billsView.setFeaturedOutletsLoading(false);

            } else if (event.status == BillsViewModel.BillsEvent.GET_FAVORITE_BILLERS_FAILED) {

                billsView.setFeaturedOutletsLoading(false);
                billsView.setFavoriteBillersLoading(true);

            }  else if (event.status == BillsViewModel.BillsEvent.GET_FEATURED_OUTLETS_LOADING) {

                // Both LOADING and SUCCESS empty the featured outlets list; the list itself is
                // supplied by the getFeaturedOutletsData observer below.
                billsView.setEmptyState(true);

            } else if (event.status == BillsViewModel.BillsEvent.GET_FEATURED_OUTLETS_SUCCESS) {

                billsView.setEmptyState(false);

            } else if (event.status == BillsViewModel.BillsEvent.GET_FEATURED_OUTLETS_FAILED) {

                billsView.setEmptyState(false);
                billsView.setRefreshing(true);

            } else if (event.status == BillsViewModel.BillsEvent.GET_OUTLET_CATEGORIES_LOADING) {

                // While categories load, the view fills an empty category list with six blank
                // placeholder groups; showOutletCategories later replaces them.
                billsView.setOutletCategoriesLoading(true);

            } else if (event.status == BillsViewModel.BillsEvent.GET_OUTLET_CATEGORIES_SUCCESS) {

                billsView.setOutletCategoriesLoading(false);

            } else if (event.status == BillsViewModel.BillsEvent.GET_OUTLET_CATEGORIES_FAILED) {

                billsView.setOutletCategoriesLoading(false);
                billsView.setFailed(true);
            }
        });


        // The data observers only hand lists to the view; loading and failure are handled by the
        // status observer above.
        viewModel.getPromosData().observe(this, (List<OptionSet> optionSets) -> {
            billsView.showPromos(optionSets);
        });

        viewModel.getFavoriteBillersData().observe(this, (List<Transaction> transactions) -> {
            billsView.showFavoriteBillers(transactions);
        });

        viewModel.getFeaturedOutletsData().observe(this, (List<Outlet> outlets) -> {
            billsView.showFeaturedOutlets(outlets);
        });

        viewModel.getOutletCategoriesData().observe(this, (List<OutletGroup> groups) -> {
            billsView.showOutletCategories(groups);
        });

    }

    @Override
    public void initViews() {
        CardFactory f = getPresenter().getCardFactory();
        billsView = new PayBillsListingViewUiImpl(f.owner, f.inflater, null, getSupportFragmentManager());
        setContentView(billsView.getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("Pay Bills");

        // viewModel is assigned only in initListeners, so that method must have run by this point.
        // The four loads below are independent, and each one reports back through its own
        // observers.
        viewModel.startLoadTimer();

        viewModel.loadPromos();
        viewModel.loadFavoriteBillers();
        viewModel.loadFeaturedOutlets();
        viewModel.loadOutletCategories();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pay_bills, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens the unfiltered biller list under the same title that onRetryClicked uses.
        switch (item.getItemId()) {
            case R.id.action_search:
                OutletSelectActivity.startWithTitle(this, "All billers");
                return true;

            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRetryClicked() {
        // Logs a show-all event and opens the unfiltered biller list; no view model load is
        // started here.
        WalletUtils.logEvent(this, "User Views Pay Bills",
                new Pair<>("action", "User Shows All Billers"));
        OutletSelectActivity.startWithTitle(this, "All billers");
    }

    /**
     * True only when categoryId is non-null and holds exactly the characters
     * "bills_payment_exchange"; a null categoryId gives false rather than throwing.
     */
    public final boolean isBillsPaymentExchange(Outlet o){
        return o.categoryId != null && o.categoryId.contentEquals("bills_payment_exchange");
    }

    /**
     * Static form of isBillsPaymentExchange for callers that hold an activity reference.
     */
    public static boolean checkBillsPaymentExchange(PayBillsActivity activity, Outlet outlet) {
        return activity.isBillsPaymentExchange(outlet);
    }

    @Override
    public void onPageSelected(int position) {
        // Positions arrive from the listing view's section retry callback: 1 promos, 2 favorite
        // billers, 3 featured outlets, 4 categories. Any other position does nothing. Each case
        // lowers the failure flag set by the status observer before reloading that one stream.
        switch (position) {
            case 1:
                billsView.setPromosLoading(false);
                viewModel.loadPromos();
                break;
            case 2:
                billsView.setFavoriteBillersLoading(false);
                viewModel.loadFavoriteBillers();
                break;
            case 3:
                billsView.setRefreshing(false);
                viewModel.loadFeaturedOutlets();
                break;
            case 4:
                billsView.setFailed(false);
                viewModel.loadOutletCategories();
                break;
        }
    }

    @Override
    public void onEventMessage(Outlet outlet, String message) {
        WalletUtils.logEvent(this, "User Views Pay Bills",
                new Pair<>("action", "User Clicks Biller_Favorites"),
                new Pair<>("outlet_id", outlet.id));
        // The outlet action runs through SelfiePromptDialog with the current AppSession; this path
        // passes the favorite's message on, while onEvent passes null.
        SelfiePromptDialog.showSelfiePrompt(this, AppSession.getInstance(),
                new PayBillsOutletAction(this, outlet, message));
    }

    @Override
    public void onEvent(Outlet outlet, int position) {
        // The tapped outlet's position in the most-popular list is logged as a string index.
        WalletUtils.logEvent(this, "User Views Pay Bills",
                new Pair<>("payment_outlet_id", outlet.id),
                new Pair<>("action", "User Clicks Biller_Most Popular"),
                new Pair<>("index", String.valueOf(position)));

        SelfiePromptDialog.showSelfiePrompt(this, AppSession.getInstance(), new PayBillsOutletAction(this, outlet, null));
    }


    @Override
    public void onCategorySelected(OutletGroup n) {
        WalletUtils.logEvent(this, "User Views Pay Bills",
                new Pair<>("action", "User Selects Category"),
                new Pair<>("category", n.key));

        // The category's name becomes the screen title and its key selects which outlets are
        // listed.
        OutletSelectActivity.startWithCategory(this, n.name, n.key);
    }
}
