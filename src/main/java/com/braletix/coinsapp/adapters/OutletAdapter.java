package com.braletix.coinsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.coinsapp.views.viewtools.ImageLoader;

import java.util.LinkedList;

/**
 * The cash-in / cash-out outlet list of one outlet type (rows with logo and name, layout
 * outlet_list_item). The screens set outlets directly; a null list shows nothing. The lock icon
 * marks outlets that need a higher verification level than the user has.
 */
public class OutletAdapter extends BaseAdapter {
    public final Context context;
    public final ImageLoader imageLoader;
    public LinkedList<Outlet> outlets = new LinkedList<Outlet>();

    public OutletAdapter(Context context) {
        this.context = context;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return outlets == null ? 0 : outlets.size();
    }

    @Override
    public Outlet getItem(int position) {
        return outlets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.outlet_list_item, parent, false);
        Outlet outlet = getItem(position);
        ((TextView) view.findViewById(R.id.outletName)).setText(outlet.name);
        imageLoader.load(outlet.logoUrl, (ImageView) view.findViewById(R.id.logo), R.drawable.icon_cashin_default);
        view.findViewById(R.id.estimate).setVisibility(View.GONE);
        view.findViewById(R.id.iconInstant).setVisibility(View.GONE);
        boolean locked = outlet.verificationLevel > AppSession.getInstance().getVerificationLevel(context);
        view.findViewById(R.id.iconLock).setVisibility(locked ? View.VISIBLE : View.GONE);
        return view;
    }
}
