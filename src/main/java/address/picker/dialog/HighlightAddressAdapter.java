/*
 * Adapter for city items that shows each item's text with the part matching its query in bold and
 * passes row taps to an ItemClickListener.
 */
package address.picker.dialog;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import address.picker.AddressItem;

import androidx.recyclerview.widget.RecyclerView;

import app.cities.model.City;

import asia.coins.mobile.R;

public class HighlightAddressAdapter extends AddressAdapter {
    public ItemClickListener<City> listener;

    /**
     * A null listener leaves rows without click handlers.
     */
    public HighlightAddressAdapter(ItemClickListener<City> listener) {
        this.listener = listener;
    }

    public int getItemCount() {
        return items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HighlightViewHolder vh = (HighlightViewHolder) viewHolder;
        // items is the raw list filled by AddressListConsumer; the unchecked cast expects
        // AddressItem<City> entries.
        AddressItem<City> item = (AddressItem<City>) items.get(position);
        vh.bind(item);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_address, viewGroup, false);
        return new HighlightViewHolder(v);
    }

    /**
     * An inner class, so bind reads the enclosing adapter's listener.
     */
    public class HighlightViewHolder extends AddressAdapter.BaseViewHolder {
        public View itemView;
        public TextView nameView;

        public HighlightViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nameView = (TextView) itemView.findViewById(R.id.name);
        }

        public void bind(final AddressItem<City> item) {
            SpannableString highlightedText = new SpannableString(item.text);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // The bold span covers the first match of query, case-sensitive: for "Quezon City" and
            // query "City", start is 7 and end 7 + 4 = 11. query must be non-null and occur in
            // text, since setSpan rejects a negative start.
            int start = item.text.indexOf(item.query);
            highlightedText.setSpan(boldSpan, start, item.text.indexOf(item.query) + item.query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameView.setText(highlightedText);

            if (listener != null) {
                // A new click listener is set on each bind so a recycled row reports the item now
                // bound to it.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemSelected(item);
                    }
                });
            }
        }
    }
}
