// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), whose renderer runs inside Google Play
// services, which this machine lacks: called members only. The SDK's start: its renderer here is the plain one in MapSurface, which needs no
// Play services, so it can always run.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    /** ConnectionResult.SUCCESS when maps can be shown, as the SDK answers. */
    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }

    private MapsInitializer() {
    }
}
