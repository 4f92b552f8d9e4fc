// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), whose renderer runs inside Google Play
// services, which this machine lacks: called members only. Which gestures the map answers.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean scrollGesturesEnabled = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}
