/*
 * Handles the result of an article search started by HelpCenterNavigator. On either outcome it
 * first dismisses the navigator's progress dialog. An error or an empty result falls back to the
 * navigator's sendIssue with the same issue and transaction. Exactly one match opens the article
 * screen directly with the issue, transaction and session pin as extras. Several matches are
 * wrapped as ArticleItems and opened as a list through a fresh navigator.
 */
package app.helpcenter.navigation;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import asia.coins.mobile.R;

import com.braletix.coinsapp.helpcenter.articles.views.HelpCenterArticleActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import app.mobile.core.account.AppSession;
import app.helpcenter.model.ArticleItem;
import app.helpcenter.model.TicketSummary;
import app.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

import zendesk.support.SearchArticle;

public class ArticleSearchCallback extends ZendeskCallback {

    /**
     * Issue and transaction may be null and are forwarded unchanged to whichever screen or report
     * the result leads to.
     */
    public final TreeItem issue;
    public final TicketSummary transaction;
    public final HelpCenterNavigator navigator;

    public ArticleSearchCallback(HelpCenterNavigator navigator, TreeItem issue, TicketSummary transaction) {
        this.navigator = navigator;
        this.issue = issue;
        this.transaction = transaction;
    }

    @Override
    public void onError(ErrorResponse error) {
        // Dismisses only a showing dialog of an activity that is not finishing, so a dialog whose
        // window is going away is left alone.
        if (navigator.progressDialog != null && navigator.progressDialog.isShowing() && !navigator.activity.isFinishing()) {
            navigator.progressDialog.dismiss();
        }

        navigator.sendIssue(issue, transaction);
    }

    @Override
    public void onSuccess(Object result) {
        // Raw cast: the result is expected to be a list of SearchArticle, and a null result would
        // throw at the size check below.
        List<SearchArticle> articles = (List) result;

        if (navigator.progressDialog != null && navigator.progressDialog.isShowing() && !navigator.activity.isFinishing()) {
            navigator.progressDialog.dismiss();
        }

        // One match opens the article, several open a list, none fall back to reporting the issue
        if (articles.size() == 1) {
            ArticleItem articleItem = new ArticleItem(articles.get(0).getArticle());
            Activity activity = navigator.activity;
            Intent intent = new Intent(activity, HelpCenterArticleActivity.class);
            intent.putExtra("article", articleItem);
            // Issue and transaction extras are added only when present, so the article screen must
            // handle missing keys.
            if (issue != null) {
                intent.putExtra("issue", issue);
            }
            if (transaction != null) {
                intent.putExtra("transaction", transaction);
            }
            // The session pin is read at launch time and passed to the new screen.
            intent.putExtra("pin", AppSession.getInstance().pin);
            ContextCompat.startActivity(activity, intent, null);
            activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        } else {
            if (articles.size() > 0) {
                ArrayList<ArticleItem> articleArrayList = new ArrayList<>();
                for (SearchArticle article : articles) {
                    articleArrayList.add(new ArticleItem(article.getArticle()));
                }
                // The new navigator shares the activity and token loader, but its own
                // progressDialog starts as null.
                HelpCenterNavigator helpCenterNavigator = new HelpCenterNavigator(navigator.activity, navigator.articleService);
                helpCenterNavigator.openArticleList(articleArrayList, issue, transaction);
            } else {
                navigator.sendIssue(issue, transaction);
            }
        }
    }
}
