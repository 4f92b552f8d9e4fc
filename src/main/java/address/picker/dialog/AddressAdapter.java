/*
 * Base RecyclerView adapter for the picker: subclasses draw rows from the shared items list, which
 * AddressListConsumer empties and refills on every filter result before calling
 * notifyDataSetChanged.
 */
package address.picker.dialog;

import address.picker.AddressItem;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class AddressAdapter<X, VH extends AddressAdapter.BaseViewHolder> extends RecyclerView.Adapter<VH> {
    public ArrayList<AddressItem<X>> items = new ArrayList();

    /**
     * Receives the whole tapped AddressItem, not only its value.
     */
    public interface ItemClickListener<X> {
        void onItemSelected(AddressItem<X> item);
    }

    public abstract class BaseViewHolder<X> extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
