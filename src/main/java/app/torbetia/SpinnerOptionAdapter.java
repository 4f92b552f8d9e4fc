/*
 * Adapts an insertion-ordered map of option keys to labels for a spinner, with a "(select)"
 * placeholder at position 0 that shifts every map entry one position later. getOptionKey and
 * getItem both subtract one from the position and index the map's key order, so keys and labels
 * stay aligned only while the map is not changed during display.
 */
package app.torbetia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import asia.coins.mobile.R;

import java.util.LinkedHashMap;

public class SpinnerOptionAdapter extends BaseAdapter implements SpinnerAdapter {
    public Context context;
    public LinkedHashMap<String, String> options;

    public SpinnerOptionAdapter(Context ctx, LinkedHashMap<String, String> options) {
        this.context = ctx;
        this.options = options;
    }

    /**
     * Example: for {"a"="Alpha", "b"="Beta"}, position 2 maps to key index 1, "b", whose label
     * getItem returns as "Beta". Position 0 yields an empty key instead of a map key, and the key
     * array is rebuilt on every call.
     */
    public String getOptionKey(int position) {
        if (position == 0) {
            return ""; // empty string
        }
        return options.keySet().toArray(new String[0])[position - 1];
    }

    @Override
    public int getCount() { return options.size() + 1; }

    @Override
    public String getItem(int position) {
        if (position == 0) {
            return "(select)";
        }
        String[] keys = options.keySet().toArray(new String[0]);
        return options.get(keys[position - 1]);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        TextView dropDownItem = (TextView) View.inflate(context, R.layout.issue_spinner_dropdown_item,
                null);

        dropDownItem.setText(getItem(position));
        // The single-line change is queued on the view's message queue, so it runs after this
        // method has returned the view.
        dropDownItem.post(new Runnable() {
            @Override
            public void run() {
                dropDownItem.setSingleLine(false);
            }
        });
        return dropDownItem;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView itemView = (TextView) View.inflate(context, R.layout.issue_spinner_item, null);
        itemView.setText(getItem(position));
        return itemView;
    }
}
