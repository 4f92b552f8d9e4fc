/*
 * Shows a list of common issue types loaded through IssueTypesLoader and opens ReportIssueActivity
 * for the tapped one. onCreate wires the adapter and starts loadIssues, whose callback shows a
 * progress dialog on start and fills the adapter on success. On error it offers a retry that runs
 * loadIssues again, or a cancel that closes the screen. The destroyed flag, set in onDestroy, is
 * checked by every callback so none touches dialogs or views after the activity is gone.
 */
package com.braletix.coinsapp.zendesk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import asia.coins.mobile.R;

import com.messagebar.widget.MessageBar;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.ApiError;
import com.braletix.asia.coinslibrary.zendesk.CustomFieldOption;
import com.braletix.asia.coinslibrary.zendesk.ZendeskTask;
import app.ui.BaseActivity;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;

public class IssueTypesActivity extends BaseActivity {
    private ListView issueList;
    private IssueTypesAdapter issueAdapter;
    private com.braletix.asia.coinslibrary.zendesk.IssueTypesLoader commonIssues;
    private ProgressDialog progressDialog;
    /**
     * Set only in onDestroy. Callbacks may arrive after teardown, and showing a dialog on a
     * destroyed activity's window fails, so each callback returns early once this is true.
     */
    private boolean destroyed;
    private LayoutInflater layoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_types);
        setToolbarTitle("Message Us");
        Analytics.with(this).track(IssueTypesActivity.class.getSimpleName());

        issueList = (ListView) findViewById(R.id.issueList);
        layoutInflater = LayoutInflater.from(this);
        issueAdapter = new IssueTypesAdapter(this);

        issueList.setAdapter(issueAdapter);
        commonIssues = new com.braletix.asia.coinslibrary.zendesk.IssueTypesLoader(this);
        loadIssues();
        issueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped CustomFieldOption goes on as the "MAIN_ISSUE" extra, which
                // ReportIssueActivity reads back with getSerializableExtra. The pin from
                // AppSession travels along as "pin".
                CustomFieldOption item = (CustomFieldOption)parent.getItemAtPosition(position);
                Analytics.with(IssueTypesActivity.this).track("Help_User Clicks Issue", new Properties().putValue("name", item.name));
                Intent intent = new Intent(IssueTypesActivity.this, ReportIssueActivity.class);
                intent.putExtra("MAIN_ISSUE", item);
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivity(intent);
            }
        });
    }

    void loadIssues() {
        commonIssues.load(new ZendeskTask.Callback() {
            @Override
            public void onStart() {
                if (destroyed) return;
                progressDialog = ProgressDialog.show(IssueTypesActivity.this, null, "Finding the most common issues...");
            }

            @Override
            public void onSuccess(List<CustomFieldOption> score) {
                if (destroyed) return;
                if (progressDialog != null) progressDialog.dismiss();
                // A null list counts as a connection error, not as zero issues. An empty list
                // still reaches the adapter and just shows no rows.
                if (score != null) {
                    // Each CustomFieldOption is copied into a list typed by IssueListItem, and the
                    // adapter's list is replaced, not appended to.
                    ArrayList<com.braletix.asia.coinslibrary.zendesk.IssueListItem> issues = new ArrayList<>();
                    for (CustomFieldOption s : score) {
                        issues.add(s);
                    }
                    issueAdapter.issues = issues;
                    issueAdapter.notifyDataSetChanged();
                } else {
                    MessageBar mb = MessageBar.make(IssueTypesActivity.this, "Connection Error", MessageBar.ALERT);
                    mb.prepare();
                    mb.show();
                }
            }

            @Override
            public void onError(ApiError error) {
                if (destroyed) return;
                if (progressDialog != null) progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(IssueTypesActivity.this);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Retry starts a fresh load through the same loader, handled by the same
                        // callback logic.
                        loadIssues();
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });

                builder.setMessage("Couldn't load the most common issues.");
                builder.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The flag is set before dismissing and before super, so any later callback sees it. A
        // dialog still showing is dismissed here so it does not outlive the activity's window.
        destroyed = true;
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
