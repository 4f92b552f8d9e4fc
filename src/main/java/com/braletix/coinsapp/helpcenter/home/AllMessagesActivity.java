/*
 * Shows the signed-in user's support requests as a list. On create it asks the Zendesk request
 * provider for requests in the listed statuses. The callback hides the spinner, then either
 * reveals the empty text or wraps each request in an OpenRequestItem flagged by HelpCenterUpdates,
 * sorts flagged items first and hands the list to the adapter. Tapping a row records the request's
 * comment count as seen before opening the SDK's request screen, and the Up button closes the
 * activity with a slide.
 */
package com.braletix.coinsapp.helpcenter.home;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.segment.analytics.Analytics;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import app.ui.BaseActivity;
import app.helpcenter.issues.views.HelpCenterMessageAdapter;
import app.helpcenter.support.OpenRequestItem;
import app.helpcenter.zendesk.HelpCenterCallbacks;
import app.helpcenter.zendesk.HelpCenterUpdates;
import app.support.api.ZendeskApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zendesk.support.Request;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;
import zendesk.support.request.RequestActivity;
import com.devspark.appmsg.AppMsg;

/**
 * This activity lists all of the user's Zendesk support requests.
 */
public class AllMessagesActivity extends BaseActivity {

    /**
     * These views and the adapter are looked up in onCreate; the request callback and the click
     * listener reach them through these fields.
     */
    public ListView listView;
    public HelpCenterMessageAdapter adapter;
    public ProgressBar progressBar;
    public TextView emptyText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_messages);

        showTitle("All Messages");
        Analytics.with(this).screen(null, AllMessagesActivity.class.getSimpleName(), null, null);

        HelpCenterCallbacks callbacks = getAppInstance().getServices().fileCache;

        listView = (ListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        emptyText = (TextView) findViewById(R.id.emptyText);
        adapter = new HelpCenterMessageAdapter(this);
        listView.setAdapter(adapter);

        // The call is asynchronous, so the progress bar stays visible and the list stays empty
        // until a callback arrives. The string names each request status to fetch, separated by
        // commas.
        Support.INSTANCE.provider().requestProvider().getRequests("new,open,pending,solved,closed,hold", new ZendeskCallback() {
            @Override
            public void onSuccess(Object data) {
                List<Request> requests = (List<Request>) data;
                progressBar.setVisibility(View.GONE);
                // A null or empty result only hides the spinner and shows the empty text; the
                // adapter is not touched, so the list stays blank.
                if (requests == null || requests.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    ZendeskApi api = getAppInstance().getServices().getConfigService();

                    HelpCenterUpdates updater = new HelpCenterUpdates(AllMessagesActivity.this, api);

                    List<OpenRequestItem> items = new ArrayList<>();
                    // Updates are collected once for the whole list and then looked up per request
                    // id, rather than queried row by row.
                    RequestUpdates updates = updater.collectUpdates(requests);

                    for (Request request : requests) {
                        items.add(new OpenRequestItem(request,
                                updater.hasUpdateFor(
                                        updates,
                                        request.getId()
                                )
                        ));
                    }

                    // Requests with visible updates come first
                    Collections.sort(items, (o1, o2) -> {
                        // Collections.sort is stable, so the provider's order is kept within each
                        // group: rows A, B*, C, D* (star meaning update visible) become B*, D*, A,
                        // C.
                        if (o1.isUpdateVisible() == o2.isUpdateVisible()) return 0;

                        return o1.isUpdateVisible() && !o2.isUpdateVisible() ? -1 : 1;
                    });

                    // The adapter's list is replaced, not merged, and click positions below index
                    // into this sorted list.
                    adapter.messages = items;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(ErrorResponse response) {
                // On failure the empty text is not shown; only the error's reason appears, as an
                // alert at the bottom of the screen.
                progressBar.setVisibility(View.GONE);

                AppMsg alert = AppMsg.makeText(
                        AllMessagesActivity.this,
                        response.getReason(), AppMsg.STYLE_ALERT);
                alert.setLayoutGravity(Gravity.BOTTOM);
                alert.show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps directly into adapter.messages, which holds the sorted items set
                // in onSuccess.
                Request clicked = adapter.messages.get(position).request;
                // markSeen receives the request id and its current comment count before the
                // request screen opens; fileCache is cast to HelpCenterUpdates to make this call.
                HelpCenterCallbacks callbacks = getAppInstance().getServices().fileCache;
                ((HelpCenterUpdates) callbacks).markSeen(clicked.getId(), clicked.getCommentCount());
                RequestActivity
                        .builder()
                        .withRequestId(clicked.getId())
                        .withRequestSubject(clicked.getSubject())
                        .show(AllMessagesActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the Up/Home item is handled here, and any other item goes to the base class. finish
        // runs before overridePendingTransition so that the slide applies to this closing
        // activity.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
