package com.braletix.coinsapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braletix.asia.coinslibrary.billspayment.BillsPaymentOutlet;
import com.braletix.asia.coinslibrary.outlets.Outlet;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of outlets (rows with logo and name, layout outlet_list_item). items may hold
 * billers (BillsPaymentOutlet) or outlets (Outlet); getItem returns them as they are.
 */
public class OutletListAdapter extends OutletRowAdapter {
    public ArrayList<Object> items = new ArrayList<Object>();

    public OutletListAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<?> rows() {
        return items;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof BillsPaymentOutlet) {
            return bindRow(convertView, parent, ((BillsPaymentOutlet) item).name, ((BillsPaymentOutlet) item).logoUrl, false);
        }
        return bindRow(convertView, parent, ((Outlet) item).name, ((Outlet) item).logoUrl, false);
    }
}
