package com.braletix.coinsapp.views;

import app.ui.BaseActivity;

/**
 * A BaseActivity that can tell whether a Google map can be shown.
 */
public class AbstractMapActivity extends BaseActivity {

    /**
     * Maps need Google Play services; without them the screens set up no map.
     */
    public boolean isMapAvailable() {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
                == com.google.android.gms.common.ConnectionResult.SUCCESS;
    }
}
