package com.braletix.coinsapp.views;

import app.ui.BaseActivity;

/**
 * A BaseActivity that can tell whether a Google map can be shown.
 */
public class AbstractMapActivity extends BaseActivity {

    /**
     * Asks the Maps SDK whether it can run here (its Play services check); without it the screens
     * set up no map.
     */
    public boolean isMapAvailable() {
        return com.google.android.gms.maps.MapsInitializer.initialize(this)
                == com.google.android.gms.common.ConnectionResult.SUCCESS;
    }
}
