/*
 * Cash-in landing screen that drives an OutletViewModel and pushes its LiveData streams into an
 * OutletListView. initListeners creates the view model and initViews builds the view. onCreate
 * needs both fields to be set already: it starts the featured-outlet and payment-method loads,
 * then maps each state event to the loading, empty and timing calls. A chosen outlet goes through
 * onOutletChosen, which picks a follow-up screen based on the outlet type, the stored email, the
 * verification level and the payment method. Request code 1 marks flows whose RESULT_OK closes
 * this screen with RESULT_OK as well.
 */
package com.braletix.coinsapp.services.cashin.listing.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.cashin.listing.view.CashInListingViewUiImpl;
import com.braletix.coinsapp.services.cashin.view.details.CashInActivity;
import com.braletix.coinsapp.settings.account.email.UpdateEmailActivity;
import com.braletix.coinsapp.views.CashInAmountActivity;
import com.braletix.coinsapp.views.InstructionsOnlyCashinActivity;
import com.braletix.coinsapp.views.VerificationActivity;
import com.braletix.coinsapp.torbetia.TorbeTiaReceiveActivity;

import app.ui.card.CardFactory;
import app.auth.viewmodel.AuthState;
import app.ui.base.MessageActivity;
import app.perf.PerfTrace;
import outlet.viewmodel2.OutletViewModelFactory;
import outlet.viewmodel.OutletViewModel;
import outlet.viewmodel.OutletViewModel.OutletEvent;
import outlet.view.OutletListView;
import app.cashout.outlets.OutletGroup;
import app.verification.dialogs.ResultPromptDialog;
import app.verification.dialogs.SelfiePromptDialog;
import app.mobile.core.account.AppSession;
import app.model.outlet.Outlet;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProviders;
import com.facebook.appevents.AppEventsLogger;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;

public class CashInListingActivity extends MessageActivity implements OutletListView.OutletListPresenter {

    public OutletListView listingView;

    public OutletViewModel viewModel;

    public PerfTrace loadTimeTracker;

    @Override
    public void initListeners() {
        // The factory receives the Application so the view model can be built without holding this
        // activity. ViewModelProviders returns the same instance across configuration changes.
        OutletViewModelFactory profileViewModelFactory = new OutletViewModelFactory(getApplication());
        viewModel = ViewModelProviders.of(this, profileViewModelFactory).get(OutletViewModel.class);
    }

    @Override
    public void initViews() {
        CardFactory cardFactory = getPresenter().getCardFactory();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The null argument and the fragment manager are passed straight to the view
        // implementation. Its root view becomes the whole content of the activity.
        listingView = new CashInListingViewUiImpl(cardFactory.owner, cardFactory.inflater, null, fragmentManager);
        setContentView(listingView.getView());
    }

    /**
     * Opens the amount entry screen for one outlet, with request code 1 so that a successful
     * cash-in also finishes this screen. The preselectBTCCurrency flag from this activity's own
     * intent is passed along, and it defaults to false when absent.
     */
    public final void startCashInAmount(Outlet outlet) {
        Intent intent = new Intent(this, CashInAmountActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("outlet", outlet);
        intent.putExtra("preselectBTCCurrency",
                getIntent().getBooleanExtra("preselectBTCCurrency", false));
        startActivityForResult(intent, 1);
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
    }

    @Override
    public void selectOutlet(String outletId) {
        // The view model loads the outlet's detail. The result comes back through the
        // getOutletDetail observer, which calls onOutletSelected.
        viewModel.selectOutlet(outletId);
    }

    /**
     * Shows the outlet's instruction text under the outlet's name. It is started without a result
     * code, so returning from it leaves this screen open.
     */
    public final void startInstructionsOnly(Outlet outlet) {
        Intent intent = new Intent(this, InstructionsOnlyCashinActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("content", outlet.instructions);
        intent.putExtra("title", outlet.name);
        startActivity(intent);
    }

    @Override
    public void openUpdateEmail() {
        Intent intent = new Intent(this, UpdateEmailActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        // Request code 0 is not handled in onActivityResult, so coming back from the email screen
        // only returns the user here.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    @Deprecated
    public void refreshOutlets() {
        // Asks the view model to retry. The loading and failure events then come through the
        // getState observer as usual.
        viewModel.retry();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1, used by the amount and outlet-list screens, is checked. A completed cash-in
        // further down the stack closes this screen too and reports RESULT_OK to whatever started
        // it.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, null);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The animation is overridden after finish so the exit slides out to the right, the
        // reverse of the slide-in used when the amount screen opens.
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showTitle("Cash In");

        AppEventsLogger eventLogger = AppEventsLogger.newLogger(this);
        Bundle eventParams = new Bundle();
        eventParams.putString("usecase", "cashin");
        eventLogger.logEvent("CashIn_VC", eventParams);

        // The load-time trace is started by each LOADING event and stopped by the matching SUCCESS
        // or FAILED event below.
        loadTimeTracker = PerfTrace.create("CashInOutletCategoryListingScreen.LoadTime");

        // LiveData hands each observer the latest value once it is registered, so starting the
        // load before the observers below are attached still delivers the result.
        viewModel.loadFeaturedOutlets();

        viewModel.getState().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                // Every state value is an AuthState whose status carries an OutletEvent. The cast
                // fails if the view model ever posts any other type.
                OutletEvent event = ((OutletEvent) ((AuthState) value).status);
                if(event == OutletEvent.GET_FEATURED_OUTLETS_FAILED) {
                    loadTimeTracker.stop();
                    listingView.showEmpty();
                    listingView.setLoading(false);
                } else if (event == OutletEvent.GET_FEATURED_OUTLETS_LOADING) {
                    loadTimeTracker.start();
                    listingView.setLoading(true);
                } else if (event == OutletEvent.GET_FEATURED_OUTLETS_SUCCESS) {
                    loadTimeTracker.stop();
                } else if(event == OutletEvent.GET_OUTLET_CATEGORIES_FAILED) {
                    loadTimeTracker.stop();
                    listingView.showEmpty();
                    listingView.setLoading(false);
                } else if(event == OutletEvent.GET_OUTLET_CATEGORIES_LOADING) {
                    loadTimeTracker.start();
                    listingView.setLoading(true);
                } else if(event == OutletEvent.GET_OUTLET_CATEGORIES_SUCCESS) {
                    loadTimeTracker.stop();
                    listingView.setLoading(false);
                } else if(event == OutletEvent.GET_OUTLET_DETAIL_LOADING) {
                    listingView.setLoading(true);
                } else if(event == OutletEvent.GET_OUTLET_DETAIL_SUCCESS) {
                    listingView.setLoading(false);
                } else if(event == OutletEvent.GET_OUTLET_DETAIL_FAILED) {
                    listingView.setLoading(false);
                    listingView.showEmpty();
                }
            }
        });
        viewModel.getFeaturedOutlets().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                List payees = (List) value;
                listingView.showPayees(payees);
            }
        });
        viewModel.getOutletDetail().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                // Detail results come from selectOutlet. They go through onOutletSelected, which
                // passes a null outlet list, so the multi-outlet CashInActivity branch is never
                // reached from here.
                onOutletSelected((Outlet) value);
            }
        });
        viewModel.getOutletAds().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                List summaries = (List) value;
                listingView.showSummary(summaries);
            }
        });
        viewModel.getCategories().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                List categories = (List) value;
                listingView.showCategories(categories);
            }
        });
        viewModel.getDetailPair().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                Pair pair = (Pair) value;
                // The pair holds a String in first and a List in second. Both are shown as outlet
                // groups, together with the view model's featured outlet ids.
                listingView.showOutletGroups((String) pair.first, (List) pair.second, viewModel.getFeaturedOutletIds());
            }
        });
        viewModel.getCategoryAds().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                List ads = (List) value;
                listingView.showOptions(ads);
            }
        });

        viewModel.loadPaymentMethods();

        viewModel.getPaymentMethods().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                List methods = (List) value;
                listingView.showBeneficiaries(methods);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void onOutletChosen(final Outlet outlet, final List<Outlet> outlets) {
        final Activity activity = this;

        com.segment.analytics.Analytics analytics = com.segment.analytics.Analytics.with(this);
        Properties properties = new Properties();
        // The chosen outlet's id and categoryId are sent to Segment before any branching, so every
        // tap is tracked, including those later blocked by the email or verification checks.
        properties.put("payment_outlet_id", outlet.id);
        properties.put("payment_outlet_type", outlet.categoryId);
        analytics.track("Choose Cash In Option", properties, null);

        // Deposit outlets skip the selfie prompt and go straight to the receive screen with
        // extra_type 1.
        if (outlet.isWuDeposit()) {
            Intent intent = new Intent(activity, TorbeTiaReceiveActivity.class);
            intent.putExtra("extra_type", 1);
            intent.putExtra("pin", AppSession.getInstance().pin);
            startActivity(intent);
        } else {
            // Every other outlet waits for the selfie prompt to be confirmed. Dismissing the
            // prompt does nothing, so the user stays on this listing.
            SelfiePromptDialog.showSelfiePrompt(this, AppSession.getInstance(),
                    new ResultPromptDialog.ResultPromptListener() {
                @Override
                public void onConfirm() {
                    // A stored email counts as missing when it is null, the literal text "null" in
                    // any case, or blank after trimming.
                    if (outlet.emailRequired && (AppSession.getInstance().getStoredEmail(activity) == null ||
                            AppSession.getInstance().getStoredEmail(activity).equalsIgnoreCase("null") ||
                            AppSession.getInstance().getStoredEmail(activity).trim().isEmpty())) {
                        listingView.showError();
                    } else if (outlet.verificationLevel > AppSession.getInstance().verificationLevel &&
                            outlet.verificationLevel > 1) {
                        listingView.showLimit(outlet.verificationLevel);
                    } else if (outlet.details != null && outlet.paymentMethod != null &&
                            outlet.paymentMethod.equals("instructions_only") && outlets != null) {
                        Intent intent = new Intent(activity, CashInActivity.class);
                        ArrayList<Outlet> outletList = new ArrayList<>();
                        // Intent.putExtra has no overload for a plain List, so the group is copied
                        // into an ArrayList. This branch needs a non-null outlet list, which only
                        // onOutletGroupSelected supplies.
                        outletList.addAll(outlets);
                        intent.putExtra("outlets", outletList);
                        activity.startActivity(intent);
                    } else if (outlet.paymentMethod != null && outlet.paymentMethod.equals("instructions_only") &&
                            !TextUtils.isEmpty(outlet.instructions)) {
                        startInstructionsOnly(outlet);
                    }  else {
                        startCashInAmount(outlet);
                    }
                }

                @Override
                public void onDismiss() {

                }
            });
        }
    }

    @Override
    public void openVerification() {
        Intent intent = new Intent(this, VerificationActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onOutletGroupSelected(OutletGroup outletGroup) {
        // The group's first item decides the flow, and the whole group is passed so the
        // CashInActivity branch can show every outlet in it.
        onOutletChosen(outletGroup.getFirstItem(), outletGroup.items);
    }

    @Override
    public void openOutletList(String categoryId, String outletType, String categoryName) {
        boolean preselectBTCCurrency = getIntent().getBooleanExtra("preselectBTCCurrency", false);
        Intent intent = new Intent(this, OutletListActivity.class);
        // Type 0 makes OutletListActivity run in cash-in mode. Request code 1 lets a completed
        // cash-in there close this screen as well.
        intent.putExtra("outlet_list_type", 0);
        intent.putExtra("outlet_name", categoryName);
        intent.putExtra("preselectBTCCurrency", preselectBTCCurrency);
        intent.putExtra("pin", AppSession.getInstance().pin);
        // The extra is added only when non-empty, so the list screen reads null and not an empty
        // string when no type was chosen.
        if (!TextUtils.isEmpty(outletType)) {
            intent.putExtra("outletType", outletType);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onOutletSelected(Outlet outlet) {
        onOutletChosen(outlet, null);
    }

}
