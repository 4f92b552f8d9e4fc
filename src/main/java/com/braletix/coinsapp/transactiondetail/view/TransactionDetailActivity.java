/*
 * Shows the details of one transaction and handles the actions its PaymentView offers. The
 * transaction is either an Order passed under the extra "sellOrder" or a wallet Transaction passed
 * under "walletEntry". initHook reads the extras, initViews picks a PaymentView implementation
 * from viewUiType, and initListeners builds the PaymentViewModel and observes its LiveData.
 * onCreate then binds the record and starts loading; viewUi, viewModel and repository are assigned
 * only in those hooks, so they must already have run when onCreate continues past super.onCreate.
 * Results come back through observers that update sellOrder or walletEntry in place and rebind
 * viewUi. Action callbacks copy or share values or open other screens, several of them logging an
 * analytics event first.
 */
package com.braletix.coinsapp.transactiondetail.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.ui.base.MessageActivity;
import app.auth.viewmodel.AuthState;
import app.ui.card.CardFactory;
import app.crypto.CryptoDisclaimerFactory;
import app.crypto.CryptoInfoRepository;
import helpcenter.issues.contextual.ContextualIssuesCallback;
import helpcenter.issues.contextual.ContextualIssuesState;
import helpcenter.issues.contextual.ContextualIssuesView;
import app.helpcenter.model.TicketSummary;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.permission.ui.ReadStorageRationale;
import app.permission.ui.WriteStorageRationale;
import app.support.api.ZendeskApi;
import app.support.ticket.TicketFieldsRepository;
import app.support.ticket.ZendeskTokenLoader;
import app.wallet.payment.PaymentView;
import app.wallet.payment.PaymentViewModel;
import app.wallet.payment.PaymentViewModelFactory;
import app.config.AppUtils;
import app.config.ImageUtils;
import app.receipt.ReceiptFactory;
import app.wallet.config2.CurrencyItem;
import app.wallet.config2.WalletConfigFactory;
import app.cashout.sources.OrderModel;
import app.account.Order;
import app.account.Transaction;
import app.mobile.core.account.AppSession;
import app.tree.TreeCallbacks;
import app.tree.TreeItem;
import app.model.outlet.Outlet;

import com.braletix.coinsapp.helpcenter.issues.listing.ReportIssueActivity;
import com.braletix.coinsapp.services.cashout.view.listing.CashOutListingActivity;
import com.braletix.coinsapp.services.pelbetec.view.listing.PelbeTecListingActivity;
import com.braletix.coinsapp.services.miniservices.entertainment.view.listing.EntertainmentListingActivity;
import com.braletix.coinsapp.services.outlets.view.listing.paybills.PayBillsActivity;
import com.braletix.coinsapp.transactiondetail.view.bills.TransactionDetailBillsViewUiImpl;
import com.braletix.coinsapp.transactiondetail.view.cashout.TransactionDetailCashoutViewUiImpl;
import com.braletix.coinsapp.transactiondetail.view.convert.TransactionDetailConvertViewUiImpl;
import com.braletix.coinsapp.transactiondetail.view.crypto.TransactionDetailCryptoViewUiImpl;
import com.braletix.coinsapp.transactiondetail.view.entertainment.TransactionDetailEntertainmentViewUiImpl;
import com.braletix.coinsapp.transactiondetail.view.pelbetec.TransactionDetailPelbeTecViewUiImpl;
import com.braletix.coinsapp.transactiondetail.view.load.TransactionDetailLoadViewUiImpl;
import com.braletix.coinsapp.transactiondetail.view.mlhuillier.TransactionDetailMLhuillierViewUiImpl;
import com.braletix.coinsapp.transactiondetail.view.p2p.TransactionDetailP2pViewUiImpl;
import com.braletix.coinsapp.transactiondetail.view.remit.TransactionDetailRemitViewUiImpl;
import com.braletix.coinsapp.views.JaldeTiaActivity;
import com.braletix.coinsapp.views.JaldeTiaFavoriteActivity;
import com.braletix.coinsapp.views.ConvertActivity;
import com.braletix.coinsapp.views.FavoriteReminderFrequencyActivity;
import com.braletix.coinsapp.views.MainActivity;
import com.braletix.coinsapp.views.WalletSendActivity;
import com.google.android.material.snackbar.Snackbar;

import wallet.util.WalletUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements PaymentView.PaymentActions, so the buttons of whichever view initViews builds call
 * directly into the overrides below; the behaviour of each callback is defined here by its body,
 * not by its name.
 */
public class TransactionDetailActivity extends MessageActivity
implements PaymentView.PaymentActions
{
    public static final String withdrawalTypes[] = {
            "mlhuillier_withdrawal"
    };

    /**
     * Runs the storage permission flow used for sharing the receipt image; it is created at the
     * end of onCreate and registered and unregistered in onStart and onStop.
     */
    public PermissionController lifecycleHelper;
    public PaymentViewModel viewModel;
    /**
     * Built in initListeners from the app component's config service and handed to the contextual
     * support state in onCreate.
     */
    public ZendeskTokenLoader repository;
    /**
     * Created with this activity when the instance is constructed; openWallet loads the issue tree
     * through it.
     */
    public final TicketFieldsRepository navigation = new TicketFieldsRepository(this);
    public PaymentView viewUi;
    /**
     * At most one of sellOrder and walletEntry drives the screen: every branch that checks both
     * tests sellOrder first, so a sellOrder extra wins if both are present.
     */
    public Order sellOrder;
    public Transaction walletEntry;

    public boolean showSupport;
    public boolean fromTransactionHistory;
    /**
     * Selects the view implementation, the issue category and the share preparation; it comes from
     * the "viewUiType" extra.
     */
    public String viewUiType;
    /**
     * Analytics label sent as the "type" parameter of every logged event, set in initViews from
     * viewUiType.
     */
    public String transactionType;

    /**
     * Holds the most recent dialog from showProgress so that hideProgress and the issue tree
     * callbacks can dismiss it.
     */
    public ProgressDialog progressDialog;
    @Override
    public void showTransactionList() {
        Intent intent = new Intent(this, PelbeTecListingActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("outletType", "CUSTOM_CATEGORY");
        startActivity(intent);
        finish();
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
    }

    @Override
    public void showWallet() {
        WalletUtils.logEvent(this, "Transaction Details", new Pair<String, String>("type", transactionType),
                new Pair<String, String>("action", "User Clicks Show Details"));
    }

    @Override
    public void showQrCode() {
        WalletUtils.logEvent(this, "Transaction Details", new Pair<String, String>("type", transactionType),
                new Pair<String, String>("action", "User Clicks Transact Again"));
        Intent intent = new Intent(this, WalletSendActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("currency", "PBTC");
        startActivity(intent);
        finish();
    }

    @Override
    public void showSettings() {

        WalletUtils.logEvent(this, "Transaction Details", new Pair<String, String>("type", transactionType),
                new Pair<String, String>("action", "User Clicks Share Receipt"));

        lifecycleHelper.checkPermission();
    }

    @Override
    public void showHistory() {
        if (sellOrder != null) {
            ClipData clip = ClipData.newPlainText("Reference Number", sellOrder
                    .getSettlementReference());
            copyToClipboard(clip);

        }
    }

    @Override
    public void showFavorites() {
        if (walletEntry != null) {
            String url;
            switch (walletEntry.currency) {
                case "ETH":
                    url = "https://help.example/hc/en-us/sections/360000002742-All-About-Ethereum";
                    break;
                case "XRP":
                    url = "https://help.example/hc/en-us/articles/203165130-When-will-my-balance-update-after-making-a-blockchain-transfer-to-from-my-wallet-";
                    break;
                case "BCH":
                case "BTC":
                default:
                    url = "https://help.example/hc/en-us/articles/360000067742-When-will-my-BTC-or-BCH-transaction-be-posted-";
                    break;
            }
            AppUtils.openUrl(this, url);
        }
    }

    @Override
    public void clearInput() {
        WalletUtils.logEvent(this, "Transaction Details", new Pair<String, String>("type", transactionType),
                new Pair<String, String>("action", "User Clicks Transact Again"));
        Intent intent = new Intent(this, CashOutListingActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
        finish();
    }

    @Override
    public void initListeners() {
        ZendeskApi zendeskApi = getAppInstance().getAppComponent().getConfigService();
        repository = new ZendeskTokenLoader(zendeskApi);
        PaymentViewModelFactory factory;
        factory = new PaymentViewModelFactory(getApplication());
        viewModel = new ViewModelProvider(this, factory).get(PaymentViewModel.class);
        viewModel.getTransactionLiveData().observe(this, new Observer<OrderModel>() {
            @Override
            public void onChanged(OrderModel orderModel) {
                // When a refreshed order arrives, its fields are copied onto the existing
                // sellOrder, so the object already bound to the view is updated instead of
                // replaced.
                if (sellOrder != null) {
                    // The archived flag may only move from false to true. If the order was
                    // archived before the copy and the copy clears it, the flag is set back to
                    // true; a copy that turns it on is kept.
                    boolean isArchived = sellOrder.archived;
                    orderModel.copyToRecord(sellOrder);
                    if (!sellOrder.archived && isArchived) {
                        sellOrder.archived = true;
                    }
                    viewUi.setDialogCallback(sellOrder);
                    // Bills and load orders pass their archived flag to setLoading; every other
                    // order type always passes true. onCreate and the add-favorite success handler
                    // apply the same rule.
                    if (sellOrder.isBillsPayment() || sellOrder.isLoad()) {
                        viewUi.setLoading(sellOrder.archived);
                    } else {
                        viewUi.setLoading(true);
                    }
                } else if (walletEntry != null) {
                    // Only non-null fields from the model overwrite the wallet entry, so a partial
                    // response keeps the values already shown.
                    if (orderModel.transactionId != null) {
                        walletEntry.provider = orderModel.transactionId;
                    }
                    if (orderModel.senderAddress != null) {
                        walletEntry.counterparty = orderModel.senderAddress;
                    }
                    if (orderModel.targetAddress != null) {
                        walletEntry.walletAddress = orderModel.targetAddress;
                    }
                    viewUi.setDialogCallback(walletEntry);
                    // Only BCH entries look up a display address: an incoming entry resolves its
                    // counterparty, an outgoing one resolves its walletAddress, and an empty value
                    // of the chosen field skips the lookup. The result arrives through the address
                    // observer below.
                    if (walletEntry.currency.equals("BCH")) {
                        CryptoInfoRepository infoRepository = new CryptoInfoRepository
                                (TransactionDetailActivity.this);
                        CryptoDisclaimerFactory disclaimerFactory = new CryptoDisclaimerFactory
                                (getResources());
                        WalletConfigFactory configFactory = new WalletConfigFactory
                                (infoRepository, disclaimerFactory);
                        String targetCurrency = "BCH";
                        CurrencyItem currencyItem = configFactory.createConfig(targetCurrency);
                        if (walletEntry.INCOMING.equalsIgnoreCase(walletEntry.type) && !TextUtils.isEmpty(walletEntry.counterparty)) {
                            viewModel.loadAddress(currencyItem, walletEntry.counterparty);
                        } else if (walletEntry.OUTGOING.equalsIgnoreCase(walletEntry.type) && !TextUtils.isEmpty(walletEntry.walletAddress)) {
                            viewModel.loadAddress(currencyItem, walletEntry.walletAddress);
                        }
                    }
                }
            }
        });
        // Fires when the view model returns a favorite, and opens the reminder frequency screen
        // with it as the "favoriteSellOrder" extra.
        viewModel.getFavoriteLiveData().observe(this, new Observer<app.model.favorite.Transaction>() {
            @Override
            public void onChanged(app.model.favorite.Transaction favorite) {
                Intent intent = new Intent(TransactionDetailActivity.this, FavoriteReminderFrequencyActivity.class);
                intent.putExtra("favoriteSellOrder", favorite);
                startActivity(intent);
            }
        });
        // Shows the outlet detail, then copies its logo URL onto the order's outlet when both
        // outlets are non-null, so later uses of sellOrder see the loaded logo.
        viewModel.getDetailLiveData().observe(this, new Observer<Outlet>() {
            @Override
            public void onChanged(Outlet outlet) {
                viewUi.showDetail(outlet);
                if (sellOrder != null) {
                    if (sellOrder.outlet != null && outlet != null) {
                        sellOrder.outlet.logoUrl = outlet.logoUrl;
                    }
                }
            }
        });
        // A prepared receipt image URI from prepareShare is handed straight to the share chooser.
        viewModel.getShareUriLiveData().observe(this, new Observer<Uri>() {
            @Override
            public void onChanged(Uri uri) {
                shareImageFrom(TransactionDetailActivity.this, uri);
            }
        });

        // This observer also receives the value that onCreate sets directly when the entry already
        // has a provider; it writes the id back into provider and rebinds the view.
        viewModel.getTransactionIdLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String transactionId) {
                if (walletEntry != null) {
                    walletEntry.provider = transactionId;
                    viewUi.setCallback(walletEntry);
                }
            }
        });

        viewModel.getState().observe(this, new Observer<AuthState>() {
            @Override
            public void onChanged(AuthState state) {
                // Loading states call showEmpty, while both success and failure states call
                // showError. Add-favorite success additionally marks the order archived, sets
                // loading to true and shows a success bar; the three failure states show "Please
                // try again".
                Enum status = state.status;
                if (status == PaymentViewModel.State.ADD_FAVORITE_LOADING
                        || status == PaymentViewModel.State.GET_ADDR_LOADING) {
                    viewUi.showEmpty();
                } else if (status == PaymentViewModel.State.ADD_FAVORITE_SUCCESS) {
                    viewUi.showError();
                    sellOrder.archived = true;
                    viewUi.setLoading(true);
                    MessageBar.make(TransactionDetailActivity.this, "Added to favorites", MessageBar.STYLE_SUCCESS).show();
                } else if (status == PaymentViewModel.State.ADD_FAVORITE_FAILED
                        || status == PaymentViewModel.State.GET_ADDR_FAILED
                        || status == PaymentViewModel.State.GET_TRANSACTION_ID_FAILED) {
                    viewUi.showError();
                    MessageBar.make(TransactionDetailActivity.this, "Please try again", MessageBar.STYLE_ERROR).show();
                } else if (status == PaymentViewModel.State.GET_TRANSACTION_ID_LOADING) {
                    viewUi.showEmpty();
                } else if (status == PaymentViewModel.State.GET_TRANSACTION_ID_SUCCESS
                        || status == PaymentViewModel.State.GET_ADDR_SUCCESS) {
                    viewUi.showError();
                }
            }
        });

        // Shows any error text from the view model as an error message bar.
        viewModel.getErrorLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                MessageBar.make(TransactionDetailActivity.this, s, MessageBar.STYLE_ERROR).show();
            }
        });

        // The resolved BCH address is stored in counterpartyName, which refreshData later copies
        // to the clipboard.
        viewModel.getAddressLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String address) {
                walletEntry.counterpartyName = address;
                viewUi.setCallback(walletEntry);
            }
        });
    }

    @Override
    public void initHook() {
        // Each record is read only when its key is present, so a missing key leaves the field
        // null. When there are no extras at all, viewUiType stays null and both flags stay false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("sellOrder")) {
                sellOrder = (Order) extras.getSerializable("sellOrder");
            }
            if (extras.containsKey("walletEntry")) {
                walletEntry = (Transaction) extras.getSerializable("walletEntry");
            }
            viewUiType = extras.getString("viewUiType");
            showSupport = extras.getBoolean("showSupport");
            fromTransactionHistory = extras.getBoolean("from_transaction_history");
        }
    }

    @Override
    public void initViews() {
        // Switching on a String requires viewUiType to be non-null. Each case pairs a view
        // implementation with an analytics label; for example, "bills" builds the bills view and
        // labels events "Bills". Every type other than bills, load and p2p is labelled "Cash Out",
        // and an unknown type falls back to the cash-out view.
        switch (viewUiType) {
            case "pelbetec":
                CardFactory cardFactory1 = getPresenter().getCardFactory();
                viewUi = new TransactionDetailPelbeTecViewUiImpl(cardFactory1.owner,
                        cardFactory1.inflater, null);
                transactionType = "Cash Out";
                break;
            case "entertainment":
                CardFactory cardFactory2 = getPresenter().getCardFactory();
                viewUi = new TransactionDetailEntertainmentViewUiImpl(cardFactory2.owner,
                        cardFactory2.inflater, null);
                transactionType = "Cash Out";
                break;
            case "bills":
                CardFactory cardFactory3 = getPresenter().getCardFactory();
                viewUi = new TransactionDetailBillsViewUiImpl(cardFactory3.owner,
                        cardFactory3.inflater, null);
                transactionType = "Bills";
                break;
            case "load":
                CardFactory cardFactory4 = getPresenter().getCardFactory();
                viewUi = new TransactionDetailLoadViewUiImpl(cardFactory4.owner,
                        cardFactory4.inflater, null);
                transactionType = "Load";
                break;
            case "p2p":
                CardFactory cardFactory5 = getPresenter().getCardFactory();
                viewUi = new TransactionDetailP2pViewUiImpl(cardFactory5.owner,
                        cardFactory5.inflater, null);
                transactionType = "P2P";
                break;
            case "cashout":
                CardFactory cardFactory = getPresenter().getCardFactory();
                viewUi = new TransactionDetailCashoutViewUiImpl(cardFactory.owner,
                        cardFactory.inflater, null);
                transactionType = "Cash Out";
                break;
            case "crypto":
                CardFactory cardFactory6 = getPresenter().getCardFactory();
                viewUi = new TransactionDetailCryptoViewUiImpl(cardFactory6.owner,
                        cardFactory6.inflater, null);
                transactionType = "Cash Out";
                break;
            case "convert":
                CardFactory cardFactory7 = getPresenter().getCardFactory();
                viewUi = new TransactionDetailConvertViewUiImpl(cardFactory7.owner,
                        cardFactory7.inflater, null);
                transactionType = "Cash Out";
                break;
            case "mlhuillier":
                CardFactory cardFactory8 = getPresenter().getCardFactory();
                viewUi = new TransactionDetailMLhuillierViewUiImpl(cardFactory8.owner,
                        cardFactory8.inflater, null);
                transactionType = "Cash Out";
                break;
            case "remit":
                CardFactory cardFactory9 = getPresenter().getCardFactory();
                viewUi = new TransactionDetailRemitViewUiImpl(cardFactory9.owner,
                        cardFactory9.inflater, null);
                transactionType = "Cash Out";
                break;
            default:
                CardFactory cardFactory10 = getPresenter().getCardFactory();
                viewUi = new TransactionDetailCashoutViewUiImpl(cardFactory10.owner,
                        cardFactory10.inflater, null);
                transactionType = "Cash Out";
                break;
        }
        // The chosen view's root becomes the content view, so findViewById in copyToClipboard
        // searches this layout.
        setContentView(viewUi.getRootView());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate because a theme set after the views are
        // inflated does not apply to them; special categories get the PelbeTec theme.
        if (ReceiptFactory.isSpecialCategory(getIntent().getStringExtra("viewUiType"))) {
            setTheme(R.style.PelbeTecTheme_NoActionBar);
        } else {
            setTheme(R.style.PeacockTheme2_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        // viewUi already exists here, so its toolbar can become the action bar.
        setSupportActionBar(viewUi.getToolbar());
        setHomeUpVisible(true);
        // An optional "disclaimer" extra is shown as a message on the view.
        if (getIntent().hasExtra("disclaimer")) {
            viewUi.showMessage(getIntent().getStringExtra("disclaimer"));
        }
        // Order path: bind the order, set the loading state with the same bills and load rule used
        // by the transaction observer, optionally attach the support view, then load the outlet
        // detail and refresh the order.
        if (sellOrder != null) {
            viewUi.setCallback(sellOrder);
            if (sellOrder.isBillsPayment() || sellOrder.isLoad()) {
                viewUi.setLoading(sellOrder.archived);
            } else {
                viewUi.setLoading(true);
            }
            // With showSupport set, a contextual issues view is built for this order and inserted
            // into the transaction info area. Its category title comes from viewUiType; crypto and
            // p2p both map to "Wallet Transfer".
            if (showSupport) {
                ContextualIssuesView supportView =
                        new ContextualIssuesView(this, ReceiptFactory.isSpecialCategory
                                (viewUiType));
                ContextualIssuesState state =
                        new ContextualIssuesState(supportView, viewModel.getDisposableManager(),
                                repository);
                state.transaction = TicketSummary.fromUpdate(sellOrder);
                String issueTitle = "";
                switch (viewUiType) {
                    case "crypto":
                        issueTitle = "Wallet Transfer";
                        break;
                    case "p2p":
                        issueTitle = "Wallet Transfer";
                        break;
                    case "bills":
                        issueTitle = "Pay Bills";
                        break;
                    case "load":
                        issueTitle = "Buy Load";
                        break;
                    case "cashout":
                    case "mlhuillier":
                    case "remit":
                    default:
                        issueTitle = "Cash Out";
                        break;
                }
                String title = issueTitle;
                // The state's issue loader is cast to TicketFieldsRepository to call loadTree;
                // that cast throws if the loader is any other TreeCallbacks type.
                TreeCallbacks issueLoader = state.issueLoader;
                ((TicketFieldsRepository) issueLoader).loadTree(new ContextualIssuesCallback(state,
                        title, this));
                viewUi.showTransactionInfo(supportView);
            }
            // sellOrder.outlet must be non-null here, because its id is read without a check.
            viewModel.loadDetail(sellOrder.outlet.id);
            viewModel.loadWallet(sellOrder.orderId);
        } else if (walletEntry != null) {
            viewUi.setCallback(walletEntry);
            viewUi.setLoading(true);
            if (!TextUtils.isEmpty(walletEntry.provider)) {
                // setValue delivers the existing provider through the same observer that a fetched
                // id would use, so both sources rebind the view the same way.
                viewModel.getTransactionIdLiveData().setValue(walletEntry.provider);
            } else if (walletEntry.isPreissuedWithCode()) {
                viewModel.fetchTransactionIdFromCache(walletEntry.confirmationCode);
            } else if (walletEntry.isPreissuedWithName()) {
                viewModel.fetchTransactionId(walletEntry.paymentCode);
            }
        }
        // Storage permission needed to save the shared receipt image
        if (ImageUtils.isBelowAndroidQ()) {
            // Below Android Q the flow checks and requests write storage, and from Q on it checks
            // read storage. Both use request code 1, which onRequestPermissionsResult handles.
            lifecycleHelper = new PermissionController(new WriteStorageRationale(
                    viewUi.getRootView()),
                    new PermissionHandler() {
                @Override
                public PermissionState getPermissionState() {
                    return WalletUtils.checkWriteStoragePermission(TransactionDetailActivity.this);
                }

                @Override
                public void requestPermission() {
                    WalletUtils.requestWriteStoragePermission(TransactionDetailActivity.this, 1);
                }

                @Override
                public void onGranted() {
                    refreshTransaction(TransactionDetailActivity.this);
                }
            });
        } else {
            lifecycleHelper = new PermissionController(new ReadStorageRationale(
                    viewUi.getRootView()),
                    new PermissionHandler() {
                @Override
                public PermissionState getPermissionState() {
                    return WalletUtils.checkReadStoragePermission(TransactionDetailActivity.this);
                }

                @Override
                public void requestPermission() {
                    WalletUtils.requestReadStoragePermission(TransactionDetailActivity.this, 1);
                }

                @Override
                public void onGranted() {
                    refreshTransaction(TransactionDetailActivity.this);
                }
            });
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow takes the same route as the system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // lifecycleHelper is registered as a listener only between onStart and onStop, so it
        // receives permission events only while the screen is visible.
        lifecycleHelper.permissions.addListener(lifecycleHelper);
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleHelper.permissions.removeListener(lifecycleHelper);
    }

    /**
     * Static bridge used by the share URI observer to reach shareImage on the given activity.
     */
    public static void shareImageFrom(TransactionDetailActivity activity, Uri uri) {
        activity.shareImage(uri);
    }

    public final void shareImage(Uri uri) {
        // Builds a PNG send intent whose stream URI carries read permission for the receiving app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/png");

        String title = "Share with";
        Intent chooser = Intent.createChooser(intent, title);
        // Read access to the URI is also granted explicitly to every package that resolves the
        // chooser intent. This covers targets that do not honour the intent's grant flag.
        List<ResolveInfo> resInfoList =
                this.getPackageManager()
                        .queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo packageInfo : resInfoList) {
            this.grantUriPermission(packageInfo.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivity(chooser);
    }

    /**
     * Prepares the receipt image for whichever record is present, with the order checked first.
     * The view model publishes the resulting URI through the share LiveData; with neither record
     * present, nothing happens.
     */
    public static void refreshTransaction(TransactionDetailActivity activity) {
        if (activity.sellOrder != null) {
            activity.viewModel.prepareShare(activity, activity.viewUiType, activity.sellOrder);
        } else if (activity.walletEntry != null){
            activity.viewModel.prepareShare(activity, activity.viewUiType, activity.walletEntry);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        // Request code 1 is the code both permission handlers use. ensureGranted re-checks the
        // permission state, and no other request code is handled.
        switch (requestCode) {
            case 1: {
                lifecycleHelper.ensureGranted();
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With neither flag set, for example when launched through createSellOrderIntent, closing
        // this screen opens MainActivity with CLEAR_TOP, which clears the screens above it. When
        // launched from the history or with support shown, it simply finishes.
        super.onBackPressed();
        if (!fromTransactionHistory && !showSupport) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void shareAny() {
        if (sellOrder != null) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, sellOrder.getSettlementReference());
            startActivity(Intent.createChooser(sharingIntent, "Share using"));
        }
    }

    @Override
    public void shareSms() {
        if (sellOrder != null) {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:"));
            smsIntent.putExtra("sms_body", sellOrder.getSettlementReference());
            startActivity(Intent.createChooser(smsIntent, "Share using"));
        }
    }

    @Override
    public void copyDetails() {
        if (sellOrder != null) {
            ClipData clip = ClipData.newPlainText("Claiming Code", sellOrder
                    .getSettlementReference());
            copyToClipboard(clip);
        }
    }

    @Override
    public void openCamera() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
        finish();
    }

    @Override
    public void openGallery() {
        Intent intent = new Intent(this, PayBillsActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
        finish();
    }

    @Override
    public void openShare() {
        if (walletEntry != null) {
            String txId = viewModel.getTransactionIdLiveData().getValue();
            if (walletEntry != null) {
                CryptoInfoRepository repo = new CryptoInfoRepository(this);
                CryptoDisclaimerFactory disclaimerFactory = new CryptoDisclaimerFactory(getResources());
                WalletConfigFactory configFactory = new WalletConfigFactory(repo, disclaimerFactory);
                CurrencyItem config = configFactory.createConfig(walletEntry.currency);
                String baseUrl = config.blockchainLinkProvider;
                // A null base, the literal text "null" as base, or an empty id shows an error bar
                // and reports the base and id values instead of opening a link.
                if (baseUrl != null && !TextUtils.isEmpty(txId)
                && !baseUrl.equalsIgnoreCase("null")) {
                    AppUtils.openUrl(this, baseUrl + "/" + txId);
                } else {
                    MessageBar.make(this, "Invalid blockchain record link", MessageBar.STYLE_ERROR).show();
                    WalletUtils.reportMessage(String.format("TransactionDetailActivity onShowExternalReferenceClicked(): Invalid blockchain record link: base %s id %s", baseUrl, txId));
                }
            }

        }
    }


    @Override
    public void openBrowser() {
        WalletUtils.logEvent(this, "Transaction Details", new Pair<String, String>("type", transactionType),
                new Pair<String, String>("action", "User Clicks Transact Again"));
        if (walletEntry != null) {
            Intent intent = new Intent(this, WalletSendActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            intent.putExtra("currency", walletEntry.currency);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void openDetail() {
        Intent intent = new Intent(this, EntertainmentListingActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
        finish();
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
    }

    @Override
    public void copyAddress() {
        String copiedValue = null;
        if (sellOrder != null) {
            copyToClipboard(ClipData.newPlainText("Order Number",
                    AppUtils.toDisplayString(sellOrder.orderId)));
            return;
        }
        if (walletEntry != null) {
            if (walletEntry.externalAccount != null) {
                copiedValue = AppUtils.toDisplayString(walletEntry.externalAccount.id);
            } else if (walletEntry.isPreissuedWithCode()) {
                copiedValue = AppUtils.toDisplayString(walletEntry.confirmationCode);
            } else if (walletEntry.isPreissuedWithName()) {
                copiedValue = AppUtils.toDisplayString(walletEntry.paymentCode);
            } else {
                copiedValue = AppUtils.toDisplayString(walletEntry.email);
            }
        }
        // Nothing is copied when the chosen value is empty or the literal text "null", or when
        // neither record exists.
        if (TextUtils.isEmpty(copiedValue) || copiedValue.equals("null")) { return; }
        ClipData clip = ClipData.newPlainText("Order Number", copiedValue);
        copyToClipboard(clip);
    }

    @Override
    public void refreshData() {
        if (walletEntry != null) {
            ClipData clip = ClipData.newPlainText("Wallet address", walletEntry
                    .counterpartyName);
            copyToClipboard(clip);

        }
    }

    @Override
    public void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "Loading...");
    }

    @Override
    public void hideProgress() {
        // The dismissal is skipped when no dialog is showing or the activity is finishing.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Loads the sell order again; wallet entries have nothing to reload.
     */
    @Override
    public void onRetry() {
        if (sellOrder != null) {
            viewModel.loadWallet(sellOrder.orderId);
        }
    }

    @Override
    public void shareAddress() {
        WalletUtils.logEvent(this, "Transaction Details", new Pair<String, String>("type", transactionType),
                new Pair<String, String>("action", "User Clicks Transact Again"));
        Intent intent = new Intent(this, JaldeTiaActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
        finish();
    }

    @Override
    public void showToast(String message) {
        WalletUtils.logEvent(this, "Transaction Details", new Pair<String, String>("type", transactionType),
                new Pair<String, String>("action", "User Clicks Add to Favorites"));
        if (sellOrder != null) {
            if (sellOrder.isBillsPayment()) {
                viewModel.addFavorite(sellOrder.orderId);
            } else if (sellOrder.isLoad()) {
                Intent intent = new Intent(this, JaldeTiaFavoriteActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                intent.putExtra("sellorder", sellOrder);
                startActivity(intent);
            }
        }
    }

    @Override
    public void dismissDialog() {
        if (sellOrder != null) {
            ClipData clip = ClipData.newPlainText("Claiming Code", sellOrder.remark);
            copyToClipboard(clip);
        }
    }

    @Override
    public void openWallet() {
        WalletUtils.logEvent(this, "Transaction Details", new Pair<String, String>("type", transactionType),
                new Pair<String, String>("action", "User Clicks Need Help"));

        navigation.loadTree(new TreeCallbacks.TreeEventListener() {
            TreeItem mainIssue;
            final String category;
            List<TreeItem> treeList = new ArrayList<>();
            {
                String issueTitle = "";
                switch (viewUiType) {
                    case "crypto":
                        issueTitle = sellOrder != null ? "Cash Out" : "Wallet Transfer";
                        break;
                    case "p2p":
                    case "convert":
                        issueTitle = "Wallet Transfer";
                        break;
                    case "bills":
                        issueTitle = "Pay Bills";
                        break;
                    case "load":
                        issueTitle = "Buy Load";
                        break;
                    case "cashout":
                    case "mlhuillier":
                    case "remit":
                    case "pelbetec":
                    default:
                        issueTitle = "Cash Out";
                        break;
                }
                category = issueTitle;
            }

            @Override
            public void onTitleChanged(String title) {
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(TransactionDetailActivity.this, title, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChildrenChanged(List<TreeItem> children) {
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }

                if (children != null && children.size() > 0) {
                    // The first child whose key equals the category is kept. mainIssue is a field
                    // of the listener, so a match found earlier survives later callbacks.
                    for (int i = 0; mainIssue == null && i < children.size(); i++) {
                        if (category.equals(children.get(i).key)) {
                            mainIssue = children.get(i);
                        }
                    }
                }
                // When no child matches, or the list is null or empty, a bare TreeItem carrying
                // only the category key is sent instead.
                if (mainIssue == null) {
                    mainIssue = new TreeItem();
                    mainIssue.key = category;
                }
                Intent intent = new Intent(TransactionDetailActivity.this, ReportIssueActivity.class);
                intent.putExtra("MAIN_ISSUE", mainIssue);
                intent.putExtra("pin", AppSession.getInstance().pin);
                if (sellOrder != null) {
                    intent.putExtra("TRANSACTION", TicketSummary.fromUpdate(sellOrder));
                } else if (walletEntry != null) {
                    // A wallet entry has no ticket summary of its own, so one is built. requestId
                    // holds the email, subject the display amount, updatedAt the date as
                    // month/day/year with 12-hour time, and description a readable status.
                    TicketSummary walletTransaction = new TicketSummary();
                    walletTransaction.requestId = walletEntry.email;
                    walletTransaction.subject = walletEntry.getDisplayAmount(null);
                    if (walletEntry.date != null) {
                        SimpleDateFormat sdf =
                                new SimpleDateFormat("MM/dd/yy hh:mm aa");
                        walletTransaction.updatedAt = sdf.format(walletEntry.date);
                    }
                    // transactionCode must be non-null. The values "success", "pending" and
                    // "failed" get fixed phrases; any other code is passed through unchanged.
                    if (walletEntry.transactionCode.equals("success")) {
                        walletTransaction.description = "Payment successful";
                    } else if (walletEntry.transactionCode.equals("pending")) {
                        walletTransaction.description = "Waiting for confirmations";
                    } else if (walletEntry.transactionCode.equals("failed")) {
                        walletTransaction.description = "Payment failed";
                    } else {
                        walletTransaction.description = walletEntry.transactionCode;
                    }
                    walletTransaction.action = walletEntry.getAction();
                    intent.putExtra("TRANSACTION", walletTransaction);
                }

                startActivity(intent);
            }
        });
    }

    @Override
    public void openReceive() {
        Intent intent = new Intent(this, ConvertActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
        finish();
    }

    public final void copyToClipboard(ClipData clip) {
        // Puts the clip on the system clipboard, then confirms with a snackbar on the content
        // root. Snackbar treats a positive duration as milliseconds, so it shows for two seconds.
        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
        Snackbar.make(findViewById(android.R.id.content),
                "Copied to clipboard", 2000).show();
    }


    /**
     * Builds a launch intent for an order without the history and support flags, so both read as
     * false in initHook and back navigation goes to MainActivity.
     */
    public static Intent createSellOrderIntent(Activity activity,
                                               Order sellOrder, String viewUiType) {
        Intent intent = new Intent(activity, TransactionDetailActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("sellOrder", sellOrder);
        intent.putExtra("viewUiType", viewUiType);
        return intent;
    }

    /**
     * Starts the screen for an order with request code 1. fromTransactionHistory and showSupport
     * control back navigation, and showSupport also controls the inline support view.
     */
    public static void launchForSellOrder(Activity activity,
                                          Order sellOrder, String viewUiType,
                                          boolean fromTransactionHistory,
                                          boolean showSupport) {
        Intent intent = new Intent(activity, TransactionDetailActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("sellOrder", sellOrder);
        intent.putExtra("viewUiType", viewUiType);
        intent.putExtra("from_transaction_history", fromTransactionHistory);
        intent.putExtra("showSupport", showSupport);
        ActivityCompat.startActivityForResult(activity, intent, 1, null);
    }

    /**
     * Same as launchForSellOrder, but passes a wallet Transaction under the "walletEntry" key,
     * which sends onCreate down the wallet path.
     */
    public static void launchForWalletEntry(Activity activity, Transaction walletEntry,
                                            String viewUiType,
                                            boolean fromTransactionHistory,
                                            boolean showSupport) {
        Intent intent = new Intent(activity, TransactionDetailActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("walletEntry", walletEntry);
        intent.putExtra("viewUiType", viewUiType);
        intent.putExtra("from_transaction_history", fromTransactionHistory);
        intent.putExtra("showSupport", showSupport);
        ActivityCompat.startActivityForResult(activity, intent, 1, null);
    }
}
