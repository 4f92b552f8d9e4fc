/*
 * Adapts a list of Denomination items for list and spinner views, and can insert a "(select)"
 * prompt at position 0 that shifts every real item down by one.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.model.outlet.Denomination;

import asia.coins.mobile.R;

import java.util.LinkedList;

public class DenominationAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public LinkedList<Denomination> items;
	public boolean showSelectPrompt;
	public Context context;

	public DenominationAdapter(Context context,
			LinkedList<Denomination> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		showSelectPrompt = false;
	}

	@Override
	public int getCount() {
		// The prompt takes one extra slot; for example, 3 items with the prompt shown give a count
		// of 4.
		return items.size() + (showSelectPrompt ? 1 : 0);
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		// BaseAdapter builds the drop-down row through getView, so only the text color is changed
		// here.
		View view = super.getDropDownView(position, convertView, parent);
		TextView amountText = (TextView) view.findViewById(R.id.amountText);
		amountText.setTextColor(ContextCompat.getColor(context,
				R.color.neutral_90));
		return view;
	}

	@Override
	public Object getItem(int position) {
		// With the prompt on, position 0 maps to -1 and returns the prompt, while position 1
		// returns items.get(0).
		if (showSelectPrompt) {
			position -= 1;
		}
		if (position == -1) {
			return "(select)";
		} else {
			return items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		if (showSelectPrompt) {
			position -= 1;
		}
		if (position == -1) {
			return -1;
		} else {
			// The id is the denomination's amount; the prompt row gets -1.
			return items.get(position).amount.longValue();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.item_denomination, null);
		TextView amountText = (TextView) view.findViewById(R.id.amountText);
		amountText.setText(getItem(position).toString());
		return view;
	}

}
