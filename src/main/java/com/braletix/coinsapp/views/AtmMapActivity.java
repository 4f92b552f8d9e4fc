/*
 * Shows a map of Bitcoin ATMs together with the user's position. onCreate builds a GoogleApiClient
 * for fused location and requests the map; onMapReady either plots two fixed locations, chosen by
 * the "atm_company" intent extra, or starts LoadAtmLocationsTask, which pages through
 * AtmLocationApi and adds markers as each page arrives. The activity is also the map's
 * LocationSource: the map hands it a listener through activate, and fixes from LocationManager
 * reach onLocationChanged, which forwards them to that listener and recenters. The camera is moved
 * by the last network fix and by single fine fixes at zoom 12, and by the fused last location at
 * zoom 15 once the client connects. googleMap must be set before onConnected or onLocationChanged
 * can use it.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.Toast;

import asia.coins.mobile.R;

import com.braletix.asia.coinslibrary.AtmLocation;
import com.braletix.asia.coinslibrary.AtmLocationApi;
import com.braletix.coinsapp.adapters.MarkerInfoWindowAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedList;

public class AtmMapActivity extends AbstractMapActivity implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnInfoWindowClickListener,
        LocationSource,
        OnMapReadyCallback {
    /**
     * Null until onMapReady; onResume, onPause and onStart check it before using the map or
     * location services.
     */
    private GoogleMap googleMap;
    private Criteria criteria;
    private LocationManager locMgr;
    /**
     * Set by the map through activate and cleared through deactivate; while it is null, location
     * fixes are neither forwarded nor used to move the camera.
     */
    private OnLocationChangedListener mapLocListener = null;
    private boolean initialLaunch;
    private GoogleApiClient apiClient;
    /**
     * Read from the "atm_company" intent extra; a case-insensitive match selects the fixed list,
     * and any other value or null loads from the server.
     */
    private String atmCompany;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atm_map);
        // The client must exist before onMapReady calls connect on it.
        buildApiClient();

        com.segment.analytics.Analytics.with(this).track("AtmMapActivity");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString("Cash-in via ATM");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        // When isMapAvailable returns false, the map is never requested, so onMapReady never runs
        // and googleMap, locMgr and criteria all stay null.
        if(isMapAvailable()) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.atmMap);
            if (savedInstanceState == null) {
                initialLaunch = true;
            }

            mapFragment.getMapAsync(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override public void onMapReady(GoogleMap map) {
        googleMap = map;

        // The custom adapter renders each marker's title and snippet in its info window.
        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getLayoutInflater()));
        map.setOnInfoWindowClickListener(this);

        atmCompany = getIntent().getStringExtra("atm_company");

        // BitFX locations are fixed; all other ATMs are loaded from the server
        if(atmCompany != null && atmCompany.equalsIgnoreCase("bitfx")) {
            LinkedList<AtmLocation> bitfxAtms = new LinkedList<AtmLocation>();
            AtmLocation atm;

            atm = new AtmLocation();
            atm.company = "BitFx";
            atm.latitude = 22.303403;
            atm.longitude = 114.17102;
            atm.address = "\u200b\u200bBitFX Retail Store - 83 Austin Road, Hong Kong";
            bitfxAtms.add(atm);

            atm = new AtmLocation();
            atm.company = "BitFx";
            atm.latitude = 22.282587;
            atm.longitude = 114.15757;
            atm.address = "\u200b\u200bReilsons HK - Shop 215, 2/F, Worldwide House, 19 Des Voeux Road, Central";
            bitfxAtms.add(atm);

            for(AtmLocation bitfxAtm : bitfxAtms) {
                addAtmMarker(map, bitfxAtm.latitude, bitfxAtm.longitude, bitfxAtm.company, bitfxAtm.address);
            }

            // After the loop, atm still refers to the second location added, so the camera centers
            // there at zoom 13.
            CameraUpdate cam = CameraUpdateFactory.newLatLng(new LatLng(atm.latitude, atm.longitude));
            map.moveCamera(cam);
            map.animateCamera(cam);
            map.animateCamera(CameraUpdateFactory.zoomTo(13.0f));
        }
        else {
            int currentApiVersion = Build.VERSION.SDK_INT;
            LoadAtmLocationsTask load = new LoadAtmLocationsTask();
            // The "" argument is ignored by doInBackground; the thread pool avoids waiting behind
            // other AsyncTasks on the serial executor.
            if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB)
                load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            else
                load.execute("");
        }

        locMgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Clears any earlier registration of this listener before a new single update is
        // requested.
        locMgr.removeUpdates(this);
        // The last cached network fix gives an immediate center before a fresh fine fix arrives;
        // when there is none, the camera stays where it is until a fix arrives.
        Location loc = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (loc != null) {
            loc.toString();
            LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);

            map.moveCamera(cameraUpdate);
            map.animateCamera(cameraUpdate);
            map.animateCamera(CameraUpdateFactory.zoomTo(12.0f));
        }
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // With a null Looper, the single fix is delivered on the calling thread's looper, here the
        // main thread, so onLocationChanged can touch the map.
        locMgr.requestSingleUpdate(criteria, this, null);

        // The map now calls activate, and from then on its my-location layer shows the fixes this
        // activity forwards.
        map.setLocationSource(this);
        map.setMyLocationEnabled(true);

        // Connecting only after googleMap is assigned keeps onConnected from moving a null map.
        apiClient.connect();
    }

    @Override public void onResume() {
        super.onResume();
        // onPause removed updates, so each resume asks for one new fix; locMgr is null until the
        // map is ready.
        if (locMgr != null)
            locMgr.requestSingleUpdate(criteria, this, null);
        if (googleMap != null)
            googleMap.setLocationSource(this);
    }

    @Override public void onPause() {
        // Detaches the location source and stops updates; locMgr is assigned in onMapReady with
        // googleMap, so checking googleMap covers both.
        if (googleMap != null) {
            googleMap.setLocationSource(null);
            locMgr.removeUpdates(this);
        }
        super.onPause();
    }

    final class LoadAtmLocationsTask extends AsyncTask<String, AtmLocation, Boolean> {
        /**
         * Requests pages starting at 1 and publishes each one; a null page stops with false, while
         * markers from earlier pages stay on the map.
         */
        @Override protected final Boolean doInBackground(String... param) {
            int page = 1;
            // A next page of 0 means all pages have been loaded
            while(page != 0) {
                LinkedList<AtmLocation> list = AtmLocationApi.getAtms(page);
                if(list == null)
                    return false;
                // The next page number is read from a static field of AtmLocationApi after each
                // call, not from the returned list.
                page = AtmLocationApi.nextPage;
                // Each page goes to onProgressUpdate on the UI thread, so markers appear page by
                // page instead of all at the end.
                publishProgress(list.toArray(new AtmLocation[0]));
            }
            return true;
        }

        @Override protected final void onPreExecute() {
            Toast.makeText(AtmMapActivity.this, "Finding Bitcoin ATMs", Toast.LENGTH_LONG).show();
        }

        @Override protected final void onProgressUpdate(AtmLocation... values) {
            for(AtmLocation location : values) {
                // Server locations use their name as the marker title, whereas the fixed list uses
                // the company.
                addAtmMarker(googleMap, location.latitude, location.longitude, location.name, location.address);
            }
        }

        @Override protected final void onPostExecute(Boolean ok) {
            if(!ok) {
                Toast.makeText(AtmMapActivity.this, "An error occurred while loading ATM locations", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Static so both the fixed list and the loading task can add markers to whichever map they are
     * given; the title and snippet feed the info window adapter.
     */
    private static void addAtmMarker(GoogleMap googleMap, double lat, double lng, String title, String snippet) {
        MarkerOptions marker = new MarkerOptions().position(
                new LatLng(lat,
                           lng)).title(title);
        marker.snippet(snippet);
        googleMap.addMarker(marker);
    }

    /**
     * Tapping an open info window only shows the marker's title as a toast.
     */
    @Override public void onInfoWindowClick(Marker marker) {
        Toast.makeText(this, marker.getTitle(), Toast.LENGTH_LONG).show();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // onConnected uses googleMap, so the first connect is made from onMapReady.
        if (googleMap != null)
            apiClient.connect();
    }

    @Override protected void onStop() {
        // Disconnecting here is balanced by onStart, which reconnects only once the map exists.
        apiClient.disconnect();
        super.onStop();
    }

    @Override public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mapLocListener = onLocationChangedListener;
    }

    @Override public void deactivate() {
        mapLocListener = null;
    }

    /**
     * Fixes come from the LocationManager requests; each one updates the my-location layer and
     * recenters the camera at zoom 12.
     */
    @Override public void onLocationChanged(Location loc) {
        if(mapLocListener != null) {
            mapLocListener.onLocationChanged(loc);
            LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);

            googleMap.moveCamera(cameraUpdate);
            googleMap.animateCamera(cameraUpdate);
            cameraUpdate = CameraUpdateFactory.zoomTo(12.0f);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    @Override public void onStatusChanged(String s, int i, Bundle bundle) {}
    @Override public void onProviderEnabled(String s) {}
    @Override public void onProviderDisabled(String s) {}

    /**
     * Registers this activity for connection callbacks and failures and adds only the
     * LocationServices API.
     */
    private synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    /**
     * The fused provider's last location, if any, recenters the camera at zoom 15, closer than the
     * zoom 12 used for LocationManager fixes.
     */
    @Override public void onConnected(Bundle connectionHint) {
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);

            googleMap.moveCamera(cameraUpdate);
            googleMap.animateCamera(cameraUpdate);
            cameraUpdate = CameraUpdateFactory.zoomTo(15.0f);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Suspension and failure are ignored; the map then relies on LocationManager fixes alone.
     */
    @Override public void onConnectionSuspended(int cause) {}

    @Override public void onConnectionFailed(ConnectionResult result) {}
}
