/*
 * Adapts a list of NamedItem values for a Spinner and draws each entry, closed or dropped down, as
 * a plain text row with the item's name. It keeps its own items list instead of ArrayAdapter's
 * storage, so getCount, getItem and addAll all work on that list. An optional placeholder sits at
 * index 0 and reports item id -1.
 */
package app.requests.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

public class SpinnerItemAdapter<T extends NamedItem> extends ArrayAdapter implements SpinnerAdapter {

    public ArrayList<T> items = new ArrayList<>();

    public boolean hasPlaceholder;

    /**
     * Puts the placeholder first, so items added later start at position 1.
     */
    public SpinnerItemAdapter(Context context, T dummy) {
        super(context, android.R.layout.simple_list_item_1);
        hasPlaceholder = true;
        items.add(0, dummy);
    }

    public SpinnerItemAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public void addAll(Collection collection) {
        // Appends to items only and sends no change notification.
        items.addAll(collection);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View layoutView = inflater.inflate(android.R.layout.simple_list_item_1, null);

        TextView tv= layoutView.findViewById(android.R.id.text1);
        tv.setText(items.get(position).getName());

        return tv;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View layoutView = inflater.inflate(android.R.layout.simple_list_item_1, null);

        final TextView tv= layoutView.findViewById(android.R.id.text1);
        tv.setText(items.get(position).getName());
        // Posted so multi-line mode is set once the row is attached, which lets long names wrap in
        // the drop-down.
        tv.post(new Runnable() {
            @Override
            public void run() {
                tv.setSingleLine(false);
            }
        });

        return tv;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the name's hash, so items with equal names share an id. The placeholder
        // and negative positions get -1.
        if ((hasPlaceholder && position == 0) || position < 0) return -1;
        return items.get(position).getName().hashCode();
    }
}
