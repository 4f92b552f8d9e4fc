/*
 * Spinner adapter over a list of SelectItem values that shows each item's label and exposes its id
 * and value; findPositionByCode maps a stored code back to a spinner position.
 */
package app.kyc.flow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.account.SelectItem;

import java.util.List;

public class CountryAdapter extends BaseAdapter implements SpinnerAdapter{

    public List<SelectItem> items;
    public Context context;

    public CountryAdapter(Context context, List<SelectItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Scans the whole list and keeps the last match, so with duplicate codes the later index wins.
     * A code that is not found yields 0, the first item.
     */
    public int findPositionByCode(String code) {
        int ret = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value.equals(code)) {
                ret = i;
            }
        }
        return ret;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row from the platform's simple_list_item_1 layout, while the
        // closed spinner in getView uses simple_spinner_item.
        TextView row = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        row.setText(items.get(position).label);
        return row;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) View.inflate(context, android.R.layout.simple_spinner_item, null);
        v.setText(items.get(position).label);
        return v;
    }
}
