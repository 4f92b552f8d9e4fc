/*
 * RecyclerView adapter for search results with an optional placeholder row. When results is empty
 * and showEmptyMessage is true, the adapter reports one item of the empty view type and binds a
 * fixed apology message. Otherwise each result gets a row with its title and subtitle. If a
 * callback is set, each result row also gets a SearchResultClickListener.
 */
package pelbetec.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.coins.pelbetec.featured.FeaturedGame;

import java.util.LinkedList;

public class SearchResultsAdapter extends RecyclerView.Adapter {

    public SearchResultsCallback callback;

    /**
     * Matters only while results is empty; when there are results, the flag has no effect.
     */
    public boolean showEmptyMessage;
    private final static int VIEW_TYPE_ITEM = 1;
    private final static int VIEW_TYPE_EMPTY = 2;
    public final LinkedList<FeaturedGame> results = new LinkedList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == VIEW_TYPE_ITEM ? R.layout.item_pelbetec_searchresult :
                        R.layout.item_pelbetec_searchresult_empty, parent, false);

        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SearchResultViewHolder resultHolder = (SearchResultViewHolder) holder;

        // This check must match the ones in getItemCount and getItemViewType; otherwise position 0
        // would index an empty list.
        if (this.results.isEmpty() && showEmptyMessage) {

            resultHolder.messageView.setText("Sorry, we can't find that game! Try searching for another one");

        } else {

            FeaturedGame game = this.results.get(position);
            resultHolder.nameView.setText(game.title);

            String subtitle = game.getSubtitle();

            // The game's subtitle goes into the view named for outlets.
            resultHolder.outletsView.setText(subtitle);

            if (getCallback(resultHolder.adapter) != null) {
                resultHolder.itemView.setOnClickListener(new SearchResultClickListener(resultHolder, game));
            }
        }
    }

    @Override
    public int getItemCount() {

        int count = this.results.size();

        // For example, no results with the flag true gives 1, no results with the flag false gives
        // 0, and three results give 3 whatever the flag.
        if (this.results.isEmpty() && showEmptyMessage) {
            count = 1;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (this.results.isEmpty() && showEmptyMessage) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Returns the callback field; null means result rows get no click listener.
     */
    public static SearchResultsCallback getCallback(SearchResultsAdapter adapter) {
        return adapter.callback;
    }

    /**
     * Has no methods; the click listener casts it to the concrete search listener type.
     */
    public interface SearchResultsCallback {
    }

    public class SearchResultViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView nameView;
        public TextView messageView;
        public TextView outletsView;
        final SearchResultsAdapter adapter = SearchResultsAdapter.this;

        public SearchResultViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            // All three views are looked up for both layouts, but binding uses only messageView
            // for the empty row and only the other two for result rows.
            messageView = (TextView) itemView.findViewById(com.appsflyer.R.id.message);
            nameView = (TextView) itemView.findViewById(R.id.name);
            outletsView = (TextView) itemView.findViewById(R.id.outlets);
        }
    }
}
