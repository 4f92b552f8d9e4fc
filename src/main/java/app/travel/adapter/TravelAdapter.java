/*
 * Shows the travel list as one header row, the given items and one footer row. Items are split by
 * instanceof into category headings and aside rows. Each view type gets its own holder class.
 * Holders that can be tapped store the adapter as their listener, and their click listeners cast
 * back to it to reach callbacks, which the owning screen assigns.
 */
package app.travel.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.auth.model.AsideCategory;
import app.auth.model.AuthSession;
import app.travel.model.TravelListItem;

import wallet.util.WalletUtils;

import java.util.List;

public class TravelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        FooterHolder.FooterListener,
        TravelItemHolder.ItemListener {
    private static final int HEADER = 0;
    private static final int CATEGORY = 1;
    private static final int ASIDE = 2;
    private static final int FOOTER = 3;

    /**
     * May be null or set later; the click listeners read it at tap time.
     */
    public NewItemCallbacks callbacks;

    /**
     * Kept as the same list object that was passed in, so changes to it appear only after the
     * adapter is notified.
     */
    public List<TravelListItem> items;

    public TravelAdapter(List<TravelListItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Example: 3 items give 5 rows. Position 0 is the header, position 4 is the footer, and
        // positions 1 to 3 map to items 0 to 2.
        return items.size() + 2; // + header + footer.
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER;
        }

        // The footer check must come before the items lookup, because position - 1 at the last row
        // would index past the list.
        if (position == getItemCount() - 1) {
            return FOOTER;
        }

        // Any item that is not AsideCategory becomes an aside, and onBindViewHolder casts it to
        // AuthSession.
        if (items.get(position - 1) instanceof AsideCategory) {
            return CATEGORY;
        }

        return ASIDE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer fall through both branches and bind nothing.
        if (getItemViewType(position) == CATEGORY) {
            CategoryHolder categoryHolder = (CategoryHolder) holder;
            AsideCategory item = (AsideCategory) items.get(position - 1);
            categoryHolder.title.setText(item.getValue());
        } else if (getItemViewType(position) == ASIDE) {
            TravelItemHolder itemHolder = (TravelItemHolder) holder;
            AuthSession item = (AuthSession) items.get(position - 1);
            itemHolder.name.setText(item.username);
            // The logo is loaded from the session's referralCode, with ic_travel_item as the
            // placeholder.
            WalletUtils.getSessionComponent(itemHolder.logo.getContext())
                    .load(item.referralCode)
                    .placeholder(R.drawable.ic_travel_item)
                    .into(itemHolder.logo);

            // A new click listener is set on every bind, so a recycled holder never keeps the
            // previous row's session.
            itemHolder.root.setOnClickListener(new ItemClickListener(itemHolder, item));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == HEADER) {
            return new HeaderHolder(inflater, parent);
        }

        if (viewType == FOOTER) {
            FooterHolder footer = new FooterHolder(inflater, parent);
            // The footer and aside holders receive the adapter itself; their click listeners
            // depend on this to cast back and read callbacks.
            footer.listener = this;
            return footer;
        }

        if (viewType == CATEGORY) {
            return new CategoryHolder(inflater, parent);
        }

        // Any view type not handled above gets an aside row.
        TravelItemHolder holder = new TravelItemHolder(inflater.inflate(R.layout.viewui_travel_item_aside,
                parent,
                false));
        holder.listener = this;
        return holder;
    }

    /**
     * Implemented by the screen hosting the list to receive row selections and footer taps.
     */
    public interface NewItemCallbacks {
        void onItemSelected(AuthSession item);
        void onFooterClicked();
    }
}
