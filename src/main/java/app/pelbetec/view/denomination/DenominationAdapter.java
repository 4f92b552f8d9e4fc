/*
 * Shows a list of Transaction denominations in a RecyclerView. The row layout is chosen once, at
 * construction, from the pelbeTec flag. Each view holder keeps a reference to its adapter, so that
 * DenominationClickHandler can reach both the list and the listener. Set the listener before rows
 * are bound, because click handlers are attached only during binding.
 */
package app.pelbetec.view.denomination;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.config.AppUtils;
import app.model.outlet.Transaction;

import java.util.LinkedList;

/**
 * Lists denominations. Both the row layout and the amount formatting depend on the pelbeTec
 * flag.
 */
public class DenominationAdapter extends RecyclerView.Adapter {

    public interface DenominationSelectionListener {
        void onDenominationClick(Transaction item, View view);
    }

    /**
     * The list is held by reference, so the caller's list and this adapter's list are the same
     * object; the rows change only after it is rebound.
     */
    public final LinkedList<Transaction> denominations;
    public final Boolean pelbeTec;
    public final int layoutRes;
    /**
     * This is read when each row is bound; rows bound while it is null get no click handler.
     */
    public DenominationSelectionListener listener;

    public DenominationAdapter(LinkedList<Transaction> denominations, boolean pelbeTec) {
        this.denominations = denominations;
        this.pelbeTec = pelbeTec;
        // The layout is fixed here, so changing the mode means building a new adapter.
        this.layoutRes = pelbeTec ?
                R.layout.item_pelbetec_denomination :
                R.layout.item_entertainment_denomination;
    }

    @Override
    public int getItemCount() {
        return denominations.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new DenominationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DenominationViewHolder viewHolder = (DenominationViewHolder) holder;
        Transaction denomination = denominations.get(position);
        viewHolder.name.setText(denomination.name);
        // The amount text comes from AppUtils.formatAmount, which receives the pelbeTec flag and
        // the pattern "#,###,###".
        String amount = AppUtils.formatAmount(denomination, viewHolder.adapter.pelbeTec,  "#,###,###");
        viewHolder.amount.setText(amount);
        // The quantity value is used as a drawable resource id, and 0 means there is no image.
        // Clearing the drawable stops a recycled row from showing the previous item's photo.
        if (denomination.quantity != 0) {
            viewHolder.photo.setImageResource(denomination.quantity);
        } else {
            viewHolder.photo.setImageDrawable(null);
        }
        //listener
        if (getListener(viewHolder.adapter) != null) {
            // The handler records the position at bind time, so the list must be rebound after
            // items are added or removed.
            viewHolder.root.setOnClickListener(new DenominationClickHandler(viewHolder, position));
        }
    }

    public static DenominationSelectionListener getListener(DenominationAdapter adapter) {
        return adapter.listener;
    }

    public class DenominationViewHolder extends RecyclerView.ViewHolder {

        /**
         * This link back to the adapter is how DenominationClickHandler reads the denominations
         * and the listener.
         */
        DenominationAdapter adapter;
        public View root;
        public ImageView photo;
        public TextView name;
        public TextView amount;

        public DenominationViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            adapter = DenominationAdapter.this;
            photo = (ImageView) itemView.findViewById(R.id.photo);
            name = (TextView) itemView.findViewById(R.id.name);
            amount = (TextView) itemView.findViewById(R.id.amount);
        }

    }

}
