/*
 * Builds a support screen that shows the user's recent support requests, a few suggested help
 * articles and up to five recent wallet transactions, each with a link to a fuller list. onCreate
 * wires the views and starts two background tasks in parallel. ZendeskTokenTask fetches a user
 * token from the backend, sets it as the Zendesk identity and raises identityLoaded, then loads
 * requests and articles. TransactionListTask loads and merges the wallet history, then builds one
 * HelpItemView row per kept item. Tapping a row goes through TransactionClickListener to a detail
 * screen; red envelope redemptions first pass through RedemptionDetailsTask.
 */
package com.braletix.coinsapp.zendesk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.BuyOrderTransaction;
import com.braletix.asia.coinslibrary.CryptoCurrency;
import com.braletix.asia.coinslibrary.CurrencyManager;
import com.braletix.asia.coinslibrary.DatedItem;
import com.braletix.asia.coinslibrary.OrderLike;
import com.braletix.asia.coinslibrary.SellOrderTransaction;
import com.braletix.asia.coinslibrary.TransactionHistory;
import com.braletix.asia.coinslibrary.Wallet;
import com.braletix.asia.coinslibrary.WalletEntry;
import com.braletix.asia.coinslibrary.outlets.Product;
import com.braletix.asia.coinslibrary.redenvelopes.RedEnvelope;
import com.braletix.asia.coinslibrary.redenvelopes.RedEnvelopeRedemption;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import app.ui.BaseActivity;
import app.config.ContactLookup;
import app.config.ContactInfo;
import wallet.util.WalletUtils;
import com.braletix.coinsapp.views.BeepTransactionActivity;
import com.braletix.coinsapp.views.BillPaymentSuccessfulActivity;
import com.braletix.coinsapp.views.JaldeTiaCompleteActivity;
import com.braletix.coinsapp.views.BuyOrderSentActivity;
import com.braletix.coinsapp.views.ExchangeDetailsActivity;
import com.braletix.coinsapp.views.PaymentDetailsActivity;
import com.braletix.coinsapp.views.RedEnvelopeCreatedActivity;
import com.braletix.coinsapp.views.RedEnvelopeRedemptionDetailsActivity;
import com.braletix.coinsapp.views.WalletHistoryActivity;
import com.crashlytics.android.Crashlytics;
import com.segment.analytics.Analytics;
import com.zendesk.sdk.model.access.JwtIdentity;
import com.zendesk.sdk.model.helpcenter.ListArticleQuery;
import com.zendesk.sdk.model.helpcenter.SearchArticle;
import com.zendesk.sdk.model.request.Request;
import com.zendesk.sdk.network.HelpCenterProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.requests.ViewRequestActivity;
import com.zendesk.sdk.support.ViewArticleActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The view fields below are filled in onCreate and then read by the Zendesk callbacks and by the
 * inner AsyncTask subclasses, so onCreate must finish before either task or any callback touches
 * them.
 */
public class HelpCenterActivity extends BaseActivity {

    /**
     * Visible until the suggested-article query answers; both the success and the error callback
     * hide it.
     */
    ProgressBar suggestedTopicsProgress;
    /**
     * A single bold span instance, applied by loadRequests to the subject of every pending or
     * solved request row.
     */
    StyleSpan boldStyle;
    /**
     * Creates the request and article rows; each row is inflated with a null parent and then added
     * to its list by hand.
     */
    LayoutInflater inflater;
    LinearLayout suggestedTopicsList;
    /**
     * Cleared and rebuilt on every successful request load, so repeated loads from resume or
     * refresh do not stack up duplicate rows.
     */
    LinearLayout openMessagesList;
    TextView seeAllTopicsButton;
    TextView seeAllMessagesButton;
    /**
     * Shown or hidden together with openMessagesList and seeAllMessagesButton, so the whole
     * messages section appears or disappears as one.
     */
    TextView openMessagesLabel;
    /**
     * Shown by both article callbacks, so the contact entry stays reachable even when the article
     * query fails.
     */
    View messageUsButton;
    /**
     * Month/day/two-digit-year pattern used for request rows; transaction rows use HelpItemView's
     * own formats instead.
     */
    DateFormat dateFormat;
    /**
     * Twelve-hour clock with the locale's AM/PM marker, so an update at 14:05 prints as 02:05
     * followed by the PM marker.
     */
    DateFormat timeFormat;


    /**
     * A pull only reloads support requests; articles and transactions are loaded once per onCreate
     * and are not refreshed by it.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set only in ZendeskTokenTask.onPostExecute. The first onResume after onCreate runs while the
     * token is still loading and skips the reload; the first request list then comes from
     * onPostExecute instead.
     */
    private boolean identityLoaded = false;

    // Transaction History Components
    private LinearLayout transactionList;
    /**
     * Shown in onPreExecute and hidden in onPostExecute whether or not the load succeeded.
     */
    private ProgressBar transactionProgress;
    /**
     * Shown instead of transactionList when the load succeeds but the filter keeps no item; a
     * failed load leaves both as they were.
     */
    private View transactionListEmpty;
    private TextView seeAllTransactionsButton;
    /**
     * Taken from the session at creation; the background task checks it for null and for an
     * address before loading anything.
     */
    private Wallet wallet;
    /**
     * Built once around wallet. The background task fills it and onPostExecute reads its merged
     * item list, so it is the only state the two task phases share.
     */
    private TransactionHistory transactionHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set first, because every findViewById below searches it.
        setContentView(R.layout.activity_help_center);

        setActionBarTitle("Help Center");

        // Records a screen view under this class's simple name.
        Analytics.with(this).track(HelpCenterActivity.class.getSimpleName());

        // The casts assume each layout id is bound to the matching widget type; a mismatch throws
        // ClassCastException here at start-up.
        seeAllTransactionsButton = (TextView) findViewById(R.id.seeAllTransactions);
        seeAllTopicsButton = (TextView) findViewById(R.id.seeAllTopics);
        seeAllMessagesButton = (TextView) findViewById(R.id.seeAllMessages);
        transactionList = (LinearLayout) findViewById(R.id.transactionList);
        suggestedTopicsList = (LinearLayout) findViewById(R.id.suggestedTopics);
        openMessagesLabel = (TextView) findViewById(R.id.openMessagesLabel);
        openMessagesList = (LinearLayout) findViewById(R.id.openMessages);
        transactionProgress = (ProgressBar) findViewById(R.id.transactionListProgress);
        suggestedTopicsProgress = (ProgressBar) findViewById(R.id.suggestedTopicsProgress);
        transactionListEmpty = findViewById(R.id.transactionListEmpty);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        // The same colour is passed three times, so every step of the refresh animation uses it.
        swipeRefreshLayout.setColorSchemeResources(R.color.peacock_blue, R.color.peacock_blue, R.color.peacock_blue);
        messageUsButton = findViewById(R.id.messageUs);
        dateFormat = new SimpleDateFormat("MM/dd/yy");
        // Both formats are pinned to the device's current default zone, so request times print in
        // local time.
        dateFormat.setTimeZone(TimeZone.getDefault());
        timeFormat = new SimpleDateFormat("hh:mm aa");
        timeFormat.setTimeZone(TimeZone.getDefault());
        // A plain bold StyleSpan; loadRequests applies it over the whole subject of pending and
        // solved requests.
        boldStyle = new StyleSpan(Typeface.BOLD);
        inflater = LayoutInflater.from(this);

        wallet = AppSession.getInstance().getPbtcWallet();
        // Wraps the wallet before any load; the entry and order loaders used by
        // TransactionListTask hang off this object.
        transactionHistory = new TransactionHistory(wallet);

        // Each of the four buttons logs its own analytics event and then opens a screen, passing
        // the session pin as an extra that is read at click time.
        seeAllTransactionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.with(HelpCenterActivity.this).track("Help_User Clicks See Recent Transactions", null);
                Intent i = new Intent(HelpCenterActivity.this, WalletHistoryActivity.class);
                i.putExtra("pin", AppSession.getInstance().pin);
                startActivity(i);
            }
        });

        seeAllTopicsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.with(HelpCenterActivity.this).track("Help_User Clicks See All Topics", null);
                Intent i = new Intent(HelpCenterActivity.this, WebHelpCenterActivity.class);
                // The fixed help-center home page is passed as intent data, so
                // WebHelpCenterActivity receives it through getData.
                i.setData(Uri.parse("https://support.paybridge.example/hc/en-us"));
                i.putExtra("pin", AppSession.getInstance().pin);
                startActivity(i);
            }
        });

        seeAllMessagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.with(HelpCenterActivity.this).track("Help_User Clicks See All Messages", null);
                Intent i = new Intent(HelpCenterActivity.this, AllMessagesActivity.class);
                i.putExtra("pin", AppSession.getInstance().pin);
                startActivity(i);
            }
        });

        messageUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.with(HelpCenterActivity.this).track("Help_User Clicks Message Different Issue", null);
                // Leads to the issue-type picker, from which a new message to support starts.
                Intent i = new Intent(HelpCenterActivity.this, IssueTypesActivity.class);
                i.putExtra("pin", AppSession.getInstance().pin);
                startActivity(i);
            }
        });

        // Only loadRequests runs on refresh; both of its callbacks stop the spinner, so it always
        // ends.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRequests();
            }
        });

        // Both tasks use the shared thread pool so the token fetch and the history load run side
        // by side. Plain execute would queue them one after the other on the serial executor.
        ZendeskTokenTask tokenTask = new ZendeskTokenTask();
        tokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        TransactionListTask transactionListTask = new TransactionListTask();
        transactionListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Coming back to this screen, for example from a request or the message form, refreshes the
     * request list, but only once a Zendesk identity is in place.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (identityLoaded) {
            loadRequests();
        }
    }

    /**
     * Asks the Zendesk request provider for requests in four statuses and rebuilds the messages
     * section from the result. It is called from the token task, onResume and pull-to-refresh.
     */
    private void loadRequests() {
        ZendeskConfig.INSTANCE.provider().requestProvider().getRequests("new,open,pending,solved", new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(final List<Request> requests) {
                // Stopped in both callbacks, so a refresh started by a pull always ends.
                swipeRefreshLayout.setRefreshing(false);

                // Old rows are removed before the empty check, so an empty result also clears rows
                // left by an earlier load.
                openMessagesList.removeAllViews();
                // A null or empty list hides the label, the list and the see-all button together
                // and adds no rows.
                if (requests == null
                        || requests.size() == 0) {
                    openMessagesList.setVisibility(View.GONE);
                    openMessagesLabel.setVisibility(View.GONE);
                    seeAllMessagesButton.setVisibility(View.GONE);
                    return;
                }

                // Shows at most three requests in the order the provider returned them: five
                // requests give the first three, two give both.
                for (final Request request : requests
                        .subList(0, (requests.size() < 3) ? requests.size() : 3)) {

                    View item = inflater.inflate(R.layout.help_center_message_item, null);
                    TextView nameView = (TextView) item.findViewById(R.id.name);
                    TextView dateView = (TextView) item.findViewById(R.id.date);
                    // The time view is looked up with the Zendesk SDK's resource id rather than
                    // the app's, so the row layout must declare that id.
                    TextView timeView = (TextView) item.findViewById(com.zendesk.sdk.R.id.time);
                    ImageView unreadIcon = (ImageView) item.findViewById(R.id.unreadIcon);
                    ImageView solvedIcon = (ImageView) item.findViewById(R.id.solvedIcon);

                    // Status is matched exactly; "new" and "open" requests get neither icon and
                    // keep a plain subject.
                    boolean pending = request.getStatus().equals("pending");
                    boolean solved = request.getStatus().equals("solved");

                    unreadIcon.setVisibility((pending) ? View.VISIBLE : View.GONE);
                    solvedIcon.setVisibility((solved) ? View.VISIBLE : View.GONE);

                    // bold pending and solved requests
                    SpannableString subject = new SpannableString(request.getSubject());
                    if (pending
                            || solved) {
                        subject.setSpan(boldStyle, 0, subject.length(), 0);
                    }

                    nameView.setText(subject);
                    // With no public update time, the date and time fields stay as the freshly
                    // inflated layout has them.
                    final Date date = request.getPublicUpdatedAt();
                    if (date != null) {
                        dateView.setText(dateFormat.format(date));
                        timeView.setText(timeFormat.format(date));
                    }

                    openMessagesList.addView(item);
                    // Visibility is set again on every row; this is harmless and makes the section
                    // visible as soon as one row exists.
                    openMessagesList.setVisibility(View.VISIBLE);
                    openMessagesLabel.setVisibility(View.VISIBLE);
                    seeAllMessagesButton.setVisibility(View.VISIBLE);
                    // Each listener captures its own final request, so every row opens its own
                    // request by id, with the subject passed as well.
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.with(HelpCenterActivity.this).track("Help_User Clicks Pending Message", null);
                            Intent viewRequestIntent = new Intent(HelpCenterActivity.this, ViewRequestActivity.class);
                            viewRequestIntent.putExtra("requestId", request.getId());
                            viewRequestIntent.putExtra("subject", request.getSubject());
                            startActivity(viewRequestIntent);
                        }
                    });
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts false, but both switch branches assign it, so the returned value always comes
        // from one of them.
        boolean handled = false;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                // Set right after finish so the closing uses a slide to the right instead of the
                // default transition.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Raw AsyncTask, so doInBackground returns Object and onPostExecute casts the result back to
     * String.
     */
    final class ZendeskTokenTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object... params) {
            return fetchUserToken();
        }

        /**
         * Calls the backend's token endpoint with the session's auth headers and reads
         * "user_token" from the JSON reply. Any failure, whether network, parsing or a missing
         * key, is logged and reported, and null is returned.
         */
        private String fetchUserToken() {
            String userToken = null;

            try {
                // Auth headers come from the session for this activity; the raw List is handed
                // straight to ApiClient.get.
                List authHeaders = AppSession.getInstance().getAuthHeaders(HelpCenterActivity.this);
                String response = ApiClient.get("https://api.paybridge.example/v4/zendesk-support/usertoken",
                        null,
                        authHeaders,
                        null);

                // getString throws when the key is absent, so a reply without "user_token" ends in
                // the catch block and returns null.
                userToken = new JSONObject(response).getString("user_token");
            } catch (Exception e) {
                // A fixed breadcrumb is logged before the throwable is reported, so the report can
                // be tied to this step.
                Crashlytics.log(Log.DEBUG, "HelpCenter", "LoadZendeskToken");
                WalletUtils.reportThrowable(e);
            }

            return userToken;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The fetch returns null on failure; that null is passed on unchanged.
            String userToken = (String) result;

            // set identity
            JwtIdentity identity = new JwtIdentity(userToken);
            // The identity must be set before any provider call, which is why it comes before the
            // flag and the first request load.
            ZendeskConfig.INSTANCE.setIdentity(identity);
            // From now on onResume may reload requests; this task is the only place the flag is
            // raised.
            identityLoaded = true;
            loadRequests();


            // get suggested articles
            HelpCenterProvider provider = ZendeskConfig.INSTANCE.provider().helpCenterProvider();
            // Asks only for help-center articles carrying the "suggested" label.
            ListArticleQuery articleQuery = new ListArticleQuery();
            articleQuery.setLabelNames("suggested");


            provider.listArticles(articleQuery, new ZendeskCallback<List<SearchArticle>>() {
                @Override
                public void onSuccess(final List<SearchArticle> articles) {
                    // On success the spinner goes away and both the see-all-topics and message-us
                    // entries appear.
                    suggestedTopicsProgress.setVisibility(View.GONE);
                    seeAllTopicsButton.setVisibility(View.VISIBLE);
                    messageUsButton.setVisibility(View.VISIBLE);

                    // Adds at most five rows: eight articles give indices 0 to 4. The list is
                    // never cleared, which holds because this query runs once per token task and
                    // onCreate starts one such task.
                    for (int index = 0; index < articles.size() && index < 5; index++) {
                        final SearchArticle article = articles.get(index);

                        View item = inflater.inflate(R.layout.help_center_article_item, null);
                        TextView nameView = (TextView) item.findViewById(R.id.name);
                        nameView.setText(article.getArticle().getTitle());
                        suggestedTopicsList.addView(item);

                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.with(HelpCenterActivity.this).track("Help_User Clicks Article", null);
                                // Opens the SDK's article viewer directly with the article object,
                                // without a new network lookup.
                                ViewArticleActivity.startActivity(HelpCenterActivity.this, article.getArticle(), false, null, false);
                            }
                        });
                    }
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    // On error the see-all-topics link stays hidden but message-us is still shown,
                    // so the user can still reach support.
                    suggestedTopicsProgress.setVisibility(View.GONE);
                    seeAllTopicsButton.setVisibility(View.GONE);
                    messageUsButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Loads the wallet history off the main thread and fills the recent-transactions section:
     * onPreExecute shows the spinner, doInBackground loads and merges, and onPostExecute filters
     * and renders.
     */
    final class TransactionListTask extends AsyncTask {
        @Override
        protected final void onPreExecute() {
            transactionProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected final Object doInBackground(Object... params) {
            // Stays false when the wallet or its address is missing, which onPostExecute reports
            // as a connection error.
            Boolean success = false;

            // The address lookup runs on this background thread and needs the activity as context.
            if (wallet != null
                    && wallet.getAddress(HelpCenterActivity.this) != null) {
                // The && chain short-circuits: orders load only if entries loaded, and merge runs
                // only if both succeeded. Entries are requested for three currencies and three
                // kinds.
                success = transactionHistory.entryLoader.load("BTC,PBTC,ETH", "exchange,transfer,route")
                        && transactionHistory.orderLoader.load()
                        && transactionHistory.merge();
            }

            return success;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground always returns a non-null Boolean, so the unboxing in the if below
            // cannot meet a null.
            Boolean success = (Boolean) result;

            transactionProgress.setVisibility(View.GONE);

            if (success) {
                // Keeps at most five items in merged-history order. Wallet entries that carry an
                // order id or a memo, or that are direct exchanges, are skipped; every other item,
                // orders included, is kept.
                ArrayList<DatedItem> filteredTransactions = new ArrayList<DatedItem>();

                for (int index = 0; index < transactionHistory.getItems().size(); index++) {
                    // The check comes before each item, so the loop stops once five items are
                    // kept, however many it has scanned.
                    if (filteredTransactions.size() >= 5) {
                        break;
                    }

                    DatedItem item = (DatedItem) transactionHistory.getItems().get(index);

                    if (item instanceof WalletEntry) {
                        WalletEntry entry = (WalletEntry) item;
                        // An entry counts as an exchange only when it has an exchange object and
                        // is flagged direct; an indirect one passes this filter.
                        boolean isExchange = ((entry.exchange != null) && (entry.direct));

                        if (TextUtils.isEmpty(entry.orderId) && TextUtils.isEmpty(entry.memo) && !isExchange) {
                            filteredTransactions.add(item);
                        }
                    } else {
                        filteredTransactions.add(item);
                    }
                }

                // Zero kept items, for example a history made only of memo entries, shows the
                // empty view in place of the list.
                if (filteredTransactions.size() > 0) {
                    for (DatedItem transaction : filteredTransactions) {
                        // Each kept item gets a new row view; the transaction field is stored on
                        // it before the rest of the row is filled.
                        HelpItemView item = new HelpItemView(HelpCenterActivity.this);
                        item.transaction = transaction;
                        // Initial row state: badge hidden with the default avatar, profile image
                        // hidden, status text shown. The branches below override these per entry.
                        item.contactBadge.setVisibility(View.GONE);
                        item.contactBadge.setImageBitmap(item.defaultAvatar);
                        item.profileImage.setVisibility(View.GONE);
                        item.statusText.setVisibility(View.VISIBLE);

                        if (transaction instanceof WalletEntry) {
                            WalletEntry entry = (WalletEntry) transaction;
                            item.amountText.setVisibility(View.VISIBLE);
                            // A message made only of spaces counts as absent; INVISIBLE keeps the
                            // row height the same as rows with a message.
                            if (entry.message != null && !entry.message.trim().isEmpty()) {
                                item.messageText.setVisibility(View.VISIBLE);
                                item.messageText.setText(entry.message);
                            } else {
                                item.messageText.setVisibility(View.INVISIBLE);
                            }

                            // Three known statuses get friendly text; any other status is shown as
                            // its raw value.
                            if (entry.status.equals("success")) {
                                item.statusText.setText("Payment successful");
                            } else if (entry.status.equals("pending")) {
                                item.statusText.setText("Waiting for confirmations");
                            } else if (entry.status.equals("failed")) {
                                item.statusText.setText("Payment failed");
                            } else {
                                item.statusText.setText(entry.status);
                            }

                            item.contactBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            // sign character of the amount: 43 is '+', 45 is '-'
                            int sign;
                            // For a direct exchange, outgoing shows the target currency in red
                            // with a minus sign, and incoming shows the source currency in
                            // turquoise with a plus sign.
                            if (entry.exchange != null && entry.direct) {
                                item.contactBadge.assignContactUri(null);
                                item.contactBadge.setImageResource(R.drawable.icon_history_convert);
                                if (entry.direction.equals("outgoing")) {
                                    item.amountText.setTextColor(item.getContext().getResources()
                                            .getColor(R.color.transaction_item_red));
                                    String target = entry.exchange.getTargetCurrency();
                                    item.descriptionText.setText("Converted to " + target);
                                    sign = 45;
                                } else {
                                    item.amountText.setTextColor(item.getContext().getResources().getColor(R.color.turquoise));
                                    String source = entry.exchange.getSourceCurrency();
                                    item.descriptionText.setText("Converted from " + source);
                                    sign = 43;
                                }
                            } else {
                                // When a payment request is attached it overwrites recipient or
                                // sender on the entry object itself. Those changed values stay on
                                // the item held by transactionHistory and go to the detail screen
                                // on click.
                                boolean hasRequest = entry.paymentRequest != null;
                                if (hasRequest) {
                                    if (entry.direction.equals("outgoing")) {
                                        entry.recipient = entry.paymentRequest.payeeName;
                                        entry.recipientType = "name";
                                    } else if (entry.paymentRequest.payerType.equals("facebook")) {
                                        entry.sender = entry.paymentRequest.payerName;
                                    } else {
                                        entry.sender = entry.paymentRequest.payerIdentifier;
                                    }
                                }

                                // A row whose transferMode is non-zero uses the entry's own HTML
                                // description and the transfer icon, and takes its colour and sign
                                // from the direction.
                                if (item.transferMode != 0) {
                                    item.descriptionText.setText(Html.fromHtml(entry.getDescription()));
                                    item.contactBadge.setImageResource(R.drawable.icon_history_transfer);
                                    if (entry.direction.equals("outgoing")) {
                                        item.amountText.setTextColor(item.getContext().getResources()
                                                .getColor(R.color.transaction_item_red));
                                        sign = 45;
                                    } else {
                                        item.amountText.setTextColor(item.getContext().getResources().getColor(R.color.turquoise));
                                        if (hasRequest) {
                                            // A display name counts only if it is non-null,
                                            // non-empty and not the literal text "null"; otherwise
                                            // the description set above stays.
                                            if (entry.paymentRequest.getDisplayName() != null
                                                    && !entry.paymentRequest.getDisplayName().isEmpty()
                                                    && !entry.paymentRequest.getDisplayName().equals("null")) {
                                                item.descriptionText.setText(Html.fromHtml("You charged <b>"
                                                        + entry.paymentRequest.getDisplayName() + "</b>"));
                                            }
                                            if (entry.paymentRequest.payerType.equals("facebook")) {
                                                item.contactBadge.setVisibility(View.INVISIBLE);
                                                item.profileImage.setVisibility(View.VISIBLE);
                                                item.profileImage.setImageResource(R.drawable.profile);
                                                // The picture URL needs a payer identifier
                                                // containing a colon. The segment after the first
                                                // colon, up to any second one, is the user id, and
                                                // the picture is requested at 250 by 250.
                                                item.imageLoader.load("https://graph.facebook.com/"
                                                        + entry.paymentRequest.payerIdentifier.split(":")[1]
                                                        + "/picture/?height=250&width=250", item.profileImage, R.drawable.profile);
                                            }
                                            sign = 43;
                                        } else if (entry.redEnvelopeRedemption != null) {
                                            item.contactBadge.setVisibility(View.INVISIBLE);
                                            item.profileImage.setVisibility(View.VISIBLE);
                                            item.profileImage.setImageResource(R.drawable.icon_history_red_envelope);
                                            item.descriptionText.setText(Html.fromHtml("Red Envelope from <b>"
                                                    + entry.redEnvelopeRedemption.senderName + "</b>"));
                                            item.statusText.setVisibility(View.INVISIBLE);
                                            sign = 43;
                                        } else {
                                            sign = 43;
                                        }
                                    }
                                } else if (entry.direction.equals("outgoing")) {
                                    sign = 45;
                                    item.amountText.setTextColor(item.getContext().getResources()
                                            .getColor(R.color.transaction_item_red));
                                    item.contactBadge.assignContactUri(null);
                                    if (entry.orderId != null && !entry.orderId.isEmpty()) {
                                        // Shows the first seven characters of the order id, so
                                        // "a1b2c3d4e5" becomes "#a1b2c3d"; the id must be at least
                                        // seven characters long.
                                        item.descriptionText.setText(Html.fromHtml("Payment for order #" + entry.orderId.substring(0, 7)));
                                        item.contactBadge.setImageResource(R.drawable.app_icon);
                                    } else if (entry.recipient != null && entry.recipient.equals("ops@paybridge.example")) {
                                        item.descriptionText.setText(Html.fromHtml("You paid <b>PayBridge</b>"));
                                        item.contactBadge.setImageResource(R.drawable.app_icon);
                                    } else if (entry.recipient != null && entry.recipient.contains("@")) {
                                        // The shared ContactLookup map acts as a cache: a miss
                                        // triggers a load, and the read below relies on that load
                                        // leaving an entry under the same key.
                                        if (!ContactLookup.getInstance(item.getContext()).contacts.containsKey(entry.recipient)) {
                                            ContactLookup.getInstance(item.getContext()).loadEmailContact(entry.recipient);
                                        }
                                        ContactInfo contact = ContactLookup.getInstance(item.getContext()).contacts
                                                .get(entry.recipient);
                                        item.descriptionText.setText(Html.fromHtml("You paid <b>" + contact.name + "</b>"));
                                        // A stored contact URI is used as is; otherwise the badge
                                        // is bound to the email address itself.
                                        if (contact.contactUri != null) {
                                            item.contactBadge.assignContactUri(contact.contactUri);
                                        } else {
                                            item.contactBadge.assignContactFromEmail(entry.recipient, true);
                                        }
                                        // A photoId of -1 means no photo; a photo id whose bitmap
                                        // fails to load also falls back to the default avatar.
                                        if (contact.photoId != -1L) {
                                            Bitmap photo = item.loadContactPhoto(contact.photoId);
                                            if (photo != null) {
                                                item.contactBadge.setImageBitmap(photo);
                                            } else {
                                                item.contactBadge.setImageBitmap(item.defaultAvatar);
                                            }
                                        } else {
                                            item.contactBadge.setImageBitmap(item.defaultAvatar);
                                        }
                                    } else if (entry.recipient != null && entry.recipient.length() > 1
                                            && entry.recipient.substring(1).matches("-?\\d+(\\.\\d+)?")) {
                                        if (!ContactLookup.getInstance(item.getContext()).contacts.containsKey(entry.recipient)) {
                                            ContactLookup.getInstance(item.getContext()).loadPhoneContact(entry.recipient);
                                        }
                                        ContactInfo contact = ContactLookup.getInstance(item.getContext()).contacts
                                                .get(entry.recipient);
                                        item.descriptionText.setText(Html.fromHtml("You paid <b>" + contact.name + "</b>"));
                                        if (contact.contactUri != null) {
                                            item.contactBadge.assignContactUri(contact.contactUri);
                                        } else {
                                            item.contactBadge.assignContactFromPhone(entry.recipient, true);
                                        }
                                        if (contact.photoId != -1L) {
                                            Bitmap photo = item.loadContactPhoto(contact.photoId);
                                            if (photo != null) {
                                                item.contactBadge.setImageBitmap(photo);
                                            } else {
                                                item.contactBadge.setImageBitmap(item.defaultAvatar);
                                            }
                                        } else {
                                            item.contactBadge.setImageBitmap(item.defaultAvatar);
                                        }
                                    } else {
                                        // The recipient name is used only when present and no
                                        // payment request is attached. Otherwise the raw recipient
                                        // is shown, cut to seven characters plus "..." for the two
                                        // coin types, so "abcdefghij" becomes "abcdefg...".
                                        String displayName;
                                        // This is the Apache HTTP TextUtils, whose isEmpty is true
                                        // for null or zero length, the same test as the Android
                                        // one used earlier.
                                        if (!org.apache.http.util.TextUtils.isEmpty(entry.recipientName) && !hasRequest) {
                                            displayName = entry.recipientName;
                                        } else {
                                            displayName = entry.recipient;
                                            if (entry.recipientType.equals("bitcoin") || entry.recipientType.equals("internalcoin")) {
                                                displayName = displayName.substring(0, 7) + "...";
                                            }
                                        }
                                        item.descriptionText.setText(Html.fromHtml("You paid <b>" + displayName + "</b>"));
                                    }
                                } else {
                                    // Incoming entries are turquoise with a plus sign; a sender
                                    // that is blank or the literal "null" ends up as an
                                    // external-account payment.
                                    sign = 43;
                                    item.amountText.setTextColor(item.getContext().getResources().getColor(R.color.turquoise));
                                    item.contactBadge.assignContactUri(null);
                                    if (entry.sender != null && !entry.sender.trim().equals("")
                                            && !entry.sender.trim().equalsIgnoreCase("null")) {
                                        // A known sender name wins over address matching. A
                                        // payment request makes it a "You charged" row, a
                                        // redemption makes it an envelope row, and otherwise the
                                        // sender is named as the payer.
                                        if (!org.apache.http.util.TextUtils.isEmpty(entry.senderName)) {
                                            if (hasRequest) {
                                                if (entry.paymentRequest.getDisplayName() != null
                                                        && !entry.paymentRequest.getDisplayName().isEmpty()
                                                        && !entry.paymentRequest.getDisplayName().equals("null")) {
                                                    item.descriptionText.setText(Html.fromHtml("You charged <b>"
                                                            + entry.paymentRequest.getDisplayName() + "</b>"));
                                                } else {
                                                    // When the request has no usable display name, the
                                                    // sender name stands in for it.
                                                    item.descriptionText.setText(Html.fromHtml("You charged <b>" + entry.senderName + "</b>"));
                                                }
                                                if (entry.paymentRequest.payerType.equals("facebook")) {
                                                    item.contactBadge.setVisibility(View.INVISIBLE);
                                                    item.profileImage.setVisibility(View.VISIBLE);
                                                    item.profileImage.setImageResource(R.drawable.profile);
                                                    item.imageLoader.load("https://graph.facebook.com/"
                                                            + entry.paymentRequest.payerIdentifier.split(":")[1]
                                                            + "/picture/?height=250&width=250", item.profileImage,
                                                            R.drawable.profile);
                                                }
                                            } else if (entry.redEnvelopeRedemption != null) {
                                                item.contactBadge.setVisibility(View.INVISIBLE);
                                                item.profileImage.setVisibility(View.VISIBLE);
                                                item.profileImage.setImageResource(R.drawable.icon_history_red_envelope);
                                                item.descriptionText.setText(Html.fromHtml("Red Envelope from <b>"
                                                        + entry.redEnvelopeRedemption.senderName + "</b>"));
                                                item.statusText.setVisibility(View.INVISIBLE);
                                            } else {
                                                item.descriptionText.setText(Html.fromHtml("<b>" + entry.senderName + "</b> paid you"));
                                            }
                                        } else if (entry.sender != null && entry.sender.equals("ops@paybridge.example")) {
                                            item.descriptionText.setText(Html.fromHtml("<b>PayBridge</b> paid you"));
                                            item.contactBadge.setImageResource(R.drawable.app_icon);
                                        } else if (entry.sender != null && entry.sender.equals("squirrel@paybridge.example")) {
                                            item.descriptionText.setText(Html.fromHtml("<b>PayBridge</b> Reward"));
                                            item.contactBadge.setImageResource(R.drawable.app_icon);
                                        } else if (entry.sender != null && entry.sender.equals("ops+holding@paybridge.example")) {
                                            item.descriptionText.setText(Html.fromHtml("<b>PayBridge</b> paid you"));
                                            item.contactBadge.setImageResource(R.drawable.app_icon);
                                        } else if (entry.sender != null && entry.sender.contains("@")) {
                                            if (!ContactLookup.getInstance(item.getContext()).contacts.containsKey(entry.sender)) {
                                                ContactLookup.getInstance(item.getContext()).loadEmailContact(entry.sender);
                                            }
                                            ContactInfo contact = ContactLookup.getInstance(item.getContext()).contacts
                                                    .get(entry.sender);
                                            if (contact.contactUri != null) {
                                                item.contactBadge.assignContactUri(contact.contactUri);
                                            } else {
                                                item.contactBadge.assignContactFromEmail(entry.sender, true);
                                            }
                                            if (contact.photoId != -1L) {
                                                Bitmap photo = item.loadContactPhoto(contact.photoId);
                                                if (photo != null) {
                                                    item.contactBadge.setImageBitmap(photo);
                                                } else {
                                                    item.contactBadge.setImageBitmap(item.defaultAvatar);
                                                }
                                            } else {
                                                item.contactBadge.setImageBitmap(item.defaultAvatar);
                                            }
                                            if (hasRequest) {
                                                if (entry.paymentRequest.getDisplayName() != null
                                                        && !entry.paymentRequest.getDisplayName().isEmpty()
                                                        && !entry.paymentRequest.getDisplayName().equals("null")) {
                                                    item.descriptionText.setText(Html.fromHtml("You charged <b>"
                                                            + entry.paymentRequest.getDisplayName() + "</b>"));
                                                } else {
                                                    // With no usable display name on the request, the
                                                    // looked-up contact name is used for the charge
                                                    // text.
                                                    item.descriptionText.setText(Html.fromHtml("You charged <b>" + contact.name + "</b>"));
                                                }
                                                if (entry.paymentRequest.payerType.equals("facebook")) {
                                                    item.contactBadge.setVisibility(View.INVISIBLE);
                                                    item.profileImage.setVisibility(View.VISIBLE);
                                                    item.profileImage.setImageResource(R.drawable.profile);
                                                    item.imageLoader.load("https://graph.facebook.com/"
                                                            + entry.paymentRequest.payerIdentifier.split(":")[1]
                                                            + "/picture/?height=250&width=250", item.profileImage,
                                                            R.drawable.profile);
                                                }
                                            } else if (entry.redEnvelopeRedemption != null) {
                                                item.contactBadge.setVisibility(View.INVISIBLE);
                                                item.profileImage.setVisibility(View.VISIBLE);
                                                item.profileImage.setImageResource(R.drawable.icon_history_red_envelope);
                                                item.descriptionText.setText(Html.fromHtml("Red Envelope from <b>"
                                                        + entry.redEnvelopeRedemption.senderName + "</b>"));
                                                item.statusText.setVisibility(View.INVISIBLE);
                                            } else {
                                                item.descriptionText.setText(Html.fromHtml("<b>" + contact.name + "</b> paid you"));
                                            }
                                        } else if (entry.sender != null && entry.sender.substring(1).matches("-?\\d+(\\.\\d+)?")) {
                                            if (!ContactLookup.getInstance(item.getContext()).contacts.containsKey(entry.sender)) {
                                                ContactLookup.getInstance(item.getContext()).loadPhoneContact(entry.sender);
                                            }
                                            ContactInfo contact = ContactLookup.getInstance(item.getContext()).contacts
                                                    .get(entry.sender);
                                            // For a phone sender the description is set before the
                                            // badge, and a request without a usable display name
                                            // again falls back to the contact name.
                                            if (hasRequest) {
                                                if (entry.paymentRequest.getDisplayName() != null
                                                        && !entry.paymentRequest.getDisplayName().isEmpty()
                                                        && !entry.paymentRequest.getDisplayName().equals("null")) {
                                                    item.descriptionText.setText(Html.fromHtml("You charged <b>"
                                                            + entry.paymentRequest.getDisplayName() + "</b>"));
                                                } else {
                                                    item.descriptionText.setText(Html.fromHtml("You charged <b>" + contact.name + "</b>"));
                                                }
                                            } else {
                                                item.descriptionText.setText(Html.fromHtml("<b>" + contact.name + "</b> paid you"));
                                            }
                                            if (contact.contactUri != null) {
                                                item.contactBadge.assignContactUri(contact.contactUri);
                                            } else {
                                                item.contactBadge.assignContactFromPhone(entry.sender, true);
                                            }
                                            if (contact.photoId != -1L) {
                                                Bitmap photo = item.loadContactPhoto(contact.photoId);
                                                if (photo != null) {
                                                    item.contactBadge.setImageBitmap(photo);
                                                } else {
                                                    item.contactBadge.setImageBitmap(item.defaultAvatar);
                                                }
                                            } else {
                                                item.contactBadge.setImageBitmap(item.defaultAvatar);
                                            }
                                        } else {
                                            // Any other sender is shown raw, cut to seven
                                            // characters plus "..." for bitcoin and internalcoin
                                            // types, with the default avatar.
                                            String senderLabel = entry.sender;
                                            if (entry.senderType.equals("bitcoin") || entry.senderType.equals("internalcoin")) {
                                                senderLabel = senderLabel.substring(0, 7) + "...";
                                            }
                                            item.descriptionText.setText(Html.fromHtml("<b>" + senderLabel + "</b> paid you"));
                                            item.contactBadge.setImageBitmap(item.defaultAvatar);
                                        }
                                    } else {
                                        // Reached when the sender is missing, blank or the literal
                                        // "null".
                                        item.descriptionText.setText("Received money from External Account");
                                        item.contactBadge.setImageBitmap(item.defaultAvatar);
                                    }
                                }
                            }

                            // A null createdAt makes format throw, and the catch then shows dashes
                            // in both fields.
                            try {
                                Date date = entry.createdAt;
                                item.dateText.setText(item.dateFormat.format(date));
                                item.timeText.setText(item.timeFormat.format(date));
                            } catch (Exception e) {
                                item.dateText.setText("-");
                                item.timeText.setText("-");
                            }

                            // The wallet id picks the amount format. PBTC-wallet entries are
                            // labelled PHP and floored to three decimals, so 12.3459 becomes
                            // 12.345. BTC-wallet entries show the full plain amount, and any other
                            // wallet uses its currency's decimals.
                            if (entry.walletId.equals(AppSession.getInstance().getPbtcWallet().getId(item.getContext()))) {
                                BigDecimal scaled = entry.amount.setScale(3, RoundingMode.FLOOR);
                                String formatted = HelpItemView.amountFormat.format(scaled);
                                // Every branch above assigns sign, which Java's
                                // definite-assignment rule enforces before this concatenation
                                // compiles.
                                item.amountText.setOriginalText((char) sign + " PHP " + formatted);
                            } else if (entry.walletId.equals(AppSession.getInstance().getBtcWallet().getId(item.getContext()))) {
                                item.amountText.setOriginalText((char) sign + " BTC " + entry.amount.toPlainString());
                            } else {
                                // An unknown currency code, or zero decimals, leaves the amount
                                // unscaled. With four decimals, 1.234567 is cut to 1.2345, and
                                // stripping then turns 1.5000 into "1.5".
                                CryptoCurrency currency = CurrencyManager.getInstance().findByCode(entry.currency);
                                BigDecimal amount = entry.amount;
                                if (currency != null && currency.decimals > 0) {
                                    amount = amount.setScale(currency.decimals, RoundingMode.DOWN);
                                }
                                // toPlainString avoids exponent notation after stripping, so 100
                                // prints as "100" rather than "1E+2".
                                item.amountText.setOriginalText((char) sign + " " + entry.currency + " "
                                        + amount.stripTrailingZeros().toPlainString());
                            }
                            item.contactBadge.setMode(3);
                        } else if (transaction instanceof OrderLike) {
                            item.messageText.setVisibility(View.INVISIBLE);
                            int sign;
                            String orderCurrency;
                            BigDecimal orderAmount;
                            // Buy orders hide the amount, use the cash-in icon and take status and
                            // description from the order itself.
                            if (transaction instanceof BuyOrderTransaction) {
                                item.amountText.setVisibility(View.GONE);
                                item.amountText.setTextColor(ContextCompat.getColor(item.getContext(), R.color.turquoise));
                                item.statusText.setText(((BuyOrderTransaction) transaction).statusText);
                                item.contactBadge.setImageResource(R.drawable.icon_history_cash_in);
                                item.descriptionText.setText(transaction.getDescription());
                                BuyOrderTransaction buyOrder = (BuyOrderTransaction) transaction;
                                // Only a buy order in "payment_received" status supplies a total
                                // and currency; every other status leaves both null, so no amount
                                // is shown.
                                if (buyOrder.status.equals("payment_received")) {
                                    orderAmount = new BigDecimal(buyOrder.total);
                                    orderCurrency = buyOrder.currency;
                                } else {
                                    orderCurrency = null;
                                    orderAmount = null;
                                }
                                sign = 43;
                            } else {
                                sign = 45;
                                // Sell orders branch on outlet id: red envelope, the beep card
                                // outlet, or a generic cash-out.
                                if (((SellOrderTransaction) transaction).outlet.id.equals("red_envelope")) {
                                    item.descriptionText.setText("Your Red Envelope");
                                    item.messageText.setText(((SellOrderTransaction) transaction).outlet.getField("message"));
                                    item.messageText.setVisibility(View.VISIBLE);
                                    item.statusText.setVisibility(View.INVISIBLE);
                                    item.contactBadge.setImageResource(R.drawable.icon_history_red_envelope);
                                    item.amountText.setTextColor(ContextCompat.getColor(item.getContext(),
                                            R.color.transaction_item_red));
                                } else if (((SellOrderTransaction) transaction).outlet.id.equals("project_ps")) {
                                    item.descriptionText.setText("Transferred funds to beep\u2122 card ("
                                            + transaction.getReference(item.getContext()) + ")");
                                    item.statusText.setText(((SellOrderTransaction) transaction).getStatusText());
                                    item.contactBadge.setImageResource(R.drawable.icon_beep_history);
                                    item.statusText.setText(((SellOrderTransaction) transaction).getStatusText());
                                    item.amountText.setVisibility(View.GONE);
                                } else {
                                    item.amountText.setVisibility(View.GONE);
                                    item.amountText.setTextColor(ContextCompat.getColor(item.getContext(),
                                            R.color.transaction_item_red));
                                    item.statusText.setText(((SellOrderTransaction) transaction).getStatusText());
                                    item.contactBadge.setImageResource(R.drawable.icon_history_cash_out);
                                    item.descriptionText.setText(transaction.getDescription());
                                }
                                // Every sell-order branch takes the total and currency from the
                                // order, whatever was hidden above.
                                orderAmount = ((SellOrderTransaction) transaction).getTotal();
                                orderCurrency = ((SellOrderTransaction) transaction).currency;
                            }
                            // signum ignores scale, so a total of 0 or 0.00 is excluded. This is
                            // the only place the amount is made visible again after the buy and
                            // cash-out branches hid it.
                            if (orderAmount != null && orderAmount.signum() != 0
                                    && !org.apache.http.util.TextUtils.isEmpty(orderCurrency)) {
                                item.amountText.setVisibility(View.VISIBLE);
                                // BTC totals print as a plain stripped decimal, and other
                                // currencies go through HelpItemView.amountFormat, so a total of
                                // 2.50 is passed to it as 2.5.
                                String formatted = orderCurrency.equals("BTC") ? orderAmount.stripTrailingZeros().toPlainString()
                                        : HelpItemView.amountFormat.format(orderAmount.stripTrailingZeros());
                                item.amountText.setOriginalText((char) sign + " " + orderCurrency + " " + formatted);
                            }
                            try {
                                // getDate failures, including a null date, fall into the catch and
                                // show dashes.
                                item.dateText.setText(item.dateFormat.format(transaction.getDate()));
                                item.timeText.setText(item.timeFormat.format(transaction.getDate()));
                            } catch (Exception e) {
                                item.dateText.setText("-");
                                item.timeText.setText("-");
                            }
                        }
                        // Every row ends with the badge and profile image hidden, whatever the
                        // branches above set.
                        item.contactBadge.setVisibility(View.GONE);
                        item.profileImage.setVisibility(View.GONE);
                        // Each row gets its own listener holding its item, so a tap opens that
                        // item's detail screen.
                        item.setOnClickListener(new TransactionClickListener(transaction));
                        transactionList.addView(item);
                    }

                    transactionListEmpty.setVisibility(View.GONE);
                    transactionList.setVisibility(View.VISIBLE);
                } else {
                    transactionListEmpty.setVisibility(View.VISIBLE);
                    transactionList.setVisibility(View.GONE);
                }
            } else {
                // On failure no rows are added and the empty view keeps its layout state; only the
                // alert bar reports the error.
                MessageBar bar = MessageBar.make(HelpCenterActivity.this, "Connection Error", MessageBar.ALERT);
                bar.prepare();
                bar.show();
            }
        }
    }

    /**
     * Routes a tapped history item to its detail screen by type, and for sell orders by outlet id.
     * Most routes pass the session pin and a zd_show_contextual_key flag and start the screen for
     * a result with request code 0.
     */
    private final class TransactionClickListener implements View.OnClickListener {

        private DatedItem transaction;

        public TransactionClickListener(DatedItem transaction) {
            this.transaction = transaction;
        }

        @Override
        public final void onClick(View v) {
            Analytics.with(HelpCenterActivity.this).track("Help_User Clicks Transaction", null);
            if (transaction instanceof WalletEntry) {
                WalletEntry entry = (WalletEntry) transaction;

                // For a red envelope redemption only the first available reference is copied, in
                // this order: a txId that is not blank or "null", then the routed payment, then
                // the direct payment, then the external URL. Its detail screen opens once the
                // redemption is loaded with its envelope.
                if (entry.redEnvelopeRedemption != null) {
                    // red envelope redemption
                    if (entry.txId != null
                            && !entry.txId.trim().isEmpty()
                            && !entry.txId.equalsIgnoreCase("null")) {
                        // The txId check treats blank text and any casing of "null" as absent, and
                        // only then falls to the payment references.
                        entry.redEnvelopeRedemption.txId = entry.txId;
                    } else if (entry.routedPayment != null) {
                        entry.redEnvelopeRedemption.payment = entry.routedPayment;
                    } else if (entry.payment != null) {
                        entry.redEnvelopeRedemption.payment = entry.payment;
                    } else if (entry.externalTxUrl != null) {
                        entry.redEnvelopeRedemption.externalTxUrl = entry.externalTxUrl;
                    }
                    // Uses the default serial executor; the detail screen opens from the task's
                    // onPostExecute, not from here.
                    new RedemptionDetailsTask(entry.redEnvelopeRedemption).execute();
                } else if (entry.exchange != null
                        && entry.direct) {
                    // exchange tx
                    Intent i = new Intent(HelpCenterActivity.this, ExchangeDetailsActivity.class);
                    // A direct exchange passes the exchange object rather than the wallet entry.
                    i.putExtra("pin", AppSession.getInstance().pin);
                    i.putExtra("exchange", entry.exchange);
                    startActivityForResult(i, 0);
                } else {
                    // Show payment details
                    Intent i = new Intent(HelpCenterActivity.this, PaymentDetailsActivity.class);
                    i.putExtra("pin", AppSession.getInstance().pin);
                    // The entry passed here carries any recipient or sender that the row builder
                    // copied from its payment request.
                    i.putExtra("entry", entry);
                    i.putExtra("zd_show_contextual_key", true);
                    HelpCenterActivity.this.startActivityForResult(i, 0);
                }
            } else if (transaction instanceof OrderLike) {
                OrderLike order = (OrderLike) transaction;

                if (order instanceof BuyOrderTransaction) {
                    Intent i = new Intent(HelpCenterActivity.this, BuyOrderSentActivity.class);
                    // Marks the buy order as an existing one opened from history rather than one
                    // just placed.
                    i.putExtra("new_order", false);
                    i.putExtra("order", (BuyOrderTransaction) order);
                    i.putExtra("pin", AppSession.getInstance().pin);
                    i.putExtra("zd_show_contextual_key", true);
                    HelpCenterActivity.this.startActivityForResult(i, 0);
                } else if (order instanceof SellOrderTransaction) {
                    // The checks are ordered: any outlet id starting with "bills_payment" is
                    // matched before the exact ids and the "load" prefix; ids matching none of
                    // them fall to the generic bill-payment screen.
                    if (((SellOrderTransaction) order).outlet.id.startsWith("bills_payment")) {
                        // Show bills payment details
                        Intent i = new Intent(HelpCenterActivity.this, BillPaymentSuccessfulActivity.class);
                        i.putExtra("sellOrder", (SellOrderTransaction) order);
                        i.putExtra("pin", AppSession.getInstance().pin);
                        i.putExtra("zd_show_contextual_key", true);
                        HelpCenterActivity.this.startActivityForResult(i, 0);
                    } else if (((SellOrderTransaction) order).outlet.id.equals("project_ps")) {
                        // Show beep details
                        Intent i = new Intent(HelpCenterActivity.this, BeepTransactionActivity.class);
                        i.putExtra("sellOrder", (SellOrderTransaction) order);
                        i.putExtra("pin", AppSession.getInstance().pin);
                        i.putExtra("zd_show_contextual_key", true);
                        HelpCenterActivity.this.startActivityForResult(i, 0);
                    } else if (((SellOrderTransaction) order).outlet.id.equals("red_envelope")) {
                        // A new envelope holding only the order id is passed, so the detail screen
                        // works from that id and the fromHistory flag.
                        RedEnvelope envelope = new RedEnvelope();
                        envelope.orderId = ((SellOrderTransaction) order).orderId;

                        Intent i = new Intent(HelpCenterActivity.this, RedEnvelopeCreatedActivity.class);
                        i.putExtra("pin", AppSession.getInstance().pin);
                        i.putExtra("redEnvelope", envelope);
                        i.putExtra("fromHistory", true);
                        i.putExtra("zd_show_contextual_key", true);
                        HelpCenterActivity.this.startActivityForResult(i, 0);
                    } else if (((SellOrderTransaction) order).outlet.id.startsWith("load")) {
                        // Show load details
                        Intent i = new Intent(HelpCenterActivity.this, JaldeTiaCompleteActivity.class);
                        i.putExtra("pin", AppSession.getInstance().pin);

                        SellOrderTransaction loadOrder = (SellOrderTransaction) order;
                        // The load screen needs a Product, so one is built with the order's
                        // product code as both description and label.
                        Product product = new Product();
                        product.description = loadOrder.productCode;
                        product.label = loadOrder.productCode;
                        i.putExtra("product", product);
                        i.putExtra("sellorder", loadOrder);
                        i.putExtra("zd_show_contextual_key", true);
                        i.putExtra("from_transaction_history", true);

                        // Unlike the other routes, this one uses startActivity with no request
                        // code.
                        HelpCenterActivity.this.startActivity(i);
                    } else {
                        // The fallback reuses the bill-payment screen and marks it as opened from
                        // history.
                        Intent i = new Intent(HelpCenterActivity.this, BillPaymentSuccessfulActivity.class);
                        i.putExtra("sellOrder", (SellOrderTransaction) order);
                        i.putExtra("pin", AppSession.getInstance().pin);
                        i.putExtra("from_transaction_history", true);
                        i.putExtra("zd_show_contextual_key", true);
                        HelpCenterActivity.this.startActivityForResult(i, 0);
                    }
                }
            }
        }
    }

    /**
     * Loads a red envelope redemption with its envelope (the history entry holds only its id and
     * sender) and opens its detail screen. The refresh leaves the copied references as they are.
     */
    final class RedemptionDetailsTask extends AsyncTask {
        /**
         * The same redemption object from the history entry, which the click listener may have
         * just given a txId, payment or external URL.
         */
        private final RedEnvelopeRedemption redemption;

        RedemptionDetailsTask(RedEnvelopeRedemption redemption) {
            this.redemption = redemption;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            // The refresh runs on the background thread; its Boolean result decides which branch
            // onPostExecute takes.
            return redemption.refresh(HelpCenterActivity.this);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // On success the refreshed redemption is sent to its detail screen; on failure the
            // same alert bar as the history load is shown.
            if ((Boolean) result) {
                Intent i = new Intent(HelpCenterActivity.this, RedEnvelopeRedemptionDetailsActivity.class);
                i.putExtra("pin", AppSession.getInstance().pin);
                i.putExtra("redemption", redemption);
                HelpCenterActivity.this.startActivityForResult(i, 0);
            } else {
                MessageBar bar = MessageBar.make(HelpCenterActivity.this, "Connection Error", MessageBar.ALERT);
                bar.prepare();
                bar.show();
            }
        }
    }
}
