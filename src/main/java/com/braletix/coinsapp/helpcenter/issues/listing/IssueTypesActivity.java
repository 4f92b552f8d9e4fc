/*
 * Lists the top-level help-center issue types and opens the sub-issue screen for the one the user
 * taps. onCreate attaches an adapter and starts an asynchronous tree load through a
 * TicketFieldsRepository, and the results come back through an IssueTypesCallback that holds this
 * activity. showLoadError offers a Retry that runs the same load again through reloadIssues, or a
 * Cancel that closes the screen. A row tap sends the chosen TreeItem and the session pin to
 * SubIssueTypesActivity.
 */
package com.braletix.coinsapp.helpcenter.issues.listing;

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

import app.mobile.core.account.AppSession;
import app.tree.TreeItem;
import app.ui.base.MessageActivity;
import app.navigation.SessionAwareNavigator;
import helpcenter.issues.contextual.IssueTypesCallback;
import app.helpcenter.issues.views.IssueTypeAdapter;
import app.helpcenter.navigation.HelpCenterNavigator;
import app.support.api.ZendeskApi;
import app.support.ticket.TicketFieldsRepository;
import app.support.ticket.ZendeskTokenLoader;
import com.segment.analytics.Analytics;

public class IssueTypesActivity extends MessageActivity {

    public ListView issueListView;

    public IssueTypeAdapter issueAdapter;

    public ProgressDialog loadingDialog;

    /**
     * Created in onCreate and reused by reloadIssues, so a reload only works after onCreate has
     * run.
     */
    public TicketFieldsRepository loader;

    public ZendeskTokenLoader zendeskTokenLoader;

    /**
     * zendeskTokenLoader is only assigned here. The navigator built on each row tap receives whatever this
     * field holds at that moment.
     */
    @Override
    public void initListeners() {
        ZendeskApi api = getAppInstance().getAppComponent().getConfigService();

        zendeskTokenLoader = new ZendeskTokenLoader(api);
    }

    @Override
    public void initViews() {

    }

    /**
     * Retry starts a new loadTree on the existing repository and then closes the dialog. Cancel
     * closes the dialog and finishes the activity, so the user leaves a list that could not be
     * loaded.
     */
    public final void showLoadError() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reloadIssues(IssueTypesActivity.this);
                dialog.cancel();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });

        alertDialog.setMessage("Couldn't load the most common issues.");
        alertDialog.show();
    }

    /**
     * Static so the anonymous Retry listener can start a load with a fresh IssueTypesCallback
     * bound to this activity.
     */
    public static void reloadIssues(IssueTypesActivity activity) {
        activity.loader.loadTree(new IssueTypesCallback(activity));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_types);
        setStyledTitle(getString(R.string.help_center_select_an_issue), false);

        Analytics.with(this).screen(null, IssueTypesActivity.class.getSimpleName(), null, null);

        issueListView = (ListView) findViewById(R.id.issueList);
        LayoutInflater.from(this);

        issueAdapter = new IssueTypeAdapter(this);
        issueListView.setAdapter(issueAdapter);

        loader = new TicketFieldsRepository(this);
        // The load starts as soon as the views exist. The list stays empty until the callback
        // fills the adapter.
        loader.loadTree(new IssueTypesCallback(this));

        issueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

                // The adapter's rows are TreeItems, so the item at the tapped position is the
                // issue type itself.
                TreeItem item = (TreeItem) adapterView.getItemAtPosition(position);

                SessionAwareNavigator navigator = new HelpCenterNavigator(
                        IssueTypesActivity.this,
                        zendeskTokenLoader
                );

                // navigator.activity is this activity, so the intent starts from here. No "mode"
                // extra is set, so SubIssueTypesActivity falls back to its default browse mode 0.
                Intent intent = new Intent(navigator.activity, SubIssueTypesActivity.class);
                intent.putExtra("issue", item);
                // The session pin goes along with the issue so the next screen receives it.
                intent.putExtra("pin", AppSession.getInstance().pin);
                navigator.activity.startActivity(intent);
            }
        });
    }

    /**
     * Home closes the screen with a slide-out-right animation. Any other item goes to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
