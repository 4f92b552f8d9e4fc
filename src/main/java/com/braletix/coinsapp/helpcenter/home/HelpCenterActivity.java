/*
 * Drives the help center home screen: a HelpCenterView draws it, a HelpCenterViewModel loads its
 * data, and LiveData observers set in onCreate push each result into the view. Loading a JWT token
 * starts the support data: each token received becomes the Zendesk identity and triggers loading
 * of active messages and suggested topics. Recent transactions load separately, from the session
 * wallet's address through a HistoryMerger. Callbacks from the view log an analytics event and
 * route to other screens, and a tapped history row is dispatched by its runtime type and, for
 * orders, by outlet id.
 */
package com.braletix.coinsapp.helpcenter.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.lifecycle.ViewModelProvider;

import com.braletix.coinsapp.helpcenter.articles.views.HelpCenterArticleActivity;
import com.braletix.coinsapp.helpcenter.issues.listing.IssueTypesActivity;
import com.braletix.coinsapp.services.fendatia.view.receive.FendaTiaReceiveActivity;
import com.braletix.coinsapp.transactiondetail.view.TransactionDetailActivity;
import com.braletix.coinsapp.views.AllServicesActivity;
import com.braletix.coinsapp.views.BeepTransactionActivity;
import com.braletix.coinsapp.views.BuyOrderSentActivity;
import com.braletix.coinsapp.views.ExchangeDetailsActivity;
import com.braletix.coinsapp.views.RedEnvelopeTransactionActivity;
import com.braletix.coinsapp.views.WalletHistoryActivity;
import com.braletix.coinsapp.torbetia.TorbeTiaTransactionDetails;
import com.devspark.appmsg.AppMsg;
import com.segment.analytics.Analytics;

import app.mobile.core.account.AppSession;
import app.account.BuyOrder;
import app.account.HistoryItem;
import app.account.HistoryMerger;
import app.account.Order;
import app.account.StatusHistoryItem;
import app.account.Transaction;
import app.account.Wallet;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.redenvelope.RedEnvelopeItem;
import app.redenvelope.RedEnvelopeRequest;
import app.redenvelope.usecase.RedemptionByIdUseCase;
import app.ui.base.MessageActivity;
import app.ui.card.CardFactory;
import app.helpcenter.model.ArticleItem;
import app.helpcenter.support.HelpCenterView;
import app.helpcenter.support.HelpCenterViewModel;
import app.helpcenter.support.HelpCenterViewModelFactory;
import app.helpcenter.zendesk.HelpCenterCallbacks;
import app.helpcenter.zendesk.HelpCenterUpdates;
import app.navigation.SessionAwareNavigator;
import fendatia.mapper.RedemptionMapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;
import zendesk.support.Request;
import zendesk.support.SearchArticle;
import zendesk.support.request.RequestActivity;

public class HelpCenterActivity extends MessageActivity implements HelpCenterView.Listener {

    /**
     * Set once a token has been applied as the Zendesk identity. Nothing here sets it back to
     * false, so from then on every onResume reloads active messages.
     */
    public boolean identityChanged;
    /**
     * Built from wallet in onCreate and passed, together with the wallet address, to every
     * recent-transactions load.
     */
    public HistoryMerger historyMerger;
    /**
     * May be null when the session has no such wallet; refreshRecentTransactions checks it before
     * use.
     */
    public Wallet wallet;
    public HelpCenterViewModel helpCenterViewModel;
    public HelpCenterView helpCenterView;
    /**
     * Shared by the state observer and onTransactionClick, it holds whichever progress dialog was
     * shown last. Each dismiss path first checks that the dialog is still showing and that the
     * activity is not finishing.
     */
    public ProgressDialog loadingDialog;

    @Override
    public void onCreateRequestClick() {
        // Requests a fresh token; the token observer in onCreate then resets the identity and
        // reloads messages and topics.
        helpCenterViewModel.loadToken();
    }

    @Override
    public void initListeners() {
        HelpCenterViewModelFactory factory = new HelpCenterViewModelFactory(getApplication());
        // A ViewModelProvider scoped to this activity returns the existing HelpCenterViewModel if
        // one is already held, so the factory only builds a new one when none exists.
        helpCenterViewModel = new ViewModelProvider(this, factory).get(HelpCenterViewModel.class);
    }

    @Override
    public void initViews() {
        CardFactory viewUiFactory = getPresenter().getCardFactory();
        // Builds the home view from the card factory's owner and inflater; onCreate then uses its
        // root view as the content view.
        helpCenterView = new HelpCenterHomeViewUiImpl(viewUiFactory.owner, viewUiFactory.inflater, null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // helpCenterView and helpCenterViewModel are only assigned in initViews and initListeners,
        // so both must have run by this point.
        setContentView(helpCenterView.getRootView());

        showTitle("Help Center");
        Analytics.with(this).screen(null, HelpCenterActivity.class.getSimpleName(), null, null);

        wallet = AppSession.getInstance().getPbtcWallet();
        historyMerger = new HistoryMerger(wallet);

        // Starts two independent loads: the token chain for messages and topics, and the
        // wallet-based transaction history.
        helpCenterViewModel.loadToken();
        refreshRecentTransactions();

        helpCenterViewModel.getActiveMessages().observe(this, userMessages -> {
            helpCenterView.showActiveMessages(userMessages);
        });

        helpCenterViewModel.getSuggestedTopics().observe(this, suggestedTopicsItems -> {
            helpCenterView.showSuggestedTopics(suggestedTopicsItems);
        });

        helpCenterViewModel.getRecentTransactions().observe(this, recentTransactionsItems -> {
            helpCenterView.showLoadingState();
            helpCenterView.showRecentTransactions(recentTransactionsItems);
        });

        // Receives the order that onTransactionClick hands to loadGameCreditOutlets for outlets
        // starting with "bills_payment", so the detail screen opens only once the view model emits
        // here. An order that is neither cancelled, bills nor load opens as cashout.
        helpCenterViewModel.getGameCreditOutlet().observe(this, order -> {
            // Cancelled is checked first, so a cancelled bills or load order still opens as
            // "pelbetec".
            if (order.cancelled) {
                TransactionDetailActivity.launchForSellOrder(this, order, "pelbetec", false, true);
            } else if (order.isBillsPayment()) {
                TransactionDetailActivity.launchForSellOrder(this, order, "bills", false, true);
            } else if (order.isLoad()) {
                TransactionDetailActivity.launchForSellOrder(this, order, "load", false, true);
            } else {
                TransactionDetailActivity.launchForSellOrder(this, order, "cashout", false, true);
            }
        });

        // Runs on every token emission, so each loadToken call resets the identity and reloads
        // both lists.
        helpCenterViewModel.getToken().observe(this, jwtToken -> {
            JwtIdentity jwtIdentity = new JwtIdentity(jwtToken);
            Zendesk.INSTANCE.setIdentity(jwtIdentity);
            identityChanged = true;
            helpCenterViewModel.loadActiveMessages();
            helpCenterViewModel.loadSuggestedTopics();
        });

        helpCenterViewModel.getState().observe(this, viewEvent -> {
            // Dispatches on the status string: the three game-credit statuses show or dismiss
            // loadingDialog, and the others set the view's state. Statuses not listed here are
            // ignored.
            if (viewEvent.status.equals(HelpCenterViewModel.ViewEvent.LOAD_GAME_CREDIT_OUTLETS_LOADING)) {
                loadingDialog = ProgressDialog.show(this, null, "Loading...");
            } else if (viewEvent.status.equals(HelpCenterViewModel.ViewEvent.LOAD_GAME_CREDIT_OUTLETS_SUCCESS)) {
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.dismiss();
                }
            } else if (viewEvent.status.equals(HelpCenterViewModel.ViewEvent.LOAD_GAME_CREDIT_OUTLETS_ERROR)) {
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.dismiss();
                }
            } else if (viewEvent.status.equals(HelpCenterViewModel.ViewEvent.ACTIVE_MESSAGES_LOAD_SUCCESS)) {
                helpCenterView.showErrorState();
            } else if (viewEvent.status.equals(HelpCenterViewModel.ViewEvent.ACTIVE_MESSAGES_LOAD_ERROR)) {
                helpCenterView.showErrorState();
                helpCenterView.hideProgress();
            } else if (viewEvent.status.equals(HelpCenterViewModel.ViewEvent.SUGGESTED_TOPICS_LOAD_ERROR)) {
                helpCenterView.showEmptyState();
            } else if (viewEvent.status.equals(HelpCenterViewModel.ViewEvent.RECENT_TRANSACTIONS_LOAD_ERROR)) {
                helpCenterView.showLoadingState();
                helpCenterView.showProgress();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads history only when a wallet exists and returns an address. Otherwise nothing loads and
     * the recent-transactions observer gets no new value.
     */
    public final void refreshRecentTransactions() {
        if (wallet != null && wallet.getAddress(this) != null) {
            helpCenterViewModel.loadRecentTransactions(wallet.getAddress(this), historyMerger);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped until the first token has arrived, because the token observer itself loads
        // messages the first time.
        if (identityChanged) {
            helpCenterViewModel.loadActiveMessages();
        }
    }

    @Override
    public void onRefresh() {
        // Reloads active messages only; suggested topics and recent transactions are left as they
        // are.
        helpCenterViewModel.loadActiveMessages();
    }

    @Override
    public void onSearchClick() {
        // Opens the wallet history screen, passing the session pin as most screens started here
        // do.
        Analytics.with(this).track("Help_User Clicks See Recent Transactions", null, null);
        Intent intent = new Intent(this, WalletHistoryActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
    }

    @Override
    public void onRequestClick(Request request) {
        Analytics.with(this).track("Help_User Clicks Pending Message", null, null);
        // Before the Zendesk request screen opens for this id and subject, markSeen records the
        // request's id and current comment count through fileCache cast to HelpCenterUpdates.
        HelpCenterCallbacks callbacks = getAppInstance().getServices().fileCache;
        ((HelpCenterUpdates) callbacks).markSeen(request.getId(), request.getCommentCount());

        RequestActivity
                .builder()
                .withRequestId(request.getId())
                .withRequestSubject(request.getSubject())
                .show(this);
    }

    @Override
    public void onArticleClick(SearchArticle article) {
        Analytics.with(this).track("Help_User Clicks Article", null, null);
        // The article is wrapped in an ArticleItem and passed as an extra. The intent is built on
        // the navigator's own activity and handed to startIfLoggedIn instead of startActivity.
        ArticleItem articleItem = new ArticleItem(article.getArticle());

        SessionAwareNavigator navigator = new SessionAwareNavigator(this);
        Activity activity = navigator.activity;
        Intent intent = new Intent(activity, HelpCenterArticleActivity.class);
        intent.putExtra("article", articleItem);
        intent.putExtra("pin", AppSession.getInstance().pin);
        navigator.startIfLoggedIn(intent);
    }

    @Override
    public void onTransactionClick(HistoryItem entry) {
        Analytics.with(this).track("Help_User Clicks Transaction", null, null);
        // Routes by runtime type: Transaction rows first, then StatusHistoryItem rows, where
        // BuyOrder is checked before Order. Any other HistoryItem does nothing beyond the
        // analytics event.
        if (entry instanceof Transaction) {
            Transaction t = (Transaction) entry;

            // A non-null paymentType sends the row to the redemption lookup whatever its
            // attachments; only rows without one reach the exchange and p2p branches.
            if (t.paymentType != null) {
                // Provider wins when it is non-blank and not the literal text "null". After that
                // come statusText, then method, then extra; if all are null, none is set.
                if (t.provider != null && !t.provider.trim().isEmpty() && !t.provider.equalsIgnoreCase("null")) {
                    // For example, provider "NULL" with statusText "Paid" gives transactionId
                    // "Paid". Provider " ABC " passes the checks and is stored untrimmed.
                    t.paymentType.transactionId = t.provider;
                } else if (t.statusText != null) {
                    t.paymentType.transactionId = t.statusText;
                } else if (t.method != null) {
                    t.paymentType.transactionId = t.method;
                } else if (t.extra != null) {
                    t.paymentType.transactionId = t.extra;
                }

                // The row holds only the redemption's id, so the redemption is loaded by it before
                // its Ang Pao screen opens.
                RedemptionByIdUseCase redemptionLoader = new RedemptionByIdUseCase(getAppInstance().getApiProvider().getHelpCenterService(), new RedemptionMapper());
                // paymentType.title is used as the redemption id.
                redemptionLoader.redEnvelopeId = t.paymentType.title;
                loadingDialog = ProgressDialog.show(this, null, "Loading...");
                // Works on the io scheduler and delivers on the main thread, so both callbacks can
                // dismiss the dialog and start activities directly.
                redemptionLoader.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<RedEnvelopeItem>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<RedEnvelopeItem> result) {
                        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                            loadingDialog.dismiss();
                        }
                        FendaTiaReceiveActivity.startWithRedemption(HelpCenterActivity.this, result.value);
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                            loadingDialog.dismiss();
                        }
                        // On error only a generic alert is shown, and the Ang Pao screen does not
                        // open.
                        AppMsg.makeText(HelpCenterActivity.this, "Connection Error", AppMsg.STYLE_ALERT).show();
                    }
                });
            } else if (t.attachmentInfo != null && t.hasAttachment) {
                Intent exchangeDetails = new Intent(this, ExchangeDetailsActivity.class);
                exchangeDetails.putExtra("pin", AppSession.getInstance().pin);
                exchangeDetails.putExtra("exchange", t.attachmentInfo);
                startActivityForResult(exchangeDetails, 0);
            } else {
                // Any other transaction opens the detail screen labelled "p2p".
                TransactionDetailActivity.launchForWalletEntry(this, t, "p2p", false, true);
            }
        } else if (entry instanceof StatusHistoryItem) {
            StatusHistoryItem item = (StatusHistoryItem) entry;

            if (item instanceof BuyOrder) {
                BuyOrder buyOrder = (BuyOrder) item;
                // Buy orders whose payment method id starts with "wu_deposit" open the TorbeTia
                // details screen with a validation request built from the order. All other buy
                // orders open the order-sent screen marked as not new.
                if (buyOrder.paymentMethodInfo.id.startsWith("wu_deposit")) {
                    Intent intent = new Intent(this, TorbeTiaTransactionDetails.class);
                    intent.putExtra("EXTRA_CASH_IN", buyOrder.toValidationRequest());
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    intent.putExtra("zd_show_contextual_key", true);
                    intent.putExtra("order", buyOrder);
                    startActivity(intent);
                } else {
                    Intent orderIntent = new Intent(this, BuyOrderSentActivity.class);
                    orderIntent.putExtra("new_order", false);
                    orderIntent.putExtra("order", buyOrder);
                    orderIntent.putExtra("pin", AppSession.getInstance().pin);
                    orderIntent.putExtra("zd_show_contextual_key", true);
                    startActivityForResult(orderIntent, 0);
                }
            } else if (item instanceof Order) {
                Order order = (Order) item;
                // The checks run in order and the first match wins. An outlet starting with
                // "bills_payment" goes through the view model's outlet load even if isBillsPayment
                // is also true, and isLoad wins over the gaming_pin, entertainment and bills
                // checks below it.
                if (order.outlet.id.startsWith("bills_payment")) {
                    helpCenterViewModel.loadGameCreditOutlets(order, this);
                } else if (order.outlet.id.equals("project_ps")) {
                    Intent intent = new Intent(this, BeepTransactionActivity.class);
                    intent.putExtra("sellOrder", order);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    intent.putExtra("zd_show_contextual_key", true);
                    startActivityForResult(intent, 0);
                } else if (order.outlet.id.equals("red_envelope")) {
                    RedEnvelopeRequest envelopeRequest = new RedEnvelopeRequest();
                    // The red envelope screen receives a request carrying only the order id as its
                    // reference, plus the fromHistory flag.
                    envelopeRequest.reference = order.orderId;
                    Intent intent = new Intent(this, RedEnvelopeTransactionActivity.class);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    intent.putExtra("redEnvelope", envelopeRequest);
                    intent.putExtra("fromHistory", true);
                    intent.putExtra("zd_show_contextual_key", true);
                    startActivityForResult(intent, 0);
                } else if (order.isLoad()) {
                    TransactionDetailActivity.launchForSellOrder(this, order, "load", false, true);
                } else if (order.outlet.id.startsWith("gaming_pin")) {
                    TransactionDetailActivity.launchForSellOrder(this, order, "pelbetec", false, true);
                } else if (order.outlet.id.startsWith("entertainment")) {
                    TransactionDetailActivity.launchForSellOrder(this, order, "entertainment", false, true);
                } else if (order.isBillsPayment()) {
                    TransactionDetailActivity.launchForSellOrder(this, order, "bills", false, true);
                } else if (order.outlet.id.equals(TransactionDetailActivity.withdrawalTypes[0])) {
                    TransactionDetailActivity.launchForSellOrder(this, order, "mlhuillier", false, true);
                } else {
                    TransactionDetailActivity.launchForSellOrder(this, order, "cashout", false, true);
                }
            }
        }
    }

    @Override
    public void onContactClick() {
        Analytics.with(this).track("Help_User Clicks See All Topics", null, null);

        Intent intent = new Intent(this, WebHelpCenterActivity.class);
        // Opens the web help center at a fixed English-language help center address, with the
        // session pin.
        intent.setData(Uri.parse("https://helpcenter.example/hc/en-us"));
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
    }

    @Override
    public void onHelpClick() {
        // Only reloads recent transactions; no screen opens.
        refreshRecentTransactions();
    }

    @Override
    public void onBackClick() {
        Analytics.with(this).track("Help_User Clicks See All Messages", null, null);

        // Opens the full list of the user's support requests.
        Intent intent = new Intent(this, AllMessagesActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
    }

    @Override
    public void onP2PClick() {
        Analytics.with(this).track("Help_User Clicks Message Different Issue", null, null);

        // Starts IssueTypesActivity with the session pin; no result is requested.
        Intent intent = new Intent(this, IssueTypesActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
    }

    @Override
    public void onTermsClick() {
        // Opens AllServicesActivity for a result with request code 0.
        Intent intent = new Intent(this, AllServicesActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onTransactionsClick() {
        // Fetches a new token just as onCreateRequestClick does; the token observer then resets
        // the identity and reloads messages and topics.
        helpCenterViewModel.loadToken();
    }
}
