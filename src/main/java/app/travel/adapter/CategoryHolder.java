/*
 * Holds a category heading row in the travel list. It inflates the category layout without
 * attaching it to the parent and keeps the name TextView, which TravelAdapter fills from the
 * category's value.
 */
package app.travel.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

public class CategoryHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public CategoryHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.viewui_travel_listing_category,
                parent,
                false));
        this.title = itemView.findViewById(R.id.name);
    }
}
