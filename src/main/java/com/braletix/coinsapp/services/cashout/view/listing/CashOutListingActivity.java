/*
 * Runs the cash-out listing screen. It builds the view UI, gets an OutletViewModel and connects
 * the view model's live data to the view, so the loading state, featured outlets, categories,
 * groups, estimates and the previous-cash-outs section appear as data arrives. The view reports
 * user choices through the CashOutListingView.Listener methods, and this activity turns them into
 * analytics events and into navigation to the verification, email update, outlet list or amount
 * screens. Screens started with request code 1 close this screen when they return RESULT_OK.
 * onCreate needs viewModel and viewUi to be assigned already, by initListeners and initViews.
 */
package com.braletix.coinsapp.services.cashout.view.listing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.model.outlet.Outlet;
import app.ui.base.MessageActivity;
import app.core.main.base.viewui.ViewUiArgs;
import app.limits.dialog.UpgradeLimitsDialog;
import app.perf.PerfTrace;
import app.outlet.viewmodel.OutletViewModel;
import app.outlet.viewmodel.OutletViewModelFactory;
import app.cashout.outlets.OutletGroup;
import app.cashout.listing.CashOutListingSelectionHandler;
import app.cashout.listing.CashOutListingView;
import app.verification.dialogs.ResultPromptDialog;
import app.verification.dialogs.SelfiePromptDialog;

import com.braletix.coinsapp.services.cashin.listing.controller.OutletListActivity;
import com.braletix.coinsapp.settings.account.email.UpdateEmailActivity;
import com.braletix.coinsapp.views.CashOutAmountActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.appevents.AppEventsLogger;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class CashOutListingActivity extends MessageActivity implements CashOutListingView.Listener {
    /**
     * Created in initViews; every observer registered in onCreate writes to it.
     */
    public CashOutListingView viewUi;
    /**
     * Read from the launching intent's "mode" extra, 0 when absent, and passed unchanged to the
     * outlet list and amount screens.
     */
    public int mode;
    /**
     * Started when the view model reports LOADING and stopped on SUCCESS or FAILED, so it times
     * one load of the category screen.
     */
    public PerfTrace loadTrace;
    /**
     * Assigned in initListeners through OutletViewModelFactory; ViewModelProviders returns the
     * same instance for this activity across configuration changes.
     */
    public OutletViewModel viewModel;

    /**
     * True when the session's phone value is null or the empty string; the second getPhone call
     * runs only when the first result was non-null.
     */
    public final boolean isEmailMissing() {
        return AppSession.getInstance().getPhone(this) == null || AppSession.getInstance().getPhone(this).equals("");
    }

    /**
     * Called from the view's verification dialog; opens VerificationActivity with the session pin
     * under request code 0, which onActivityResult ignores.
     */
    @Override
    public void onCancel() {
        Intent verifyIntent = new Intent(this, VerificationActivity.class);
        verifyIntent.putExtra("pin", AppSession.getInstance().pin);
        this.startActivityForResult(verifyIntent, 0);
    }

    /**
     * Triggered by the view's past-cash-outs button; opens the outlet list with list type 2 and a
     * fixed title and does not wait for a result.
     */
    @Override
    public void onRetry() {
        Analytics.with(this).track("View Previous Cash Outs", null, null);
        Intent pastCashOutsActivity = new Intent(this, OutletListActivity.class);
        pastCashOutsActivity.putExtra("outlet_list_type", 2);
        pastCashOutsActivity.putExtra("outlet_name", "Previous Cash Outs");
        pastCashOutsActivity.putExtra("preselectBTCCurrency", false);
        pastCashOutsActivity.putExtra("pin", AppSession.getInstance().pin);
        if (!TextUtils.isEmpty(null)) {
            pastCashOutsActivity.putExtra("outletType", (String) null);
        }
        startActivity(pastCashOutsActivity);
    }

    /**
     * Called from the email verification dialog; opens UpdateEmailActivity under request code 0,
     * so its result does not close this screen.
     */
    @Override
    public void onBack() {
        Intent verifyIntent = new Intent(this, UpdateEmailActivity.class);
        verifyIntent.putExtra("pin", AppSession.getInstance().pin);
        this.startActivityForResult(verifyIntent, 0);
    }

    /**
     * Opens the outlet list for one category, list type 1, under request code 1, so a RESULT_OK
     * from that list finishes this screen too.
     */
    @Override
    public void onResult(String categoryId, String categoryName) {
        Intent outletListIntent = new Intent(this, OutletListActivity.class);
        outletListIntent.putExtra("outlet_list_type", 1);
        outletListIntent.putExtra("outlet_name", categoryName);
        outletListIntent.putExtra("preselectBTCCurrency", false);
        outletListIntent.putExtra("pin", AppSession.getInstance().pin);
        // The "outletType" extra is added only for a non-empty category id; an empty or null id
        // leaves it out.
        if (!TextUtils.isEmpty(categoryId)) {
            outletListIntent.putExtra("outletType", categoryId);
        }
        outletListIntent.putExtra("mode", mode);
        this.startActivityForResult(outletListIntent, 1);
    }

    /**
     * Called when the user cancels the load-error dialog; with no options loaded, the screen
     * closes.
     */
    @Override
    public void onRefresh() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 (outlet list or amount screen) with RESULT_OK ends this screen;
        // request code 0 results and cancellations keep it open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any listener can run, since onResult and onGroupSelected pass it on.
        mode = getIntent().getIntExtra("mode", 0);
        showTitle("Cash Out");
        AppEventsLogger eventsLogger = AppEventsLogger.newLogger(this);
        Bundle eventParams = new Bundle();
        eventParams.putString("usecase", "cashout");
        eventsLogger.logEvent("CashOut_VC", eventParams);
        loadTrace = PerfTrace.create("CashOutOutletCategoryListingScreen.LoadTime");
        // Starts the load; viewModel must already be set by initListeners, or this line throws a
        // NullPointerException.
        viewModel.loadTypes();

        // Observed with this activity as lifecycle owner. LOADING starts the trace and shows the
        // progress dialog, and both end states stop the trace and close the dialog.
        viewModel.getState().observe(this, authState -> {
            if (authState.status == OutletViewModel.LoadState.SUCCESS) {
                viewUi.setLoading(false);
                loadTrace.stop();
            }
            else if (authState.status == OutletViewModel.LoadState.FAILED) {
                // On FAILED, the retry dialog follows. Its Retry calls onConfirm, which reloads,
                // and its Cancel calls onRefresh, which finishes.
                loadTrace.stop();
                viewUi.setLoading(false);
                viewUi.showEmpty();
            }
            else if (authState.status == OutletViewModel.LoadState.LOADING) {
                loadTrace.start();
                viewUi.setLoading(true);
            }
        });

        // OUTLET
        viewModel.getTypes().observe(this, types -> viewUi.showFavorites(types));
        // Primary items only update estimates on outlet views created by showFavorites; items that
        // arrive before the favorites list are skipped by the view.
        viewModel.getPrimaryItems().observe(this, outlets -> viewUi.showOutlets(outlets));

        // GROUP CATEGORIES
        viewModel.getCategories().observe(this, categories -> viewUi.showCategories(categories));
        // Each pair holds a category id and its groups; groups are drawn only under a category row
        // that showCategories has already added.
        viewModel.getCategoryPairs().observe(this, pair -> viewUi.showGroups(pair.first, pair.second));
        viewModel.getSecondaryItems().observe(this, datedValues -> viewUi.showPromotions(datedValues));

        // PREVIOUS CASH OUTS
        viewModel.loadFallbackTypes();
        // A non-empty list shows the previous-cash-outs section, and a null or empty list hides
        // it.
        viewModel.getFallbackTypes().observe(this, list -> {
            if (list != null && list.size() != 0) {
                viewUi.showLimitsReached();
            } else {
                viewUi.hideContent();
            }
        });
    }

    @Override
    public void initViews() {
        // Builds the view UI with the presenter's lifecycle owner and inflater and no parent, then
        // uses its root as the content view.
        ViewUiArgs viewUiArgs = getPresenter().getViewUiArgs();
        viewUi = new CashOutListingViewUiImpl(viewUiArgs.lifecycleOwner, viewUiArgs.inflater, null);
        setContentView(viewUi.getRootView());
    }

    @Override
    public void initListeners() {
        OutletViewModelFactory viewModelFactory = new OutletViewModelFactory(this.getApplication());
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(OutletViewModel.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up button closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs the outlet id and category id, then shows the selfie prompt with a
     * CashOutListingSelectionHandler that carries the chosen outlet.
     */
    @Override
    public void onOutletSelected(Outlet outlet) {
        Analytics analytics = Analytics.with(this);
        Properties properties = new Properties();
        String outletId = outlet.id;
        properties.put("payment_outlet_id", outletId);
        String outletType = outlet.categoryId;
        properties.put("payment_outlet_type", outletType);
        analytics.track("Choose Cash Out Option", properties, null);
        SelfiePromptDialog.showSelfiePrompt(this, AppSession.getInstance(), new CashOutListingSelectionHandler(this, outlet));
    }

    /**
     * Reports the group's first outlet in analytics; getFirstItem is called twice and must return
     * an item.
     */
    @Override
    public void onGroupSelected(OutletGroup group) {
        Analytics analytics = Analytics.with(this);
        Properties properties = new Properties();
        String outletId = group.getFirstItem().id;
        properties.put("payment_outlet_id", outletId);
        String outletType = group.getFirstItem().categoryId;
        properties.put("payment_outlet_type", outletType);
        analytics.track("Choose Cash Out Option", properties, null);
        // The listener's onDismiss does nothing, so dismissing the prompt leaves the listing as it
        // was.
        SelfiePromptDialog.showSelfiePrompt(this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onConfirm() {
                // Verification level 1 gets the upgrade-limits dialog instead of the amount
                // screen; any other level continues to the amount screen.
                if (AppSession.getInstance().getVerificationLevel(CashOutListingActivity.this) == 1) {
                    UpgradeLimitsDialog fragment = UpgradeLimitsDialog.newInstanceDefault();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(fragment, "upgrade-limits-fragment");
                    // commitAllowingStateLoss lets the dialog be added even if this callback runs
                    // after the activity has saved its state, where commit would throw.
                    transaction.commitAllowingStateLoss();
                } else {
                    Intent cashOutAmountIntent = new Intent(CashOutListingActivity.this, CashOutAmountActivity.class);
                    cashOutAmountIntent.putExtra("pin", AppSession.getInstance().pin);
                    cashOutAmountIntent.putExtra("mode", mode);
                    cashOutAmountIntent.putExtra("outlet_group", group);
                    cashOutAmountIntent.putExtra("isFavorite", false);
                    cashOutAmountIntent.putExtra("isNationalQr", false);
                    // Request code 1 means a RESULT_OK from the amount screen also finishes this
                    // listing.
                    startActivityForResult(cashOutAmountIntent, 1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            }
        });
    }

    /**
     * Retry from the load-error dialog; starts the same load as onCreate, which drives the state
     * observer again.
     */
    @Override
    public void onConfirm() {
        viewModel.loadTypes();
    }

    // Static entry point to isEgiveCash for callers outside this class.
    public static boolean isEgiveCashOutlet(CashOutListingActivity activity, Outlet outlet) {
        return activity.isEgiveCash(outlet);
    }

    /**
     * Exact, case-sensitive match on the outlet id; outlet.id must not be null.
     */
    public final boolean isEgiveCash(Outlet outlet) {
        return outlet.id.equals("egivecash");
    }
}
