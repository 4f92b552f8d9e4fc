/*
 * Shows the children of the TreeItem passed as "issue", and the int "mode" extra decides what a
 * tap does. In mode 0, the default, the tapped child's value becomes parentIssue.title and is used
 * as a label to search help-center articles: one match opens that article, several open an article
 * list, and none or an error sends parentIssue on through HelpCenterNavigator.sendIssue. In any
 * other mode the tapped child's value is returned as the activity result. The loading dialog is
 * shared between loadArticles, its callbacks and onDestroy.
 */
package com.braletix.coinsapp.helpcenter.issues.listing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import com.braletix.coinsapp.helpcenter.articles.views.HelpCenterArticleActivity;

import app.mobile.core.account.AppSession;
import app.tree.TreeItem;
import app.ui.base.MessageActivity;
import helpcenter.issues.contextual.IssueTypeAdapter;
import app.helpcenter.model.ArticleItem;
import app.helpcenter.navigation.HelpCenterNavigator;
import app.support.api.ZendeskApi;
import app.support.ticket.ZendeskTokenLoader;
import com.segment.analytics.Analytics;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

import zendesk.support.HelpCenterProvider;
import zendesk.support.ListArticleQuery;
import zendesk.support.SearchArticle;
import zendesk.support.Support;

public class SubIssueTypesActivity extends MessageActivity {

    public ListView issueListView;

    public IssueTypeAdapter issueAdapter;

    public ProgressDialog loadingDialog;

    /**
     * Required extra. Its key is the screen title, its children are the rows, and in mode 0 its
     * title field is overwritten on each tap.
     */
    public TreeItem parentIssue;
    
    /**
     * 0 browses articles. ReportIssueActivity passes 1 to pick a sub-issue.
     */
    public int mode;

    public ZendeskTokenLoader zendeskTokenLoader;

    @Override
    public void initListeners() {
        ZendeskApi zendeskApi = getAppInstance().getAppComponent().getConfigService();

        zendeskTokenLoader = new ZendeskTokenLoader(zendeskApi);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_issue_types);

        Analytics.with(this).screen(null, SubIssueTypesActivity.class.getSimpleName(), null, null);

        parentIssue = (TreeItem) getIntent().getSerializableExtra("issue");
        mode = getIntent().getIntExtra("mode", 0);

        setStyledTitle(parentIssue.key, false);

        issueListView = (ListView) findViewById(R.id.issueList);
        LayoutInflater.from(this);

        issueAdapter = new IssueTypeAdapter(this);
        issueListView.setAdapter(issueAdapter);

        // The adapter shows the parent's own children list.
        issueAdapter.issues = parentIssue.children;

        issueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                if (mode == 0) {

                    TreeItem item = (TreeItem) adapterView.getItemAtPosition(position);

                    // parentIssue, not the tapped child, is what gets forwarded. Its title now
                    // carries the chosen child's value, so later screens can tell which sub-issue
                    // was picked.
                    parentIssue.title = item.value;

                    loadArticles(item);
                } else {
                    TreeItem selectedIssue = (TreeItem) adapterView.getItemAtPosition(position);

                    Intent resultIntent = new Intent();
                    // Read by ReportIssueActivity.onActivityResult under its sub-issue request
                    // code.
                    resultIntent.putExtra("subIssueValue", selectedIssue.value);

                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            }
        });
    }

    /**
     * Static counterpart of routeIssue, called from the articles callback. Both build a navigator
     * with this activity's token loader and send the issue with a null second argument.
     */
    public static void openIssue(SubIssueTypesActivity activity, final TreeItem treeItem) {
        HelpCenterNavigator navigator = new HelpCenterNavigator(
            activity,
            activity.zendeskTokenLoader
        );

        navigator.sendIssue(treeItem, null);
    }

    /**
     * Has three outcomes: open a single article, open an article list, or send the issue. A
     * missing provider or a failed query also ends in sending the issue.
     */
    public void loadArticles(final TreeItem issue) {
        if (Support.INSTANCE.provider() != null) {
            HelpCenterProvider provider = Support.INSTANCE.provider().helpCenterProvider();

            ListArticleQuery query = new ListArticleQuery();
            // Articles are filtered by a label equal to the tapped child's value.
            query.setLabelNames(issue.value);

            // This check comes before the dialog is shown, so the no-provider path never leaves a
            // dialog open.
            if (provider == null) {
                routeIssue(parentIssue);
                return;
            }

            // Dismissed in both callbacks, but only while still showing and while the activity is
            // not finishing. Also dismissed in onDestroy.
            loadingDialog = ProgressDialog.show(this, null, "Loading");

            provider.listArticles(
                query,
                new ZendeskCallback<List<SearchArticle>>() {
                    @Override
                    public void onSuccess(final List<SearchArticle> articles) {
                        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                            loadingDialog.dismiss();
                        }

                        // Exactly one match skips the list screen. The article opens directly,
                        // with the parent issue and the pin attached and a slide-in-right
                        // transition.
                        if (articles.size() == 1) {
                            ArticleItem article = new ArticleItem(
                                articles.get(0).getArticle()
                            );

                            SubIssueTypesActivity activity = SubIssueTypesActivity.this;

                            Intent intent = new Intent(activity, HelpCenterArticleActivity.class);
                            intent.putExtra("article", article);

                            if (parentIssue != null) {
                                intent.putExtra("issue", parentIssue);
                            }

                            intent.putExtra("pin", AppSession.getInstance().pin);
                            ContextCompat.startActivity(activity, intent, null);
                            activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);

                        } else if (articles.size() > 0) {
                            ArrayList<ArticleItem> articleList = new ArrayList<ArticleItem>();

                            for (SearchArticle item : articles) {
                                articleList.add(new ArticleItem(item.getArticle()));
                            }

                            HelpCenterNavigator navigator = new HelpCenterNavigator(
                                SubIssueTypesActivity.this,
                                zendeskTokenLoader
                            );

                            navigator.openArticleList(
                                articleList,
                                parentIssue,
                                null
                            );
                        } else {
                            openIssue(SubIssueTypesActivity.this, parentIssue);
                        }
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                            loadingDialog.dismiss();
                        }

                        // A failed query is handled like an empty result: the issue is sent
                        // without showing articles.
                        routeIssue(parentIssue);
                    }
                }
            );
        } else {
            routeIssue(parentIssue);
        }
    }

    public final void routeIssue(final TreeItem treeItem) {
        HelpCenterNavigator navigator = new HelpCenterNavigator(
            SubIssueTypesActivity.this,
            zendeskTokenLoader
        );

        navigator.sendIssue(treeItem, null);
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog still open when the activity is torn down, for example if it is
        // destroyed before the callback arrives, and drops the reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        super.onDestroy();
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
