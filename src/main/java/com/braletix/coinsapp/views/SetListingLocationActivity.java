/*
 * Lets a teller choose a listing location by panning a map, where the saved point is the camera
 * centre rather than the device position. The save button and the marker text both send that
 * centre to the teller's updateLocation in a background task, which shows a toast and finishes on
 * success, or shows the teller's error message on failure. A fused location client connects in
 * onCreate and delivers fixes to onLocationChanged. The activity is also the map's own
 * LocationSource and passes those fixes on to the map. initialCameraPending decides whether the
 * camera is placed automatically, and a stored teller position, the first live fix or a user
 * gesture clears it.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import asia.coins.mobile.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SetListingLocationActivity extends AbstractMapActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, LocationSource, OnMapReadyCallback {
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private GoogleMap map;
    private LocationManager locationManager;
    /**
     * Non-null only between activate and deactivate, which the map calls after
     * setLocationSource(this); onLocationChanged uses it to decide whether to forward a fix.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener = null;
    private Button saveButton;
    private Button cancelButton;
    private TextView markerText;
    /**
     * True only on a fresh start (no saved state) until the camera has been placed once;
     * onMapReady and onLocationChanged both check it, and a user pan clears it.
     */
    private boolean initialCameraPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_listing_location);

        Analytics.with(this).track("SetListingLocationActivity");

        // Default request settings; onConnected passes this request when it subscribes to updates.
        locationRequest = LocationRequest.create();

        // The client must exist before connect(); once connected, onConnected subscribes this
        // activity to fused location updates.
        buildApiClient();

        apiClient.connect();

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Teller Location");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ab.setTitle(s);

        saveButton = (Button)findViewById(R.id.saveButton);
        cancelButton = (Button)findViewById(R.id.cancelButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // map stays null until onMapReady runs, or for good if the map is unavailable, so
                // an early tap does nothing.
                if (map == null) return;
                // The saved coordinates are whatever the user has panned under the centre marker,
                // not the device's own fix.
                LatLng latlng = map.getCameraPosition().target;
                LocationUpdateTask task = new LocationUpdateTask();
                task.execute(new Double[]{latlng.latitude, latlng.longitude});
            }
        });

        markerText = (TextView) findViewById(R.id.locationMarkerText);
        markerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map == null) return;
                LatLng latlng = map.getCameraPosition().target;
                LocationUpdateTask task = new LocationUpdateTask();
                task.execute(new Double[]{latlng.latitude, latlng.longitude});
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if(isMapAvailable()) {
            // This local variable holds the fragment and shadows the map field; the field is set
            // later in onMapReady.
            SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // A recreated activity leaves the flag false, so the camera is not re-centred over the
            // user's earlier choice.
            if (savedInstanceState == null) {
                initialCameraPending = true;
            }
            map.getMapAsync(this);
        }
    }

    /**
     * Takes a Double[] of {latitude, longitude} and yields the Boolean returned by updateLocation.
     */
    final class LocationUpdateTask extends AsyncTask {
        ProgressDialog dialog;
        @Override
        protected Object doInBackground(Object[] params) {
            Double[] coords = (Double[])params;
            // Rounds to 9 decimal places before converting back to double, e.g. 14.5995124567891
            // becomes 14.599512457.
            BigDecimal latitude = new BigDecimal(coords[0]).setScale(9, RoundingMode.HALF_UP);
            BigDecimal longitude = new BigDecimal(coords[1]).setScale(9, RoundingMode.HALF_UP);
            return com.braletix.asia.coinslibrary.teller.TellerManager.getInstance().teller.updateLocation(latitude.doubleValue(), longitude.doubleValue());
        }

        @Override
        protected void onPostExecute(Object o) {
            Boolean result = (Boolean)o;
            if(dialog != null) dialog.dismiss();
            if(result) {
                Toast.makeText(SetListingLocationActivity.this, "Location updated", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // After a failed update the message is read from the same teller object that
                // performed it.
                com.messagebar.widget.MessageBar.make(SetListingLocationActivity.this, com.braletix.asia.coinslibrary.teller.TellerManager.getInstance().teller.errorMessage, com.messagebar.widget.MessageBar.ALERT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request starts; onPostExecute dismisses the dialog
            // whatever the result.
            dialog = ProgressDialog.show(SetListingLocationActivity.this, null, "Updating location...");
        }
    }

    @TargetApi(11)
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The last network fix can be null, for example with no cached fix; the block below is
        // then skipped.
        Location l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // Centres on the last known fix at zoom 13 but leaves the flag set, so a stored teller
        // position below, or failing that the first live fix, can still replace it.
        if(initialCameraPending && l != null){
            l.toString();

            CameraUpdate loc = CameraUpdateFactory.newLatLng(new LatLng(l.getLatitude(), l.getLongitude()));

            map.moveCamera(loc);

            map.animateCamera(loc);

            CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);

            map.animateCamera(zoom);
        }


        com.braletix.asia.coinslibrary.teller.TellerManager feed = com.braletix.asia.coinslibrary.teller.TellerManager.getInstance();
        double latitude = feed.teller.latitude;
        double longitude = feed.teller.longitude;

        // A zero in either coordinate counts as "no stored location": (0, 0) is skipped, and so is
        // (14.6, 0).
        if(initialCameraPending && latitude != 0 && longitude != 0) {
            CameraUpdate loc = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));

            map.moveCamera(loc);

            map.animateCamera(loc);

            CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);

            map.animateCamera(zoom);

            // Once the stored position is shown, live fixes no longer move the camera.
            initialCameraPending = false;
        }

        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Only user gestures clear the flag; the programmatic moves above report other
                // reasons and leave it set.
                if (reason == REASON_GESTURE) {
                    initialCameraPending = false;
                }
            }
        });

        // The map then calls activate with its listener and draws the my-location layer from the
        // fixes that onLocationChanged forwards.
        this.map.setLocationSource(this);

        this.map.setMyLocationEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null) {
            map.setLocationSource(this);
        }
    }

    @Override
    public void onPause() {
        if (map != null) {
            // Detaching makes the map call deactivate, so fixes arriving while paused are not
            // forwarded; onResume reattaches the source.
            map.setLocationSource(null);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Updates can only be removed while the client is connected; disconnect runs in every
        // case.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        apiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        locationChangedListener = listener;
    }

    @Override
    public void deactivate() {
        locationChangedListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes are forwarded only while the map has activated this source. The first fix
        // recentres the camera at zoom 14 unless a stored or chosen position is already shown.
        if (locationChangedListener != null) {
            locationChangedListener.onLocationChanged(location);
        }
        if (locationChangedListener != null && initialCameraPending) {
            initialCameraPending = false;

            CameraUpdate loc = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));

            map.moveCamera(loc);

            map.animateCamera(loc);

            CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);

            map.animateCamera(zoom);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default: return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the GoogleApiClient
     */
    private synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Each fused fix from now on arrives at onLocationChanged with this activity as the
        // listener.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
