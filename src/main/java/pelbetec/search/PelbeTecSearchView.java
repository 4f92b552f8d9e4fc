/*
 * Contract for the game search screen. The view shows results or an empty state, and it reports
 * loading changes, selected results and query edits to registered callbacks.
 */
package pelbetec.search;

import app.coins.pelbetec.featured.FeaturedGame;
import app.ui.card.ListenerRegistry;

import java.util.List;

public interface PelbeTecSearchView extends ListenerRegistry<PelbeTecSearchView.PelbeTecSearchViewCallback> {

    void showResults(List<FeaturedGame> games);
    void showEmptyState(boolean show);

    interface PelbeTecSearchViewCallback {

        void onLoadingChanged(boolean isLoading);
        void onResultSelected(FeaturedGame game);
        void onQueryChanged(String query);
    }
}
