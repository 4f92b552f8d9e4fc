/*
 * Click handler for one plain row: it carries the item bound when it was made and, on click,
 * passes it to the listener read from the holder's adapter.
 */
package address.picker.dialog;

import address.picker.AddressItem;

import android.view.View;

public class PlainItemClickListener implements View.OnClickListener {

    public final PlainAddressAdapter.PlainViewHolder holder;
    public final AddressItem item;

    public PlainItemClickListener(PlainAddressAdapter.PlainViewHolder holder, AddressItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // The listener is looked up at click time, so it must still be non-null then.
        holder.getParentAdapter().listener.onItemSelected(item);
    }
}
