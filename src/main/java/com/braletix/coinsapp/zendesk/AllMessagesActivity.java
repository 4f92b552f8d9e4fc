/*
 * Lists support requests fetched from the Zendesk SDK and opens the tapped one in the SDK's
 * request view. The adapter starts empty, the asynchronous fetch started in onCreate fills it, and
 * the progress bar stays visible until that fetch succeeds or fails.
 */
package com.braletix.coinsapp.zendesk;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.ui.BaseActivity;
import com.segment.analytics.Analytics;
import com.zendesk.sdk.model.request.Request;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.requests.ViewRequestActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

public class AllMessagesActivity extends BaseActivity {
    private ListView listView;
    private ProgressBar progressBar;
    private RequestAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_messages);

        setToolbarTitle("All Messages");
        Analytics.with(this).track(AllMessagesActivity.class.getSimpleName());

        listView = (ListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        adapter = new RequestAdapter(this);
        listView.setAdapter(adapter);

        // Asks for requests in every status in this comma-separated list. On success the adapter's
        // whole list is replaced rather than appended to, so a repeated fetch would not duplicate
        // rows.
        ZendeskConfig.INSTANCE.provider().requestProvider().getRequests("new,open,pending,solved,closed,hold", new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(List<Request> requests) {
                adapter.requests = requests;
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // Success and failure both hide the spinner. There is no retry here, so on error
                // the list stays empty behind the alert.
                progressBar.setVisibility(View.GONE);
                MessageBar mb = MessageBar.make(AllMessagesActivity.this, errorResponse.getReason(), MessageBar.ALERT);
                mb.prepare();
                mb.show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position indexes the adapter directly. ViewRequestActivity receives
                // the Zendesk id under "requestId" and the subject under "subject".
                Request req = (Request) adapter.getItem(position);
                Intent intent = new Intent(AllMessagesActivity.this, ViewRequestActivity.class);
                intent.putExtra("requestId", req.getId());
                intent.putExtra("subject",req.getSubject());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                // Called right after finish so the closing screen slides out to the right instead
                // of using the default transition.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
