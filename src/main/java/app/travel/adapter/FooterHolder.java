/*
 * Holds the footer row of the travel list. It inflates the footer layout and wires a
 * FooterClickListener to the whole row.
 */
package app.travel.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

public class FooterHolder extends RecyclerView.ViewHolder {
    public FooterListener listener;

    public FooterHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.viewui_travel_listing_footer,
                parent,
                false));

        itemView.setOnClickListener(new FooterClickListener(this));
    }

    /**
     * Empty interface that TravelAdapter implements; the adapter stores itself here so the click
     * listener can reach it.
     */
    public interface FooterListener {
    }
}
