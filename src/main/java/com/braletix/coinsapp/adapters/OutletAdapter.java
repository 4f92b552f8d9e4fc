package com.braletix.coinsapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.outlets.Outlet;

import java.util.LinkedList;
import java.util.List;

/**
 * The cash-in / cash-out outlet list of one outlet type (rows with logo and name, layout
 * outlet_list_item). The screens set outlets directly; a null list shows nothing. The lock icon
 * marks outlets that need a higher verification level than the user has.
 */
public class OutletAdapter extends OutletRowAdapter {
    public LinkedList<Outlet> outlets = new LinkedList<Outlet>();

    public OutletAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<?> rows() {
        return outlets;
    }

    @Override
    public Outlet getItem(int position) {
        return outlets.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Outlet outlet = getItem(position);
        boolean locked = outlet.verificationLevel > AppSession.getInstance().getVerificationLevel(context);
        return bindRow(convertView, parent, outlet.name, outlet.logoUrl, locked);
    }
}
