package com.braletix.coinsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.asia.coinslibrary.billspayment.BillsPaymentOutlet;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.coinsapp.views.viewtools.ImageLoader;

import java.util.ArrayList;

/**
 * A plain list of outlets (rows with logo and name, layout outlet_list_item). items may hold
 * billers (BillsPaymentOutlet) or outlets (Outlet); getItem returns them as they are.
 */
public class OutletListAdapter extends BaseAdapter {
    public final Context context;
    public final ImageLoader imageLoader;
    public ArrayList<Object> items = new ArrayList<Object>();

    public OutletListAdapter(Context context) {
        this.context = context;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.outlet_list_item, parent, false);
        TextView nameText = (TextView) view.findViewById(R.id.outletName);
        ImageView logoView = (ImageView) view.findViewById(R.id.logo);
        view.findViewById(R.id.estimate).setVisibility(View.GONE);
        view.findViewById(R.id.iconInstant).setVisibility(View.GONE);
        view.findViewById(R.id.iconLock).setVisibility(View.GONE);
        Object item = getItem(position);
        if (item instanceof BillsPaymentOutlet) {
            nameText.setText(((BillsPaymentOutlet) item).name);
            imageLoader.load(((BillsPaymentOutlet) item).logoUrl, logoView, R.drawable.icon_cashin_default);
        } else {
            nameText.setText(((Outlet) item).name);
            imageLoader.load(((Outlet) item).logoUrl, logoView, R.drawable.icon_cashin_default);
        }
        return view;
    }
}
