/*
 * Feeds a horizontal strip of favorite transactions, one cell per entry in the public favorites
 * list. The owner fills that list and then notifies. Each bind loads the counterparty logo through
 * the session image loader with a loading placeholder, picks a label, and sends taps on the whole
 * cell to the listener given at construction.
 */
package app.outlets.payBills.listing;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.model.favorite.Transaction;

import wallet.util.WalletUtils;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final OnFavoriteClickListener clickListener;

    /**
     * Callers clear and refill this list directly, so they must call notifyDataSetChanged
     * afterwards before getItemCount and binds reflect the change.
     */
    public ArrayList<Transaction> favorites;

    public FavoritesAdapter(final OnFavoriteClickListener clickListener) {
        this.clickListener = clickListener;
        this.favorites = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.favorites.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates FavoriteViewHolder
        // instances.
        final FavoriteViewHolder favoriteViewHolder = (FavoriteViewHolder) holder;
        final Transaction favorite = this.favorites.get(position);

        WalletUtils.getSessionComponent(favoriteViewHolder.itemView.getContext())
                .load(favorite.counterparty.logoUrl)
                .placeholder(R.drawable.promotions_loading_placeholder)
                .into(favoriteViewHolder.logo);
        // A non-null, non-empty status wins over the counterparty name. For example, status "Home"
        // with name "Water" shows "Home", while a null or empty status falls back to "Water".
        final String name;
        if (!TextUtils.isEmpty(favorite.status)) {
            name = favorite.status;
        }
        else {
            name = favorite.counterparty.name;
        }
        favoriteViewHolder.name.setText(name);
        // The lambda captures this favorite, so when a recycled holder is rebound, the listener is
        // replaced and a tap reports the entry bound last.
        favoriteViewHolder.container.setOnClickListener((v) -> {
            clickListener.onFavoriteClick(favorite);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false);
        return new FavoriteViewHolder(view);
    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder {

        public ImageView logo;

        public TextView name;

        public View container;

        public FavoriteViewHolder(final View itemView) {
            super(itemView);

            this.logo = itemView.findViewById(R.id.logo);
            this.name = itemView.findViewById(R.id.name);
            // The whole inflated item is the tap target, not only the logo or label.
            this.container = itemView;
        }
    }

    public interface OnFavoriteClickListener {

        void onFavoriteClick(Transaction favorite);
    }
}
