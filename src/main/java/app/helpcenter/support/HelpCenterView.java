/*
 * Defines the contract for the help center screen. Callers drive it through show methods for
 * progress, empty, error and loading states and for the three content lists. User actions come
 * back through the Listener callbacks, which are registered via the ListenerRegistry base type.
 */
package app.helpcenter.support;

import app.account.HistoryItem;
import app.ui.card.ListenerRegistry;

import java.util.List;

import zendesk.support.Request;
import zendesk.support.SearchArticle;

public interface HelpCenterView extends ListenerRegistry<HelpCenterView.Listener> {
    void showProgress();

    void hideProgress();

    void showEmptyState();

    void showErrorState();

    void showLoadingState();

    void showActiveMessages(List<OpenRequestItem> messages);

    void showRecentTransactions(List<HistoryItem> transactions);

    void showSuggestedTopics(List<SearchArticle> topics);

    /**
     * Implementations call these callbacks when the user acts on the screen. onRefresh and the
     * click callbacks take no arguments; the item callbacks pass the tapped Request, SearchArticle
     * or HistoryItem.
     */
    interface Listener {
        void onContactClick();

        void onCreateRequestClick();

        void onBackClick();

        void onHelpClick();

        void onP2PClick();

        void onRequestClick(Request request);

        void onArticleClick(SearchArticle article);

        void onTransactionClick(HistoryItem transaction);

        void onTermsClick();

        void onTransactionsClick();

        void onRefresh();

        void onSearchClick();
    }
}
