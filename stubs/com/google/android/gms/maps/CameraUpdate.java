// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), whose renderer runs inside Google Play
// services, which this machine lacks: called members only. A move of the map's camera: to a new centre, a new zoom, or both.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
