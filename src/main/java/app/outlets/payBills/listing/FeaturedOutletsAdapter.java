/*
 * Shows outlets in a horizontal strip, reusing the favorite cell layout. The owner refills the
 * public outlets list and notifies. Each bind loads the outlet logo with a placeholder, sets the
 * outlet name, and reports taps to the listener with both the outlet and its position.
 */
package app.outlets.payBills.listing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.model.outlet.Outlet;

import wallet.util.WalletUtils;

import java.util.ArrayList;

public class FeaturedOutletsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final OnOutletClickListener clickListener;

    /**
     * Callers clear and refill this list in place and then notify, as the listing adapter does on
     * each bind of its featured row.
     */
    public ArrayList<Outlet> outlets;

    public FeaturedOutletsAdapter(final OnOutletClickListener clickListener) {
        this.clickListener = clickListener;
        this.outlets = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.outlets.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates FeaturedOutletViewHolder
        // instances.
        final FeaturedOutletViewHolder outletViewHolder = (FeaturedOutletViewHolder) holder;
        final Outlet outlet = this.outlets.get(position);

        WalletUtils.getSessionComponent(outletViewHolder.itemView.getContext())
                .load(outlet.logoUrl)
                .placeholder(R.drawable.promotions_loading_placeholder)
                .into(outletViewHolder.logo);
        outletViewHolder.name.setText(outlet.name);
        outletViewHolder.container.setOnClickListener((v) -> {
            // The position passed is the one captured when the cell was bound, not re-read at tap
            // time.
            clickListener.onOutletClick(outlet, position);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates R.layout.item_favorite, so that layout must contain the logo and name ids the
        // holder looks up.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false);
        return new FeaturedOutletViewHolder(view);
    }

    public class FeaturedOutletViewHolder extends RecyclerView.ViewHolder {

        public ImageView logo;

        public TextView name;

        public View container;

        public FeaturedOutletViewHolder(final View itemView) {
            super(itemView);

            this.logo = itemView.findViewById(R.id.logo);
            this.name = itemView.findViewById(R.id.name);
            this.container = itemView;
        }
    }

    public interface OnOutletClickListener {

        void onOutletClick(Outlet outlet, int position);
    }
}
