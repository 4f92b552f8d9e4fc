/*
 * Holds the fixed header row of the travel list. It only inflates the header layout and has no
 * data to bind.
 */
package app.travel.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

public class HeaderHolder extends RecyclerView.ViewHolder {
    public HeaderHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.viewui_travel_listing_header,
                parent,
                false));
    }
}
