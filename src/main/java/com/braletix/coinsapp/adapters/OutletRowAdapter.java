package com.braletix.coinsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.viewtools.ImageLoader;

import java.util.List;

/**
 * Rows with logo and name (layout outlet_list_item) shared by the outlet lists; a null list shows
 * nothing.
 */
public abstract class OutletRowAdapter extends BaseAdapter {
    public final Context context;
    public final ImageLoader imageLoader;

    public OutletRowAdapter(Context context) {
        this.context = context;
        this.imageLoader = new ImageLoader(context);
    }

    /** The list the rows show. */
    protected abstract List<?> rows();

    @Override
    public int getCount() {
        return rows() == null ? 0 : rows().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Fills a row with the name and logo; the lock icon shows when locked. */
    protected View bindRow(View convertView, ViewGroup parent, String name, String logoUrl, boolean locked) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.outlet_list_item, parent, false);
        ((TextView) view.findViewById(R.id.outletName)).setText(name);
        imageLoader.load(logoUrl, (ImageView) view.findViewById(R.id.logo), R.drawable.icon_cashin_default);
        view.findViewById(R.id.estimate).setVisibility(View.GONE);
        view.findViewById(R.id.iconInstant).setVisibility(View.GONE);
        view.findViewById(R.id.iconLock).setVisibility(locked ? View.VISIBLE : View.GONE);
        return view;
    }
}
