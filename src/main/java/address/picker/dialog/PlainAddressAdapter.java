/*
 * Adapter for string-valued address items that shows each item's text as it is. When a listener is
 * set, each row gets a PlainItemClickListener, which finds the listener again through the holder's
 * parent adapter at click time.
 */
package address.picker.dialog;

import address.picker.AddressItem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

public class PlainAddressAdapter extends AddressAdapter {
    public ItemClickListener<String> listener;

    public PlainAddressAdapter(ItemClickListener<String> listener) {
        this.listener = listener;
    }

    /**
     * Static accessor used in onBindViewHolder; returns the listener field, which may be null.
     */
    public static ItemClickListener getListener(PlainAddressAdapter adapter) {
        return adapter.listener;
    }

    public int getItemCount() {
        return items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PlainViewHolder holder = (PlainViewHolder) viewHolder;
        AddressItem<String> item = (AddressItem<String>) items.get(position);
        holder.nameView.setText(item.text);

        // getParentAdapter returns this adapter, so this checks this adapter's own listener;
        // without one, rows are not made clickable.
        if (getListener(holder.getParentAdapter()) != null) {
            // Each bind installs a fresh listener that carries the item now in this row, since
            // holders are reused across positions.
            holder.itemView.setOnClickListener(new PlainItemClickListener(holder, item));
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_address, viewGroup, false);
        return new PlainViewHolder(view);
    }

    /**
     * An inner class, so each holder is tied to the adapter that created it.
     */
    public class PlainViewHolder extends AddressAdapter.BaseViewHolder {
        public View itemView;
        public TextView nameView;

        public PlainViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nameView = (TextView) itemView.findViewById(R.id.name);
        }

        // The adapter that created this holder.
        public PlainAddressAdapter getParentAdapter() {
            return PlainAddressAdapter.this;
        }
    }
}
