/*
 * Entertainment screen that combines a banner carousel with three outlet cards (streaming sites,
 * prepaid plans, cable channels). initViews builds the views and initListeners obtains the
 * ListingViewModel and wires its LiveData to those views; onCreate then starts the loads. Because
 * onCreate dereferences both the views and the view model, they must be set by the time
 * super.onCreate returns. Taps on cards and banners pass through a selfie prompt before leading to
 * denomination selection, cash-out amount entry or a deep link. Screens started with request code
 * 88 report back through onActivityResult, which logs a returned sell order and opens its
 * transaction detail.
 */
package com.braletix.coinsapp.services.miniservices.entertainment.view.listing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.account.Order;
import app.auth.model.AuthSession;
import app.auth.viewmodel.AuthState;
import app.cashout.outlets.OutletGroup;
import app.cashout.outlets.pager.CashOutPagerView;
import app.cashout.outlets.ui.CashOutOutletsView;
import app.cashout.outlets.ui.CashOutOutletsViewImpl;
import app.config.AppUtils;
import app.entertainment.listing.factory.ListingViewModelFactory;
import app.entertainment.listing.viewmodel.DismissClickListener;
import app.entertainment.listing.viewmodel.ListingViewModel;
import app.model.outlet.Outlet;
import app.ui.base.MessageActivity;
import app.ui.card.CardFactory;
import app.verification.dialogs.ResultPromptDialog;
import app.verification.dialogs.SelfiePromptDialog;

import com.braletix.coinsapp.services.pelbetec.view.denomination.SelectDenominationActivity;
import com.braletix.coinsapp.services.miniservices.common.view.slider.AsidesSliderViewUiImpl;
import com.braletix.coinsapp.services.miniservices.listing.MiniServicesListingActivity;
import com.braletix.coinsapp.transactiondetail.view.TransactionDetailActivity;
import com.braletix.coinsapp.views.CashOutAmountActivity;

import com.facebook.appevents.AppEventsLogger;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;

public class EntertainmentListingActivity extends MessageActivity implements CashOutPagerView.Callback {

    @Override
    public void initListeners() {
        // The view model is fetched by hand with the same key that ViewModelProvider.get(Class)
        // builds by default, so the instance is shared with any default lookup and is kept in this
        // activity's ViewModelStore across configuration changes.
        ViewModelProvider.Factory factory = new ListingViewModelFactory(getApplication());
        String canonicalName = ListingViewModel.class.getCanonicalName();

        ViewModelProvider provider = new ViewModelProvider(getViewModelStore(), factory);

        // getCanonicalName returns null for local and anonymous classes; this check mirrors the
        // framework's own guard.
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        } else {
            this.viewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, ListingViewModel.class);
        }

        // Each list LiveData feeds one view; the cards are stored as CashOutOutletsView, so their
        // updates go through a cast to CashOutOutletsViewImpl.
        viewModel.getAsides().observe(this, new Observer<List<AuthSession>>() {
            public void onChanged(List<AuthSession> merchantTransactions) {
                sliderView.showOutlets(merchantTransactions);
            }
        });

        viewModel.getStreamingPlans().observe(this, new Observer<List<Outlet>>() {
            public void onChanged(List<Outlet> outlets) {
                ((CashOutOutletsViewImpl) streamingView).showOutlets(outlets);
            }
        });

        viewModel.getPrepaidPlans().observe(this, new Observer<List<Outlet>>() {
            public void onChanged(List<Outlet> outlets) {
                ((CashOutOutletsViewImpl) prepaidView).showOutlets(outlets);
            }
        });

        viewModel.getCableChannels().observe(this, new Observer<List<Outlet>>() {
            public void onChanged(List<Outlet> outlets) {
                ((CashOutOutletsViewImpl) cableView).showOutlets(outlets);
            }
        });

        // Fires after loadOutlet resolves a banner target; 88 is the request code onActivityResult
        // checks for the resulting sell order.
        viewModel.getOutlet().observe(this, new Observer<Outlet>() {
            public void onChanged(Outlet outlet) {
                SelectDenominationActivity.start(EntertainmentListingActivity.this, "Entertainment", null, outlet, 88);
            }
        });

        viewModel.getState().observe(this, new Observer<AuthState>() {
            // status is compared by identity against ListingEvent constants; each section has a
            // loading, a success and a failed value, and a status that matches none of them is
            // ignored.
            public void onChanged(AuthState event) {
                Enum type = event.status;
                if (type == ListingViewModel.ListingEvent.ASIDES_LOADING) {
                    sliderView.showLoading();
                } else if (type == ListingViewModel.ListingEvent.ASIDES_SUCCESS) {
                    sliderView.hideLoadingAndRetry();
                } else if (type == ListingViewModel.ListingEvent.ASIDES_LOADING_FAILED) {
                    sliderView.showRetry();
                } else if (type == ListingViewModel.ListingEvent.STREAMING_LOADING) {
                    ((CashOutOutletsViewImpl) streamingView).showLoading();
                } else if (type == ListingViewModel.ListingEvent.STREAMING_SUCCESS) {
                    ((CashOutOutletsViewImpl) streamingView).hideLoadingAndRetry();
                } else if (type == ListingViewModel.ListingEvent.STREAMING_LOADING_FAILED) {
                    ((CashOutOutletsViewImpl) streamingView).showRetry();
                } else if (type == ListingViewModel.ListingEvent.PREPAID_PLAN_LOADING) {
                    ((CashOutOutletsViewImpl) prepaidView).showLoading();
                } else if (type == ListingViewModel.ListingEvent.PREPAID_PLAN_SUCCESS) {
                    ((CashOutOutletsViewImpl) prepaidView).hideLoadingAndRetry();
                } else if (type == ListingViewModel.ListingEvent.PREPAID_PLAN_LOADING_FAILED) {
                    ((CashOutOutletsViewImpl) prepaidView).showRetry();
                } else if (type == ListingViewModel.ListingEvent.CABLE_CHANNEL_LOADING) {
                    ((CashOutOutletsViewImpl) cableView).showLoading();
                } else if (type == ListingViewModel.ListingEvent.CABLE_CHANNEL_SUCCESS) {
                    ((CashOutOutletsViewImpl) cableView).hideLoadingAndRetry();
                } else if (type == ListingViewModel.ListingEvent.CABLE_CHANNEL_LOADING_FAILED) {
                    ((CashOutOutletsViewImpl) cableView).showRetry();
                } else if (type == ListingViewModel.ListingEvent.GET_OUTLET_LOADING) {
                    // Fetching a single outlet blocks the whole screen with the progress dialog
                    // instead of a per-card spinner.
                    viewUi.showLoading();
                } else if (type == ListingViewModel.ListingEvent.GET_OUTLET_SUCCESS) {
                    viewUi.hideLoading();
                } else if (type == ListingViewModel.ListingEvent.GET_OUTLET_LOADING_FAILED) {
                    // On failure the dialog is closed first, then an alert shows the event's
                    // message with an OK button.
                    viewUi.hideLoading();

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EntertainmentListingActivity.this);
                    dialogBuilder.setPositiveButton("OK", new DismissClickListener(this));
                    dialogBuilder.setMessage(event.message);
                    dialogBuilder.create().show();
                }
            }
        });
    }


    /**
     * True when the outlet id starts with "bills_payment": for example, "bills_payment_x" gives
     * true and "x_bills_payment" gives false. A null id throws NullPointerException.
     */
    public final boolean isBillsPaymentOutlet(Outlet outlet) {
        if (outlet.id.startsWith("bills_payment")) {
            return true;
        }
        return false;
    }


    /**
     * Shared handler for taps on any of the three cards: it records the selection with Segment
     * analytics, then waits for the selfie prompt to be confirmed before navigating; dismissing
     * the prompt leaves the user on this screen.
     */
    public final void onOutletSelected(Outlet outlet) {
        Analytics analytics = Analytics.with(this);
        Properties properties = new Properties();
        properties.put("action", " User Selects Outlet");
        properties.put("outlet", outlet.id);
        analytics.track("Entertainment", properties, null);

        SelfiePromptDialog.showSelfiePrompt(EntertainmentListingActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                    @Override
                    public void onConfirm() {
                        // Bills-payment outlets go to the amount entry screen in mode 3 with the
                        // session PIN and the outlet wrapped as an OutletGroup; every other outlet
                        // goes to denomination selection under request code 88.
                        if(isBillsPaymentOutlet(outlet)) {
                            startActivity(new Intent(EntertainmentListingActivity.this, CashOutAmountActivity.class)
                                    .putExtra("pin", AppSession.getInstance().pin)
                                    .putExtra("mode", 3)
                                    .putExtra("outlet_group", new OutletGroup(outlet)) //convert outlet object to outletgroup
                                    .putExtra("isFavorite", false)
                                    .putExtra("isNationalQr", false)
                            );

                            // The slide animation applies only to the bills-payment branch.
                            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                        } else {
                            SelectDenominationActivity.start(EntertainmentListingActivity.this, "Entertainment", null, outlet, 88);
                        }
                    }

                    @Override
                    public void onDismiss() {
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 88 that carries a "sellorder" extra is
        // handled, and anything else is ignored. Both denomination selection and the mini-services
        // listing use 88, so a purchase from either one lands here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 88) {
                if (data != null && data.hasExtra("sellorder")) {

                    // The order is reported to the Facebook app events logger as Ent_PUR, with
                    // amount, currency and outlet fields, before the transaction detail screen
                    // opens.
                    Order order = (Order) data.getSerializableExtra("sellorder");
                    AppEventsLogger eventLogger = AppEventsLogger.newLogger(this);
                    Bundle params = new Bundle();
                    params.putString("usecase", "entertainment");
                    params.putString("amount", order.currencyAmount);
                    params.putString("currency", order.currency);
                    params.putString("outletName", order.outlet.name);
                    params.putString("outletId", order.outlet.id);
                    eventLogger.logEvent("Ent_PUR", params);

                    TransactionDetailActivity.launchForSellOrder(this, order, "entertainment", false, false);

                }
            }


        }
    }

    /**
     * These views are built in initViews; onStart and onStop register and unregister this
     * activity's card callbacks on the three CashOutOutletsView fields.
     */
    public EntertainmentListingViewUiImpl viewUi;
    public CashOutPagerView sliderView;

    public CashOutOutletsView streamingView;
    public CashOutOutletsView prepaidView;
    public CashOutOutletsView cableView;

    /**
     * Assigned in initListeners and read by onCreate and by the callbacks below.
     */
    public ListingViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("Entertainment");

        AppEventsLogger eventLogger = AppEventsLogger.newLogger(this);
        Bundle params = new Bundle();
        params.putString("usecase", "entertainment");
        eventLogger.logEvent("Ent_VC", params);

        // A card title is set only where the card exposes a label view.
        TextView streamingTitle = ((CashOutOutletsViewImpl) streamingView).labelView;
        if (streamingTitle != null) {
            streamingTitle.setText("Featured Streaming Sites");
        }
        TextView prepaidTitle = ((CashOutOutletsViewImpl) prepaidView).labelView;
        if (prepaidTitle != null) {
            prepaidTitle.setText("Reload Prepaid Plans");
        }
        TextView cableTitle = ((CashOutOutletsViewImpl) cableView).labelView;
        if (cableTitle != null) {
            cableTitle.setText("Cable Channel Providers");
        }

        // Starts both loads; results and status changes reach the views through the observers
        // registered in initListeners.
        viewModel.loadAsides();
        viewModel.loadEntertainmentLists();
    }

    @Override
    public void initViews() {
        CardFactory cardFactory = getPresenter().getCardFactory();
        // The root view is created with no parent container and becomes the content view at the
        // end; the carousel and the three cards are inflated into its containers.
        viewUi = new EntertainmentListingViewUiImpl(cardFactory.owner, cardFactory.inflater, null);
        CardFactory sliderFactory = getPresenter().getCardFactory();
        // The activity's FragmentManager is handed to the carousel so that its pager adapter can
        // manage the page fragments.
        sliderView = new AsidesSliderViewUiImpl(sliderFactory.owner, sliderFactory.inflater, viewUi.getSliderContainer(),getSupportFragmentManager());

        streamingView = getPresenter().getCardFactory().createCard(viewUi.getStreamingSitesContainer());
        prepaidView = getPresenter().getCardFactory().createCard(viewUi.getPrepaidPlansContainer());
        cableView = getPresenter().getCardFactory().createCard(viewUi.getCableChannelContainer());

        setContentView(viewUi.getView());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar home arrow acts as back, and other items fall through to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Card callbacks are attached only between onStart and onStop, so taps are not delivered
        // to a stopped activity, and pairing each add with a remove keeps a listener from being
        // registered twice across restarts.
        streamingView.addListener(streamingListener);
        prepaidView.addListener(prepaidListener);
        cableView.addListener(cableListener);

    }

    @Override
    public void onStop() {
        super.onStop();
        streamingView.removeListener(streamingListener);
        prepaidView.removeListener(prepaidListener);
        cableView.removeListener(cableListener);
    }


    @Override
    public void onOutletClicked(AuthSession merchantTransaction) {

        Analytics analytics = Analytics.with(this);
        Properties properties = new Properties();
        properties.put("action", "User Clicks Banner");
        properties.put("campaign", merchantTransaction.region);
        analytics.track("Entertainment", properties, null);

        if (!merchantTransaction.hasTargetUrl()) {
            return;
        }

        // Targets whose host is "entertainment" in any case are resolved in the app. For example,
        // host "Entertainment" with last path segment "abc" leads, after the selfie prompt, to
        // loadOutlet("abc") and then to the getOutlet observer. Any other host is opened as a deep
        // link.
        Uri uri = Uri.parse(merchantTransaction.targetUrl);
        String host = uri.getHost();
        final String path = uri.getLastPathSegment();

        if ("entertainment".equalsIgnoreCase(host)) {
            SelfiePromptDialog.showSelfiePrompt(EntertainmentListingActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                        @Override
                        public void onConfirm() {
                            viewModel.loadOutlet(path);
                        }

                        @Override
                        public void onDismiss() {
                        }
                    }
            );

        } else {
            AppUtils.openDeepLink(this, merchantTransaction.targetUrl);
        }

    }

    @Override
    public void onViewAllClicked() {
        viewModel.loadAsides();
    }


    /**
     * The three card callbacks behave the same way: an outlet tap goes to onOutletSelected, the
     * other-outlets action opens the full listing, and onViewAllClicked reloads all entertainment
     * lists, not only this card's list.
     */
    public final CashOutOutletsView.Callback streamingListener = new CashOutOutletsView.Callback() {
        @Override
        public void onOutletClicked(Outlet outlet) {
            onOutletSelected(outlet);
        }

        @Override
        public void onOtherOutletsClicked(List<Outlet> outlets) {
            openMiniServicesListing(outlets);
        }

        @Override
        public void onViewAllClicked() {
            viewModel.loadEntertainmentLists();
        }


    };

    public final CashOutOutletsView.Callback prepaidListener = new CashOutOutletsView.Callback() {
        @Override
        public void onOutletClicked(Outlet outlet) {
            onOutletSelected(outlet);
        }

        @Override
        public void onOtherOutletsClicked(List<Outlet> outlets) {
            openMiniServicesListing(outlets);
        }

        @Override
        public void onViewAllClicked() {
            viewModel.loadEntertainmentLists();

        }
    };

    public final CashOutOutletsView.Callback cableListener = new CashOutOutletsView.Callback() {
        @Override
        public void onOutletClicked(Outlet outlet) {
            onOutletSelected(outlet);
        }

        @Override
        public void onOtherOutletsClicked(List<Outlet> outlets) {
            openMiniServicesListing(outlets);
        }

        @Override
        public void onViewAllClicked() {
            viewModel.loadEntertainmentLists();

        }
    };

    /**
     * The outlets are copied into a new ArrayList before being passed on, and request code 88
     * routes a resulting purchase back to onActivityResult.
     */
    public final void openMiniServicesListing(List<Outlet> outlets) {
        MiniServicesListingActivity.launch(this, "Entertainment", "Entertainment", new ArrayList<Outlet>(outlets), false, 88);
    }


}
