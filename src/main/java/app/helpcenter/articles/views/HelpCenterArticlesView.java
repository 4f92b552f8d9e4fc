package app.helpcenter.articles.views;

import androidx.appcompat.widget.Toolbar;

import app.ui.card.ListenerRegistry;
import app.helpcenter.model.ArticleItem;
import app.helpcenter.model.TicketSummary;
import app.tree.TreeItem;

/**
 * View contract for the article list screen. Registered listeners receive no-vote, language-toggle,
 * issue-selection and yes-vote events.
 */
public interface HelpCenterArticlesView extends ListenerRegistry<HelpCenterArticlesView.Listener> {
    void onDestroy();

    interface Listener {
        void onVoteNo();
        void onToggleLanguage();
        void onIssueSelected(TreeItem item, TicketSummary transactionSummary);
        void onVoteYes();
    }

    Toolbar getToolbar();
    void selectYesVote();
    void selectNoVote();
    /**
     * Displays an article together with the issue it answers and the related transaction summary.
     */
    void showArticles(ArticleItem article, TreeItem item, TicketSummary transactionSummary);
}
