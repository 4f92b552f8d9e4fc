// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), whose renderer runs inside Google Play
// services, which this machine lacks: called members only. Told when a map is ready to use.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
