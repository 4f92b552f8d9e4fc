// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), whose renderer runs inside Google Play
// services, which this machine lacks: called members only. A fragment holding a map (MapSurface); getMapAsync hands the map over on the
// main thread once the fragment's view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private MapSurface surface;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surface = new MapSurface(inflater.getContext());
        for (OnMapReadyCallback callback : waiting) {
            hand(callback);
        }
        waiting.clear();
        return surface;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (surface == null) {
            waiting.add(callback);
        } else {
            hand(callback);
        }
    }

    private void hand(final OnMapReadyCallback callback) {
        final MapSurface ready = surface;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(ready.map);
            }
        });
    }
}
