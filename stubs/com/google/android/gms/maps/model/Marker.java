// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), whose renderer runs inside Google Play
// services, which this machine lacks: called members only. A marker on a map; a new icon is drawn at once.
package com.google.android.gms.maps.model;

public final class Marker {
    /** Told when the marker's look changes, so that the map redraws it. */
    public interface Observer {
        void onMarkerChanged(Marker marker);
    }

    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private final Observer observer;

    public Marker(MarkerOptions options, Observer observer) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.observer = observer;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon == null ? BitmapDescriptorFactory.defaultMarker() : icon;
        observer.onMarkerChanged(this);
    }
}
