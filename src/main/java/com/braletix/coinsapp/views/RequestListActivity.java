/*
 * Shows the user's pending payment requests in a pull-to-refresh list and lets them cancel or
 * remind on each row, or start a new request. onCreate builds the views, the adapter and the
 * contacts-permission controller, and initListeners builds three use cases that share one
 * PaymentApi. onResume calls onRefresh, which clears the rows, resets the use case page to 1 and
 * calls loadRequests; loadRequests appends each result to adapter.requests and updates the footer
 * and the empty view. Cancel and remind both refresh the list when they succeed. Each use case is
 * given its inputs through public fields just before execute, and all three are disposed in
 * onDestroy.
 */
package com.braletix.coinsapp.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asia.coins.mobile.R;

import wallet.util.WalletUtils;

import com.segment.analytics.Analytics;
import app.auth.AppConfig;
import app.mobile.core.account.AppSession;
import app.base.task.ResultCallback;
import app.base.task.Result.ErrorResult;
import app.base.task.Result.SuccessResult;
import app.config.NetworkUtils;
import app.feed.SentRequestAdapter;
import app.navigation.SessionAwareNavigator;
import app.permission.ui.ContactPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import app.stats.RewardCounter;
import app.ui.base.MessageActivity;
import app.ui.handlers.FontSpan;
import app.wallet.account.PaymentRequestListUseCase;
import app.wallet.account.PaymentRequestReminderUseCase;
import app.wallet.account.SendReminderUseCase;
import app.wallet.mapper.PaymentRequestMapper;
import app.wallet.network.PaymentApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.messagebar.widget.MessageBar;

import java.util.List;

/**
 * Acts as the swipe listener, so onRefresh runs on a pull-down, and as the adapter's row-action
 * listener, since onCreate sets adapter.actionListener to this.
 */
public class RequestListActivity extends MessageActivity implements SwipeRefreshLayout.OnRefreshListener, SentRequestAdapter.RequestActionListener {

    public SwipeRefreshLayout refreshLayout;
    public SentRequestAdapter adapter;
    public ListView listView;
    /**
     * Its total is overwritten from pendingRequestsService.page after each successful load, and
     * that value alone decides whether the load-more footer is attached.
     */
    public RewardCounter pagination;

    public AlertDialog upgradeDialog;
    /**
     * Shared by the initial load, cancel and remind; each of them dismisses any dialog still
     * showing before it creates a new one, so the field always holds the latest dialog.
     */
    public ProgressDialog progressDialog;
    /**
     * True from onCreate until the first loadRequests call that is not a load-more; only that call
     * shows the blocking progress dialog, and later loads rely on the swipe spinner.
     */
    public boolean isFirstLoad;

    /**
     * Set to true only by the load-more button and cleared by onRefresh and by both load
     * callbacks; it decides whether loadRequests shows progress on the button label or on the
     * spinner.
     */
    public boolean isLoadingMore;
    public View loadMoreFooter;
    public Button loadMoreButton;
    public View emptyView;

    public PaymentRequestListUseCase pendingRequestsService;
    public PaymentRequestReminderUseCase cancelRequestService;
    public SendReminderUseCase reminderService;

    public PermissionController makeRequestPresenter;

    @Override
    public void initListeners() {
        // All three use cases share this one PaymentApi. onRefresh dereferences
        // pendingRequestsService, so this method must run before the first refresh.
        PaymentApi api = getAppInstance().getComponent().getWalletService();
        pendingRequestsService = new PaymentRequestListUseCase(api, new PaymentRequestMapper());
        cancelRequestService = new PaymentRequestReminderUseCase(api);
        reminderService = new SendReminderUseCase(api);
    }

    /**
     * Progress shows either as the button text "Loading..." during a load-more, or as the refresh
     * spinner plus a one-time progress dialog. Both callbacks reset the spinner, the flag and the
     * button label, so the next call starts from the same state.
     */
    public final void loadRequests() {

        if (isLoadingMore) {

            loadMoreButton.setText("Loading...");

        } else {

            refreshLayout.setRefreshing(true);

            if (isFirstLoad) {

                isFirstLoad = false;

                // Any earlier dialog is dismissed only when it exists and is showing and the
                // activity is not finishing; the callbacks below repeat the same guard.
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                progressDialog = ProgressDialog.show(RequestListActivity.this, null, "Loading requests...");
            }
        }
        // Every call here asks for status "pending", which is set on the use case right before
        // execute.
        pendingRequestsService.status = "pending";
        // The work runs on the io scheduler and the callbacks run on the main thread, so the view
        // updates inside them happen on the UI thread.
        pendingRequestsService.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<List<PaymentRequest>>() {

            @Override
            public void onSuccess(SuccessResult<List<PaymentRequest>> result) {

                if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                refreshLayout.setRefreshing(false);
                isLoadingMore = false;
                loadMoreButton.setText(R.string.l2_load_more);
                // Results are appended, not replaced. onRefresh clears the list first, so a
                // refresh shows only fresh rows while load-more adds to them; for example, 10 rows
                // plus a page of 10 gives 20.
                adapter.requests.addAll(result.value);
                adapter.notifyDataSetChanged();

                // The footer shows only when the server names a further page: the use case holds
                // its next page, 0 when there is none. The count check keeps addFooterView from
                // attaching the same footer twice.
                pagination.total = pendingRequestsService.page;
                // For example, a page value of 2 attaches the footer, while a value of 1 or 0
                // removes it.
                if (pagination.total > 1) {
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(loadMoreFooter);
                    }
                } else {
                    listView.removeFooterView(loadMoreFooter);
                }

                // An empty result after a refresh swaps the list for emptyView, and any rows bring
                // the list back.
                if (adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ErrorResult error) {

                if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Resets the same UI state as the success path but leaves the rows and the footer
                // as they were, so rows already loaded stay on screen.
                refreshLayout.setRefreshing(false);
                isLoadingMore = false;
                loadMoreButton.setText(R.string.l2_load_more);
                MessageBar messageBar = MessageBar.make(RequestListActivity.this, "Connection Error", MessageBar.ERROR);
                messageBar.show();
            }
        });
    }

    /**
     * Static forwarders that the anonymous listeners below call.
     */
    public static void promptUpgrade(RequestListActivity activity) {
        activity.showUpgradeDialog();
    }

    public static void startP2P(RequestListActivity activity) {
        activity.openP2PActivity();
    }

    public final void openP2PActivity() {
        // The intent is built against navigator.activity and launched only through
        // startIfLoggedIn. The currency here is fixed to "PBTC", while RequestMoneyActivity passes
        // its own currency field.
        SessionAwareNavigator navigator = new SessionAwareNavigator(this, 3);

        Intent intent = new Intent(navigator.activity, P2PActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("currency", "PBTC");
        intent.putExtra("mode", 1);
        navigator.startIfLoggedIn(intent);
    }

    /**
     * A new dialog is built on every call and stored in upgradeDialog, because both button
     * listeners close it through that field. The positive button also opens VerificationActivity
     * with the session pin and request code 0.
     */
    public final void showUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Upgrade your account", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                upgradeDialog.cancel();

                Intent intent = new Intent(RequestListActivity.this, VerificationActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivityForResult(intent, 0);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                upgradeDialog.dismiss();
            }
        });
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_pr_verif_requirement, null);
        // Only a configured level above 2 replaces the requirement text; at 2 or below the
        // layout's own text stays.
        if (AppConfig.getInstance().getPaymentRequestVerificationLevel(RequestListActivity.this) > 2) {
            TextView requirementLabel = (TextView) view.findViewById(R.id.requirementText);
            requirementLabel.setText(getString(R.string.pr_address_verification_required));
        }
        builder.setView(view);
        upgradeDialog = builder.create();
        upgradeDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice_list);

        Analytics.with(this).screen(null, "RequestListActivity", null, null);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        /**
         * Set the custom font for the action bar title
         */
        SpannableString hTitle = new SpannableString("Pending Requests");
        FontSpan font = new FontSpan(this, "Roboto-Light.ttf");
        hTitle.setSpan(font, 0, hTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportActionBar.setTitle(hTitle);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorScheme(android.R.color.holo_blue_dark, android.R.color.holo_orange_light, android.R.color.holo_blue_dark, android.R.color.holo_green_light);
        pagination = new RewardCounter();
        // Makes the first loadRequests call, triggered from onResume, show the progress dialog.
        isFirstLoad = true;

        listView = (ListView) findViewById(R.id.sentInvoiceList);
        adapter = new SentRequestAdapter(this);
        adapter.actionListener = this;
        listView.setAdapter(adapter);

        // Inflated once here but not attached; loadRequests adds it to the list or removes it
        // after each successful load.
        loadMoreFooter = getLayoutInflater().inflate(R.layout.footer_load_more, null);
        loadMoreButton = (Button) loadMoreFooter.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isLoadingMore before loadRequests makes progress show on the button
                // label instead of the spinner. This path does not touch the page, so the use
                // case's current page value is used.
                if (NetworkUtils.isNetworkAvailable(RequestListActivity.this)) {

                    isLoadingMore = true;
                    loadRequests();

                } else {
                    MessageBar messageBar = MessageBar.make(RequestListActivity.this, "No internet connection", MessageBar.ERROR);
                    messageBar.setGravity(Gravity.BOTTOM);
                    messageBar.show();
                    // Turns the spinner off in case it is showing.
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        emptyView = findViewById(R.id.emptyListView);

        Button makeRequestButton = (Button) findViewById(R.id.makeRequestButton);
        makeRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Staff always pass. Anyone else with a verificationLevel below the configured
                // level, for example 1 against 2, gets the upgrade dialog. Otherwise the
                // permission check runs, and a grant opens P2PActivity.
                if (!AppSession.getInstance().isStaff(RequestListActivity.this) && AppSession.getInstance().verificationLevel < AppConfig.getInstance().getPaymentRequestVerificationLevel(RequestListActivity.this)){
                    promptUpgrade(RequestListActivity.this);

                } else {
                    makeRequestPresenter.checkPermission();
                }
            }
        });

        isLoadingMore = false;

        // The rationale is tied to the make-request button. The request code 4 passed to
        // requestContactsPermission is the same one that onRequestPermissionsResult matches to
        // call ensureGranted.
        makeRequestPresenter = new PermissionController(new ContactPermissionRationale(makeRequestButton), new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkContactsPermission(RequestListActivity.this);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestContactsPermission(RequestListActivity.this, 4);
            }

            @Override
            public void onGranted() {
                startP2P(RequestListActivity.this);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each use case is null-checked before dispose, so onDestroy still works if initListeners
        // never created it.
        if (pendingRequestsService != null)
            pendingRequestsService.dispose();

        if (cancelRequestService != null)
            cancelRequestService.dispose();

        if (reminderService != null)
            reminderService.dispose();

        // Dismisses any progress dialog still showing so it does not outlive the activity's
        // window.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty because onCreate builds all the views.
     */
    @Override
    public void initViews() {
    }

    /**
     * With a network connection it clears the rows, resets the page to 1 and reloads. Without one
     * it shows a message and stops the spinner that the swipe gesture started, since no load will
     * stop it.
     */
    @SuppressLint("NewApi")
    @Override
    public void onRefresh() {

        if (NetworkUtils.isNetworkAvailable(this)) {

            isLoadingMore = false;
            adapter.requests.clear();
            pendingRequestsService.page = 1;
            loadRequests();

        } else {
            MessageBar messageBar = MessageBar.make(this, "No internet connection", MessageBar.ERROR);
            messageBar.setGravity(Gravity.BOTTOM);
            messageBar.show();
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 4:
                // Only code 4 is handled, and the grant results are not read here; ensureGranted
                // is left to decide what happens next.
                makeRequestPresenter.ensureGranted();
                break;
            default:
                // Do not perform anything
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every return to the screen, for example after P2PActivity or
        // VerificationActivity. A load already in progress is not started a second time.
        if (!refreshLayout.isRefreshing()) {
            onRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeListener in onStop, so the controller hears permission changes only
        // while the activity is started.
        makeRequestPresenter.permissions.addListener(makeRequestPresenter);
    }

    @Override
    public void onStop() {
        super.onStop();
        makeRequestPresenter.permissions.removeListener(makeRequestPresenter);
    }

    @Override
    public void onCancelRequest(PaymentRequest request) {

        if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
            progressDialog.dismiss();

        progressDialog = ProgressDialog.show(this, null, "Loading...");

        cancelRequestService.paymentRequestId = request.id;
        cancelRequestService.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {

            @Override
            public void onSuccess(SuccessResult<Boolean> result) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                onRefresh();
                MessageBar messageBar = MessageBar.make(RequestListActivity.this, "Payment request canceled", MessageBar.SUCCESS);
                messageBar.setGravity(Gravity.BOTTOM);
                messageBar.show();
            }

            @Override
            public void onError(ErrorResult error) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                MessageBar messageBar = MessageBar.make(RequestListActivity.this, "Unable to cancel payment request", MessageBar.ERROR);
                messageBar.setGravity(Gravity.BOTTOM);
                messageBar.show();
            }
        });

    }

    @Override
    public void onRemindRequest(PaymentRequest request) {

        if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
            progressDialog.dismiss();

        progressDialog = ProgressDialog.show(this, null, "Loading...");

        reminderService.paymentRequestId = request.id;
        // Unlike cancel, this refreshes the list on failure too, and it shows the server's error
        // message instead of a fixed text.
        reminderService.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {

            @Override
            public void onSuccess(SuccessResult<Boolean> result) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                onRefresh();
                MessageBar messageBar = MessageBar.make(RequestListActivity.this, "Reminder sent", MessageBar.SUCCESS);
                messageBar.setGravity(Gravity.BOTTOM);
                messageBar.show();
            }

            @Override
            public void onError(ErrorResult error) {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                onRefresh();
                MessageBar messageBar = MessageBar.make(RequestListActivity.this, error.getMessage(), MessageBar.ERROR);
                messageBar.setGravity(Gravity.BOTTOM);
                messageBar.show();
            }
        });
    }
}
