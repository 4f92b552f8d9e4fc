package com.braletix.coinsapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window contents for the ATM map: the marker's title (the ATM's name or company) and its
 * snippet (the address) inside the default window frame.
 */
public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    public final LayoutInflater inflater;

    public MarkerInfoWindowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null keeps the default frame; getInfoContents fills it.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = inflater.inflate(R.layout.view_marker_info, null);
        ((TextView) view.findViewById(R.id.markerTitle)).setText(marker.getTitle());
        ((TextView) view.findViewById(R.id.markerSnippet)).setText(marker.getSnippet());
        return view;
    }
}
