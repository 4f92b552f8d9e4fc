/*
 * Shows pending payment requests in which the user is the payer, paged through a
 * PaymentRequestListUseCase into a ListView. Swipe-to-refresh and each onResume go through
 * onRefresh, which resets to page 1 so that the list is cleared. The footer's load-more button
 * instead appends further results. Both paths call loadNotifications, which uses loadingMore to
 * pick between the two modes. Results arrive on the main thread and update the rows, the footer,
 * the empty view and the spinner. Tapping a row opens its details through a session-aware
 * navigator, and onDestroy disposes the loader.
 */
package com.braletix.coinsapp.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asia.coins.mobile.R;

import com.braletix.coinsapp.MainApplication;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import app.ui.BaseActivity;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.navigation.SessionAwareNavigator;
import app.feed.PaymentRequestAdapter;
import app.ui.handlers.FontSpan;
import app.config.NetworkUtils;
import app.wallet.mapper.PaymentRequestMapper;
import app.wallet.account.PaymentRequestListUseCase;

import java.util.List;
import com.devspark.appmsg.AppMsg;

public class NotificationsActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    public PaymentRequestListUseCase notificationLoader;
    public View footerView;
    public Button loadMoreButton;
    public PaymentRequestAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressDialog progressDialog;
    public ListView notificationList;
    /**
     * This stays true until the first full load starts, so the blocking progress dialog appears
     * only once. Later refreshes show only the swipe spinner.
     */
    public boolean initialLoad;
    /**
     * Selects append mode in loadNotifications. The load-more click sets it to true and onRefresh
     * sets it back to false.
     */
    public boolean loadingMore;
    public View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        com.segment.analytics.Analytics.with(this)
                .screen(null, "NotificationsActivity", null, null);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Notifications");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"),
                0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        notificationLoader = new PaymentRequestListUseCase(
                ((MainApplication)getApplication()).getClientFactory().getWalletService(),
                new PaymentRequestMapper());
        // Restricts the loader to requests the user pays that have the status "pending".
        notificationLoader.isPayer = true;
        notificationLoader.status = "pending";

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setSize(1);
        swipeRefresh.setColorScheme(android.R.color.holo_blue_dark, android.R.color.holo_orange_light,
                android.R.color.holo_blue_dark, android.R.color.holo_green_light);

        initialLoad = true;
        loadingMore = false;
        notificationList = (ListView) findViewById(R.id.paymentRequestList);
        adapter = new PaymentRequestAdapter(this);
        notificationList.setAdapter(adapter);
        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SessionAwareNavigator navigator = new SessionAwareNavigator(NotificationsActivity.this);
                // Position i indexes adapter.requests directly, which holds only while the list
                // has no header views ahead of the rows.
                PaymentRequest paymentRequest = adapter.requests.get(i);
                Activity activity = navigator.activity;
                Intent intent = new Intent(activity, PaymentRequestDetailsActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                intent.putExtra("paymentRequest", paymentRequest);
                // The request and the session pin travel as extras, and startIfLoggedIn decides
                // whether the details screen actually opens.
                navigator.startIfLoggedIn(intent);
                navigator.animate = false;
            }
        });

        // The footer is inflated once and reused. It is attached to or removed from the list after
        // each load, not here.
        footerView = getLayoutInflater().inflate(R.layout.footer_load_more, null);
        loadMoreButton = (Button) footerView.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(NotificationsActivity.this)) {
                    // Load more leaves the loader's page and the current rows untouched, so the
                    // new results are appended.
                    loadingMore = true;
                    loadNotifications();
                } else {
                    AppMsg alertBuilder = AppMsg.makeText(
                            NotificationsActivity.this, "No internet connection",
                            AppMsg.STYLE_ALERT);
                    alertBuilder.setLayoutGravity(Gravity.BOTTOM);
                    alertBuilder.show();
                    // An offline click also stops the spinner in case a swipe had started it.
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        emptyView = findViewById(R.id.emptyListView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen reloads from page 1 unless a refresh is already running, so a
        // load in progress is not started a second time.
        if(!swipeRefresh.isRefreshing()) {
            onRefresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("NewApi")
    @Override
    public void onRefresh() {
        if(NetworkUtils.isNetworkAvailable(NotificationsActivity.this)) {
            loadingMore = false;
            // Setting page to 1 and loadingMore to false makes loadNotifications clear the list
            // and fetch from the start.
            notificationLoader.page = 1;
            loadNotifications();
        } else {
            AppMsg alertBuilder = AppMsg.makeText(
                    NotificationsActivity.this, "No internet connection",
                    AppMsg.STYLE_ALERT);
            alertBuilder.setLayoutGravity(Gravity.BOTTOM);
            alertBuilder.show();
            // Without a network, the pull gesture's spinner would keep turning, so it is stopped
            // here.
            swipeRefresh.setRefreshing(false);
        }

    }

    public final void loadNotifications() {

        if(loadingMore) {
            // In append mode only the button label changes; the rows and the spinner are left as
            // they are.
            loadMoreButton.setText("Loading...");
        } else {
            swipeRefresh.setRefreshing(true);
            // A full reload empties the rows before the request, so a failed reload leaves the
            // list empty.
            adapter.requests.clear();
            adapter.notifyDataSetChanged();

            if(initialLoad) {
                initialLoad = false;

                // Any earlier progress dialog is dismissed before a new one is shown, so only one
                // is tracked in the field.
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressDialog = ProgressDialog.show(NotificationsActivity.this, null, "Loading notifications...");
            }
        }

        // The request runs on the IO scheduler and results arrive on the main thread, where both
        // callbacks update views.
        notificationLoader.subscribe(
                io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<List<PaymentRequest>>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<List<PaymentRequest>> result) {
                        if (progressDialog != null
                                && !NotificationsActivity.this.isFinishing()
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        swipeRefresh.setRefreshing(false);
                        loadMoreButton.setText(R.string.l2_load_more);
                        // Results are appended in both modes. After a full reload the list was
                        // cleared above, so it ends up holding only this response.
                        adapter.requests.addAll(result.value);
                        adapter.notifyDataSetChanged();

                        // The footer is present only while the loader's page is above 1, and the
                        // footer count check stops it being added twice. For example, at page 2 it
                        // is added if missing, and at page 1 it is removed.
                        if(notificationLoader.page > 1) {
                            if(notificationList.getFooterViewsCount() == 0) {
                                notificationList.addFooterView(footerView);
                            }
                        } else {
                            notificationList.removeFooterView(footerView);
                        }

                        // The empty view replaces the list whenever no rows remain, for example
                        // when a refresh returns zero requests.
                        if(adapter.getCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            notificationList.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            notificationList.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                        if(progressDialog != null
                                && !isFinishing()
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // On failure the spinner and button label are reset, and rows already
                        // shown stay on screen.
                        swipeRefresh.setRefreshing(false);
                        loadMoreButton.setText(R.string.l2_load_more);
                        AppMsg alertBuilder = AppMsg.makeText(
                                NotificationsActivity.this, "Connection Error",
                                AppMsg.STYLE_ALERT);
                        alertBuilder.show();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(notificationLoader != null) {
            // Disposing stops loader callbacks from reaching views after the activity is
            // destroyed.
            notificationLoader.dispose();
        }
    }
}
