package app.helpcenter.articles.views;

import androidx.appcompat.widget.Toolbar;

import app.ui.card.ListenerRegistry;
import app.helpcenter.model.ArticleItem;
import app.helpcenter.model.TicketSummary;
import app.tree.TreeItem;

/**
 * View contract for the article list screen. Registered listeners receive back, article-open,
 * issue-selection and retry events.
 */
public interface HelpCenterArticlesView extends ListenerRegistry<HelpCenterArticlesView.Listener> {
    void onDestroy();

    interface Listener {
        void onBackPressed2();
        void onArticleOpened();
        void onIssueSelected(TreeItem item, TicketSummary transactionSummary);
        void onRetry();
    }

    Toolbar getToolbar();
    void showLoading();
    void hideLoading();
    /**
     * Displays an article together with the issue it answers and the related transaction summary.
     */
    void showArticles(ArticleItem article, TreeItem item, TicketSummary transactionSummary);
}
