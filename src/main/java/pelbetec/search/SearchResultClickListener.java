/*
 * Handles a tap on a search result row. It hides the keyboard, fills the search input with the
 * game's title and moves focus to a dummy input. It then tells every callback registered on the
 * search view that this game was selected.
 */
package pelbetec.search;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.braletix.coinsapp.services.pelbetec.view.listing.search.PelbeTecSearchViewUiImpl;

import app.coins.pelbetec.featured.FeaturedGame;

public class SearchResultClickListener implements View.OnClickListener {
    public final SearchResultsAdapter.SearchResultViewHolder holder;
    public final FeaturedGame game;

    public SearchResultClickListener(SearchResultsAdapter.SearchResultViewHolder holder, FeaturedGame game) {
        this.holder = holder;
        this.game = game;
    }

    @Override
    public void onClick(View view) {

        // The adapter's callback must be a SearchResultsListener, because its searchView field is
        // the only route to the input fields and listeners; any other type throws
        // ClassCastException.
        PelbeTecSearchViewUiImpl.SearchResultsListener searchListener =
                (PelbeTecSearchViewUiImpl.SearchResultsListener) holder.adapter.callback;

        // hide keyboard
        InputMethodManager inputManager = (InputMethodManager) searchListener
                .searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchListener.searchView.searchInput
                .getWindowToken(), 0);

        searchListener.searchView.searchInput.setText(game.title);
        searchListener.searchView.searchInput.clearFocus();
        // Moving focus to dummyInput gives focus somewhere to land other than the search input.
        searchListener.searchView.dummyInput.requestFocus();

        for (PelbeTecSearchView.PelbeTecSearchViewCallback callback :
                searchListener.searchView.getListeners()) {

            callback.onResultSelected(game);
        }
    }
}
