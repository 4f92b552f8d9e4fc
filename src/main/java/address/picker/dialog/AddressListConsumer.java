/*
 * Takes each filtered list from the dialog's stream, copies it into the adapter's rows and then
 * shows or hides the empty-state container.
 */
package address.picker.dialog;

import android.view.View;

import java.util.List;

public class AddressListConsumer implements io.reactivex.functions.Consumer {

    public final AddressPickerDialog dialog;

    public AddressListConsumer(AddressPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void accept(Object o) {
        List addressItems = (List) o;
        AddressAdapter adapter = this.dialog.adapter;
        // A null list keeps the old rows but still triggers a refresh.
        if (addressItems != null) {
            adapter.items.clear();
            adapter.items.addAll(addressItems);
        }
        adapter.notifyDataSetChanged();
        // The empty container is touched only when the dialog was set to show an empty state;
        // otherwise it keeps its layout visibility.
        if (this.dialog.showEmptyState) {
            this.dialog.emptyContainer.setVisibility(addressItems.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
