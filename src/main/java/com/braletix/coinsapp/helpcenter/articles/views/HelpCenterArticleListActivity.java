/*
 * Lists the help-center articles passed in the intent for one issue and titles the screen with the
 * issue key. The subtitle is the key of the child whose value equals the issue's title. Tapping an
 * article opens HelpCenterArticleActivity with that article, the issue and transaction when
 * present, and the session pin, sliding in from the right; Up finishes with the reverse slide. The
 * screen view is reported to Segment analytics on create.
 */
package com.braletix.coinsapp.helpcenter.articles.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import app.ui.BaseActivity;
import app.helpcenter.articles.views.HelpCenterArticleAdapter;
import app.helpcenter.model.ArticleItem;
import app.helpcenter.model.TicketSummary;
import app.mobile.core.account.AppSession;
import app.tree.TreeItem;

import java.util.ArrayList;

public class HelpCenterArticleListActivity extends BaseActivity {

    public TextView titleView;
    public ListView listView;
    public HelpCenterArticleAdapter adapter;
    public TreeItem issue;
    public TicketSummary transaction;
    public ArrayList<ArticleItem> articles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewui_helpcenter_article_list);
        // Reports a screen event named by this class's simple name, with no category or
        // properties.
        com.segment.analytics.Analytics.with(this)
                .screen(null, HelpCenterArticleListActivity.class.getSimpleName(), null, null);

        this.issue = (TreeItem) this.getIntent().getSerializableExtra("issue");
        this.transaction = (TicketSummary) this.getIntent().getSerializableExtra("transaction");
        // Unchecked cast of the serialized list; a missing extra leaves articles null.
        this.articles = (ArrayList<ArticleItem>) this.getIntent().getSerializableExtra("articles");
        // The issue extra is required here, because issue and its fields are read without a null
        // check.
        this.setStyledTitle(this.issue.key, false);

        this.titleView = (TextView) this.findViewById(R.id.subIssueName);
        this.listView = (ListView) this.findViewById(R.id.articleList);
        this.adapter = new HelpCenterArticleAdapter(this);
        this.listView.setAdapter(this.adapter);
        // The adapter gets the very list held in articles, not a copy.
        this.adapter.articles = this.articles;
        TextView textView = this.titleView;
        // Stays empty when children or title is null, or when no child matches.
        String subIssueName = "";

        ArrayList<TreeItem> children = issue.children;

        // Show the name of the child whose value matches the selected one
        if (children != null && issue.title != null) {
            // First match wins: with title "b" and children (key "Cash in", value "a") and (key
            // "Cash out", value "b"), the subtitle is "Cash out".
            for (TreeItem item : children) {
                if (item.value != null && item.value.equals(issue.title)) {
                    subIssueName = item.key;
                    break;
                }
            }
        }
        textView.setText(subIssueName);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The adapter's item at the tapped position, cast to ArticleItem.
                ArticleItem article = (ArticleItem) adapterView.getItemAtPosition(pos);
                HelpCenterArticleListActivity activity = HelpCenterArticleListActivity.this;
                TreeItem issue = activity.issue;
                TicketSummary transaction = activity.transaction;
                Intent intent = new Intent(activity, HelpCenterArticleActivity.class);
                intent.putExtra("article", article);
                // A null issue or transaction is left out, so the article screen reads null for
                // it.
                if (issue != null) {
                    intent.putExtra("issue", issue);
                }
                if (transaction != null) {
                    intent.putExtra("transaction", transaction);
                }
                // The pin from the session singleton travels with every article opened.
                intent.putExtra("pin", AppSession.getInstance().pin);
                ContextCompat.startActivity(activity, intent, null);
                activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                // Reverses the slide used when an article was opened.
                this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
