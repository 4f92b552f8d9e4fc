// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), whose renderer runs inside Google Play
// services, which this machine lacks: called members only. Where the map's camera looks: its centre and zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
