/*
 * Navigation helper for help-center flows. sendIssue reports an issue through ReportIssueHelper,
 * showing errors as toasts and dismissing the progress dialog when loading finishes.
 * openArticleList starts the article list screen with its articles, issue, transaction and pin
 * extras. ArticleSearchCallback reads progressDialog, activity and articleService to route search
 * results back into these two methods.
 */
package app.helpcenter.navigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.braletix.coinsapp.helpcenter.articles.views.HelpCenterArticleListActivity;

import app.mobile.core.account.AppSession;
import app.helpcenter.model.ArticleItem;
import app.helpcenter.model.TicketSummary;
import helpcenter.issues.report.ReportIssueHelper;
import app.navigation.SessionAwareNavigator;
import app.support.ticket.ZendeskTokenLoader;
import app.tree.TreeItem;

import java.util.ArrayList;

public class HelpCenterNavigator extends SessionAwareNavigator {

    /**
     * Set by other code and may be null; every dismissal checks for null, whether it is showing,
     * and whether the activity is finishing.
     */
    public ProgressDialog progressDialog;

    public final ZendeskTokenLoader articleService;

    public HelpCenterNavigator(Activity activity, ZendeskTokenLoader articleService) {
        super(activity);

        this.articleService = articleService;
    }

    public void sendIssue(TreeItem item, TicketSummary transaction) {
        ReportIssueHelper helper = new ReportIssueHelper(activity, articleService);
        // A null item sends null for both key and title, so a report can be made without a
        // selected issue.
        helper.load(item != null ? item.key : null, item != null ? item.title : null, null, new ReportIssueHelper.ReportIssueCallback() {
            @Override
            public void onError(String errorMessage) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFinish() {
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        }, transaction);
    }

    public void openArticleList(final ArrayList<ArticleItem> articles, TreeItem item, TicketSummary transaction) {
        Intent intent = new Intent(activity, HelpCenterArticleListActivity.class);
        // Unlike the single-article path, issue and transaction are put even when null.
        intent.putExtra("issue", item);
        intent.putExtra("transaction", transaction);
        intent.putExtra("articles", articles);
        intent.putExtra("pin", AppSession.getInstance().pin);
        activity.startActivity(intent);
    }
}
