/*
 * Shows a map of cash tellers, ATM points and merchant outlets, and sends the user from a tapped
 * marker into a profile, cash-out or cash-in flow. Once the map is ready, onMapReady centres the
 * camera and wires the listeners. It then starts NearbyTellersTask, which adds teller markers page
 * by page, and adds ATM and merchant markers from TellerLocations at once. Three marker-to-data
 * maps let the marker click listener find out what was tapped, fill the matching details panel and
 * remember the selected marker so its icon can be restored. Location fixes from the fused location
 * client go to the map through the LocationSource methods, and each fix recentres the camera and
 * saves its coordinates in shared preferences. The details-panel taps are gated on the session's
 * verification level.
 */
package com.braletix.coinsapp.views;

import app.ui.handlers.FontSpan;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.outlets.CashInOutlets;
import com.braletix.asia.coinslibrary.outlets.OutletService;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.asia.coinslibrary.AtmLocation;
import com.braletix.asia.coinslibrary.teller.MerchantLocation;
import com.braletix.asia.coinslibrary.teller.TellerLocations;
import com.braletix.asia.coinslibrary.teller.TellerOffer;
import com.braletix.asia.coinslibrary.teller.TellerOfferLoader;
import com.braletix.coinsapp.util.ContactValidator;
import com.braletix.coinsapp.util.PrefsHelper;
import com.braletix.coinsapp.views.viewtools.ImageLoader;
import com.braletix.coinsapp.views.viewtools.RippleUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.segment.analytics.Analytics;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * Acts as its own location client callback, fused location listener, map location source and
 * map-ready callback, so all of those callbacks share the fields below.
 */
public class AgentMapActivity extends AbstractMapActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener,
        LocationSource,
        OnMapReadyCallback {

    /**
     * Null until onMapReady runs, which is why onResume and onPause check it before setting the
     * location source.
     */
    private GoogleMap map;
    private GoogleApiClient apiClient;
    /**
     * Kept as a field so that the dialog's own button handlers can cancel it; each gated tap
     * replaces it with a new dialog.
     */
    androidx.appcompat.app.AlertDialog verifyDialog;

    /**
     * Each map links a marker to its data. The click listener looks a marker up in these maps, in
     * turn, to decide which details panel to show.
     */
    private HashMap<Marker, TellerOffer> offerMarkers;
    private HashMap<Marker, AtmLocation> atmMarkers;
    private HashMap<Marker, MerchantLocation> merchantMarkers;
    private View agentDetailsView;
    private View atmDetailsView;
    private View merchantDetailsView;

    private TextView minMaxText;
    private TextView feeAmountText;
    private TextView responseText;
    private TextView lastActiveText;
    private TextView agentNameText;
    private RatingBar ratingBar;
    private TextView ratingCountText;
    private TextView atmAddressText;
    private TextView merchantDescriptionText;
    private TextView merchantNameText;
    private TextView merchantAddressText;
    private RoundedImageView profileImage;

    private ImageView helpIcon;

    NearbyTellersTask nearbyTellersTask;

    private LocationManager locationManager;

    /**
     * The drawable that the currently selected marker had before it was highlighted, restored when
     * another marker or the bare map is tapped.
     */
    private int previousMarkerIcon;

    private LocationRequest locationRequest;
    private SharedPreferences prefs;

    /**
     * Reassigned on every marker click from offerMarkers, so it is null after a tap on an ATM or
     * merchant marker; the teller panel passes it to the profile screen.
     */
    private TellerOffer selectedOffer;
    private Marker selectedMarker;

    private androidx.appcompat.app.AlertDialog locationDialog;

    /**
     * The map's callback, handed over in activate and cleared in deactivate. Fixes are only
     * forwarded, and the camera only moved, while this is non-null.
     */
    private LocationSource.OnLocationChangedListener locationListener = null;

    private boolean shouldCenterMap;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_map);

        // Default request settings. The request is only used in onConnected, when updates are
        // requested.
        locationRequest = LocationRequest.create();
        // The client must be built before connect is called, because onStart and onStop also use
        // it without a null check.
        buildApiClient();
        apiClient.connect();

        Analytics.with(this).track("AgentMapActivity");

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Choose a Teller");
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(s);

        // The same preferences file holds the last known LATITUDE and LONGITUDE, written through
        // PrefsHelper as doubles and read back in onMapReady.
        prefs = getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
        offerMarkers = new HashMap<Marker, TellerOffer>();
        atmMarkers = new HashMap<Marker, AtmLocation>();
        merchantMarkers = new HashMap<Marker, MerchantLocation>();
        agentDetailsView = findViewById(R.id.agentDetailsView);
        atmDetailsView = findViewById(R.id.atmDetailsView);
        merchantDetailsView = findViewById(R.id.merchantDetailsView);
        imageLoader = new ImageLoader(AgentMapActivity.this);
        minMaxText = (TextView) findViewById(R.id.minMaxText);
        feeAmountText = (TextView) findViewById(R.id.feeAmountText);
        responseText = (TextView) findViewById(R.id.responseText);
        lastActiveText = (TextView) findViewById(R.id.lastActiveText);
        agentNameText = (TextView) findViewById(R.id.agentNameText);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingCountText = (TextView) findViewById(R.id.ratingCount);
        profileImage = (RoundedImageView) findViewById(R.id.profileImage);
        atmAddressText = (TextView) findViewById(R.id.atmAddressText);
        helpIcon = (ImageView) findViewById(R.id.helpIcon);
        merchantDescriptionText = (TextView) findViewById(R.id.merchantDescription);
        merchantNameText = (TextView) findViewById(R.id.merchantNameText);
        merchantAddressText = (TextView) findViewById(R.id.merchantAddressText);

        // Adds the help fragment by tag with no container. commitAllowingStateLoss lets the commit
        // go ahead even if the activity state was already saved.
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpFragment helpFragment = new HelpFragment();
                FragmentTransaction helpTransaction = getSupportFragmentManager().beginTransaction();
                helpTransaction.add(helpFragment, "help").commitAllowingStateLoss();
            }
        });

        // When the base class reports no map, getMapAsync is never called, map stays null, and no
        // markers, listeners or location source are set up.
        if (isMapAvailable()) {

            SupportMapFragment fragment = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.agentMap));

            if (savedInstanceState == null) {
                shouldCenterMap = true;
            }
            // onMapReady is called back on the main thread once the map fragment has a GoogleMap.
            fragment.getMapAsync(this);
        }

        RippleUtils.applyRipple(agentDetailsView, getResources().getColor(R.color.ripple));

        // A tap on the teller panel acts after a 100 ms delay through a Handler made on the main
        // thread, so the work also runs on the main thread.
        agentDetailsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only a verification level above 1 opens the profile; level 1 or lower
                        // gets the verify-ID prompt instead. The same gate is repeated for the ATM
                        // and merchant panels.
                        if (AppSession.getInstance().verificationLevel > 1) {

                            Intent profileIntent = new Intent(AgentMapActivity.this, AgentProfileActivity.class);
                            profileIntent.putExtra("pin", AppSession.getInstance().pin);
                            profileIntent.putExtra("offer", selectedOffer);
                            // Request code 1 is shared with the cash-out and cash-in screens;
                            // onActivityResult closes this screen when any of them returns
                            // RESULT_OK.
                            startActivityForResult(profileIntent, 1);

                        } else {
                            androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                                    new androidx.appcompat.app.AlertDialog.Builder(AgentMapActivity.this);
                            dialogBuilder.setPositiveButton("Verify ID", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    verifyDialog.cancel();
                                    Intent verifyIntent = new Intent(AgentMapActivity.this, VerificationActivity.class);
                                    verifyIntent.putExtra("pin", AppSession.getInstance().pin);
                                    // Request code 0 has no case in onActivityResult, so coming
                                    // back from verification leaves this screen as it was.
                                    startActivityForResult(verifyIntent, 0);
                                }
                            });

                            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    verifyDialog.cancel();
                                }
                            });

                            View dialogView = LayoutInflater.from(AgentMapActivity.this)
                                    .inflate(R.layout.fragment_teller_verif, null);

                            dialogBuilder.setView(dialogView);
                            verifyDialog = dialogBuilder.create();
                            verifyDialog.show();
                        }
                    }
                }, 100);
            }
        });

        RippleUtils.applyRipple(atmDetailsView, getResources().getColor(R.color.ripple));
        // The ATM panel does not use the tapped ATM's data; it always loads the outlet with the
        // fixed id passed to CashOutTask.
        atmDetailsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppSession.getInstance().verificationLevel > 1) {

                            CashOutTask cashoutTask = new CashOutTask();
                            cashoutTask.execute("egivecash");
                        } else {
                            androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                                    new androidx.appcompat.app.AlertDialog.Builder(AgentMapActivity.this);
                            dialogBuilder.setPositiveButton("Verify ID", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    verifyDialog.cancel();
                                    Intent verifyIntent = new Intent(AgentMapActivity.this, VerificationActivity.class);
                                    verifyIntent.putExtra("pin", AppSession.getInstance().pin);
                                    startActivityForResult(verifyIntent, 0);
                                }
                            });

                            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    verifyDialog.cancel();
                                }
                            });

                            View dialogView = LayoutInflater.from(AgentMapActivity.this)
                                    .inflate(R.layout.fragment_teller_verif, null);

                            dialogBuilder.setView(dialogView);
                            verifyDialog = dialogBuilder.create();
                            verifyDialog.show();
                        }
                    }
                }, 100);
            }
        });

        RippleUtils.applyRipple(merchantDetailsView, getResources().getColor(R.color.ripple));
        merchantDetailsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppSession.getInstance().verificationLevel > 1) {
                            // Acts only when the current selection is a merchant marker. Otherwise
                            // the tap does nothing, even for a verified user.
                            if (selectedMarker != null) {
                                if (merchantMarkers.get(selectedMarker) != null) {
                                    MerchantLocation merchant = merchantMarkers.get(selectedMarker);

                                    CashInTask cashoutTask = new CashInTask();
                                    // The merchant's outletId is passed on, and CashInTask keeps
                                    // it so that Retry can ask for the same outlet again.
                                    cashoutTask.execute(merchant.outletId);
                                }
                            }
                        } else {
                            androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                                    new androidx.appcompat.app.AlertDialog.Builder(AgentMapActivity.this);
                            dialogBuilder.setPositiveButton("Verify ID", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    verifyDialog.cancel();
                                    Intent verifyIntent = new Intent(AgentMapActivity.this, VerificationActivity.class);
                                    verifyIntent.putExtra("pin", AppSession.getInstance().pin);
                                    startActivityForResult(verifyIntent, 0);
                                }
                            });

                            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    verifyDialog.cancel();
                                }
                            });

                            View dialogView = LayoutInflater.from(AgentMapActivity.this)
                                    .inflate(R.layout.fragment_teller_verif, null);

                            dialogBuilder.setView(dialogView);
                            verifyDialog = dialogBuilder.create();
                            verifyDialog.show();
                        }
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // A provider whose check throws counts as disabled. Only when both GPS and network are off
        // is the settings dialog shown.
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        if (!gpsEnabled && !networkEnabled) {
            showLocationDisabledDialog();

        }

        // Coordinates saved from an earlier session centre the map right away. A value of exactly
        // 0 for either one counts as "nothing saved".
        final double latitude = PrefsHelper.getDouble(prefs, "LATITUDE");
        final double longitude = PrefsHelper.getDouble(prefs, "LONGITUDE");
        if (latitude != 0 && longitude != 0) {
            CameraUpdate center = CameraUpdateFactory
                    .newLatLng(new LatLng(latitude, longitude));
            map.moveCamera(center);
            // moveCamera jumps to the point at once, and the animations that follow re-centre it
            // and zoom to level 13.
            map.animateCamera(center);
            final CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
            map.animateCamera(zoom);
        }

        // A cached network fix, if there is one, overrides the saved point and is written back as
        // the new saved coordinates.
        Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (lastLocation != null) {
            lastLocation.toString();
            CameraUpdate center = CameraUpdateFactory
                    .newLatLng(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            map.moveCamera(center);
            map.animateCamera(center);
            final CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
            map.animateCamera(zoom);

            SharedPreferences.Editor editor = prefs.edit();
            PrefsHelper.putDouble(editor, "LATITUDE", lastLocation.getLatitude());
            PrefsHelper.putDouble(editor, "LONGITUDE", lastLocation.getLongitude());
            editor.commit();

        }

        // Makes this activity the source of the blue my-location dot. The map then calls activate,
        // and fixes flow in through onLocationChanged.
        map.setLocationSource(this);
        map.setMyLocationEnabled(true);

        // Handles taps on all three marker kinds. It restores the old selection's icon, then
        // checks offerMarkers, merchantMarkers and atmMarkers in that order.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // previousMarkerIcon belongs to the old selection, so it has to be applied before
                // the new branch overwrites it.
                if (selectedMarker != null) {
                    selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(previousMarkerIcon));
                }

                // Adds grouping commas and at most two decimals. For example, 12345.678 becomes
                // "12,345.68" and 10000 becomes "10,000".
                DecimalFormat df = new DecimalFormat("#,###,###.##");

                selectedOffer = offerMarkers.get(marker);

                if (selectedOffer != null) {

                    agentDetailsView.setVisibility(View.VISIBLE);
                    atmDetailsView.setVisibility(View.GONE);
                    merchantDetailsView.setVisibility(View.GONE);

                    // The minimum is followed by the cash currency and the maximum by the digital
                    // currency. A minimum of 500 and a maximum of 10000 give "Range: 500 <cash> to
                    // 10,000 <digital>".
                    minMaxText.setText("Range: " +
                            df.format(selectedOffer.minimumAmount.stripTrailingZeros())
                            + " "
                            + selectedOffer.cashCurrency
                            + " to "
                            + df.format(selectedOffer.maximumAmount.stripTrailingZeros())
                            + " "
                            + selectedOffer.digitalCurrency);

                    // Picks one of four texts from the fixed fee and the percentage fee: both,
                    // percentage only, fixed only, or "Fees: 0" when both are zero.
                    if (selectedOffer.feePercentage.compareTo(BigDecimal.ZERO) != 0) {

                        if (selectedOffer.feeAmount.compareTo(BigDecimal.ZERO) != 0) {

                            String feeIsSet = df.format(selectedOffer.feeAmount.stripTrailingZeros());
                            // The fraction is shown as a percent. A feeAmount of 20 with a
                            // feePercentage of 0.015 gives "Fees: 20 <cash> + 1.5%".
                            feeAmountText.setText("Fees: " + feeIsSet
                                    + " " + selectedOffer.cashCurrency
                                    + " + "
                                    + selectedOffer.feePercentage
                                    .multiply(new BigDecimal("100")).stripTrailingZeros().toPlainString()
                                    + "%");
                        } else {

                            feeAmountText.setText("Fees: "
                                    + selectedOffer.feePercentage
                                    .multiply(new BigDecimal("100")).stripTrailingZeros().toPlainString()
                                    + "%");
                        }
                    } else {

                        if (selectedOffer.feeAmount.compareTo(BigDecimal.ZERO) == 0) {
                            feeAmountText.setText("Fees: 0");

                        } else {

                            String feeIsSet = df.format(selectedOffer.feeAmount.stripTrailingZeros());
                            feeAmountText.setText("Fees: " + feeIsSet
                                    + " " + selectedOffer.cashCurrency);

                        }
                    }

                    agentNameText.setText(selectedOffer.name);
                    ratingBar.setRating((float) selectedOffer.rating);
                    ratingCountText.setText("(" + selectedOffer.feedbackCount + ")");

                    // The placeholder is set first, so a picture from a previously tapped teller
                    // does not stay while the new one loads or when there is none to load.
                    profileImage.setImageResource(R.drawable.profile);
                    // Builds a remote picture URL from the offer's type. This is skipped when the
                    // type is null or the literal text "null".
                    if (selectedOffer.type != null) {
                        if (!selectedOffer.type.equals("null")) {
                            imageLoader.displayImage("https://graph.facebook.com/"
                                            + selectedOffer.type + "/picture/?height=300&width=300",
                                    profileImage, R.drawable.profile);
                        }
                    }

                    final String responseTime = ContactValidator.formatResponseTime(selectedOffer.responseTimeInSeconds);
                    responseText.setText("Response Time: " + responseTime);

                    try {

                        // Reads the offer's address field as a UTC yyyy-MM-dd date. A null or
                        // non-matching value throws and is shown as "Last Active: -".
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date past = fmt.parse(selectedOffer.address);
                        fmt.setTimeZone(TimeZone.getDefault());

                        final long millisAgo = past.getTime();
                        // Produces relative text such as "2 days ago" within a week, and a date
                        // otherwise, often with a comma before the time part.
                        String smartTime = "" + DateUtils.getRelativeDateTimeString(
                                AgentMapActivity.this, millisAgo, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE);

                        String lastActive = "";
                        // Keeps only the text before the first comma, so "2 days ago, 3:00 PM"
                        // becomes "2 days ago".
                        if (smartTime.contains(",")) {
                            lastActive = smartTime.split(",")[0];
                        } else {
                            lastActive = smartTime;
                        }

                        lastActiveText.setText("Last Active: " + lastActive);
                    } catch (Exception e) {
                        lastActiveText.setText("Last Active: -");
                    }

                    // The selected teller gets the highlighted icon, and ic_teller_yellow is
                    // remembered because that is the icon teller markers are created with.
                    selectedMarker = marker;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_teller));

                    previousMarkerIcon = R.drawable.ic_teller_yellow;
                } else {

                    // A merchant marker is highlighted with the green teller icon. Its remembered
                    // icon is ic_teller, the one it was created with.
                    if (merchantMarkers.get(marker) != null) {
                        MerchantLocation merchant = merchantMarkers.get(marker);

                        merchantDescriptionText.setText(merchant.description);
                        merchantNameText.setText(merchant.name);
                        merchantAddressText.setText(merchant.address);

                        merchantDetailsView.setVisibility(View.VISIBLE);
                        agentDetailsView.setVisibility(View.GONE);
                        atmDetailsView.setVisibility(View.GONE);

                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_teller_green));
                        selectedMarker = marker;

                        previousMarkerIcon = R.drawable.ic_teller;
                    } else {

                        // An ATM marker shows only its address. A marker found in none of the
                        // three maps changes no panel and sets no new selection.
                        AtmLocation atm = atmMarkers.get(marker);
                        if (atm != null) {
                            agentDetailsView.setVisibility(View.GONE);
                            merchantDetailsView.setVisibility(View.GONE);
                            atmDetailsView.setVisibility(View.VISIBLE);
                            atmAddressText.setText(atm.address);
                            selectedMarker = marker;
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_teller_green));

                            previousMarkerIcon = R.drawable.ic_teller_green;

                        }
                    }
                }

                // Returning true consumes the tap, so the map does not run its own default
                // marker-click handling.
                return true;
            }
        });

        // A tap on empty map hides every panel and puts the selected marker's original icon back.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                agentDetailsView.setVisibility(View.GONE);
                atmDetailsView.setVisibility(View.GONE);
                merchantDetailsView.setVisibility(View.GONE);

                if (selectedMarker != null) {
                    selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(previousMarkerIcon));
                }

                selectedMarker = null;
            }
        });

        // The two fixed coordinates are passed as latitude and longitude to every page request.
        nearbyTellersTask = new NearbyTellersTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, AsyncTask.execute runs tasks one after another, so the thread
            // pool lets this task run alongside the cash tasks.
            nearbyTellersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Double[]{14.583879, 121.056928});
        } else {
            nearbyTellersTask.execute(new Double[]{14.583879, 121.056928});
        }

        // ATM and merchant markers are added straight away on the main thread, while teller
        // markers arrive later as pages load.
        LinkedList<AtmLocation> atmLocations = TellerLocations.getAtmLocations(this);
        for (AtmLocation atm : atmLocations) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(atm.latitude, atm.longitude));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_teller_green));
            Marker marker = map.addMarker(markerOptions);

            atmMarkers.put(marker, atm);
        }

        LinkedList<MerchantLocation> merchantLocations = TellerLocations.getMerchantLocations(this);
        for (MerchantLocation merchant : merchantLocations) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(merchant.latitude, merchant.longitude));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_teller));

            Marker marker = map.addMarker(markerOptions);
            merchantMarkers.put(marker, merchant);
        }
    }

    /**
     * Runs the provider check again when the user comes back, which can be from the location
     * settings screen opened by the dialog.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (locationManager != null) {
            boolean gpsEnabled = false;
            boolean networkEnabled = false;
            try {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
            }

            try {
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
            }

            if (!gpsEnabled && !networkEnabled) {
                // Avoids stacking a second dialog when one is already showing.
                if (!(locationDialog != null && locationDialog.isShowing())) {
                    showLocationDisabledDialog();
                }
            } else {
                // Once any provider is on, a dialog still showing from before is dismissed.
                if (locationDialog != null) {
                    if (locationDialog.isShowing()) {
                        locationDialog.dismiss();
                    }
                }
            }
        }

        if (map != null) {

            // Restores the location source that onPause cleared, so the map can activate it again.
            map.setLocationSource(this);
        }
    }


    @Override
    public void onPause() {
        // Detaching the source ends location forwarding while paused: the map deactivates it,
        // which clears locationListener.
        if (map != null) {
            map.setLocationSource(null);
        }

        super.onPause();
    }


    /**
     * Called by the map. The listener kept here is where onLocationChanged forwards fixes.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        locationListener = listener;
    }

    @Override
    public void deactivate() {
        locationListener = null;
    }

    /**
     * Called by the fused location client with each new fix.
     */
    @Override
    public void onLocationChanged(Location location) {

        // With no active map listener the fix is dropped: the camera does not move and nothing is
        // saved.
        if (locationListener != null) {

            locationListener.onLocationChanged(location);
            CameraUpdate center = CameraUpdateFactory
                    .newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            map.moveCamera(center);
            map.animateCamera(center);
            // Live fixes zoom closer (15) than the start-up centring in onMapReady (13).
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
            map.animateCamera(zoom);

            SharedPreferences.Editor editor = prefs
                    .edit();
            PrefsHelper.putDouble(editor, "LATITUDE",
                    location.getLatitude());
            PrefsHelper.putDouble(editor, "LONGITUDE",
                    location.getLongitude());
            // commit writes synchronously, so the saved point is on disk before the next fix
            // arrives.
            editor.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also called when onCreate has already connected. The location request itself is made
        // only in onConnected.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        // Updates can only be removed from a connected client, so this is skipped when the
        // connection never succeeded.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
            // The up button closes this screen instead of going to a parent activity.
            case android.R.id.home:
                finish();
                break;

            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }


    /**
     * Registers this activity for both connection callbacks and adds the fused location API that
     * onConnected and onStop use.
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
        // Starts the updates that reach onLocationChanged. It runs after each successful connect,
        // including the ones made in onStart.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request 1 comes from the profile, cash-out and cash-in screens. A successful result
            // from any of them finishes this activity too.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    /**
     * The dialog is stored in locationDialog so that onResume can see whether it is showing and
     * close it.
     */
    private void showLocationDisabledDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.locatcion_disabled));
        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(viewIntent);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the field, which at that point holds the dialog created just
                // below.
                locationDialog.dismiss();
            }
        });

        String msg = getString(R.string.enable_location);

        builder.setMessage(msg);
        locationDialog = builder.create();
        locationDialog.show();
    }

    /**
     * Shared by CashOutTask and CashInTask. It always holds the most recent error dialog, which
     * its Retry and Cancel buttons close.
     */
    AlertDialog errorDialog;

    /**
     * Loads teller offers near the given latitude and longitude in pages, sending each page to the
     * main thread as soon as it arrives.
     */
    final class NearbyTellersTask extends AsyncTask<Double, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Double... params) {
            boolean completed = true;

            // Pages through the offers until the loader reports no further page
            int page = 1;
            // Starts at page 1 and stops when the loader sets its next page to 0. For example,
            // page 1 sets nextPage to 2, page 2 sets it to 0, and the loop ends with completed
            // still true.
            while (page != 0) {
                LinkedList<TellerOffer> offers = TellerOfferLoader.fetchPage(page, params[0], params[1]);
                // A null page counts as a failure. It stops paging, but markers from pages already
                // published stay on the map.
                if (offers == null) {
                    completed = false;
                    break;
                }

                // The next page number is read from a static field of the loader after each fetch,
                // so the order fetch-then-read must stay.
                page = TellerOfferLoader.nextPage;
                // Hands the page to onProgressUpdate on the main thread, where markers may be
                // added to the map.
                publishProgress(offers.toArray());
            }
            return completed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only a failed page triggers the error toast; an empty but successful result shows
            // nothing.
            if (!result) {
                Toast.makeText(AgentMapActivity.this, "An error occurred while loading nearby tellers", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(AgentMapActivity.this, "Finding nearby tellers...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onProgressUpdate(Object... values) {

            // Adds one yellow teller marker per offer and records it in offerMarkers so the click
            // listener can find the offer. Other objects are ignored.
            for (Object value : values) {
                if (value instanceof TellerOffer) {
                    final TellerOffer offer = (TellerOffer) value;
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(offer.latitude, offer.longitude));
                    markerOptions.icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.ic_teller_yellow));

                    Marker marker = map.addMarker(markerOptions);

                    offerMarkers.put(marker, offer);
                }
            }
        }
    }

    /**
     * Loads one outlet in the background behind a progress dialog. On success it opens the
     * cash-out amount screen; on failure it offers Retry.
     */
    final class CashOutTask extends AsyncTask<String, Void, Object> {

        ProgressDialog pd;

        @Override
        protected Object doInBackground(String... params) {

            // The outlet id comes from the caller. Every caller here passes the fixed id
            // "egivecash".
            return OutletService.getOutlet(params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result means the outlet could not be loaded and leads to the Retry dialog.
            Outlet outlet = (Outlet) result;
            if (pd != null) {
                pd.dismiss();
            }
            if (outlet != null) {
                Intent cashoutAmountIntent = new Intent(AgentMapActivity.this,
                        CashOutAmountActivity.class);
                cashoutAmountIntent.putExtra("pin", AppSession.getInstance().pin);
                cashoutAmountIntent.putExtra("outlet", outlet);
                cashoutAmountIntent.putExtra("mode", 0);
                // Started with request code 1, so a RESULT_OK from the amount screen also finishes
                // this map screen.
                startActivityForResult(cashoutAmountIntent, 1);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(AgentMapActivity.this);
                builder.setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry starts a new task, because one AsyncTask instance can only
                                // be executed once.
                                CashOutTask cashoutTask = new CashOutTask();
                                cashoutTask.execute("egivecash");

                                errorDialog.cancel();
                            }
                        });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                errorDialog.cancel();
                            }
                        }
                );
                builder.setMessage("An error occurred while loading this cashout option.");
                errorDialog = builder.create();

                errorDialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(AgentMapActivity.this, null,
                    "Loading...");
        }
    }

    /**
     * Does the same for a merchant outlet through CashInOutlets, opening the cash-in amount
     * screen. Unlike CashOutTask it sends no mode extra.
     */
    final class CashInTask extends AsyncTask<String, Void, Object> {

        ProgressDialog pd;
        String outletId;

        @Override
        protected Object doInBackground(String... params) {

            // Keeps the id on the task so the Retry button can ask for the same outlet again.
            outletId = params[0];
            return CashInOutlets.getOutlet(params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            Outlet outlet = (Outlet) result;
            if (pd != null) {
                pd.dismiss();
            }
            if (outlet != null) {
                Intent cashinAmountIntent = new Intent(AgentMapActivity.this,
                        CashInAmountActivity.class);
                cashinAmountIntent.putExtra("pin", AppSession.getInstance().pin);
                cashinAmountIntent.putExtra("outlet", outlet);

                startActivityForResult(cashinAmountIntent, 1);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(AgentMapActivity.this);
                builder.setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CashInTask cashinTask = new CashInTask();
                                // Reuses the id kept by the failed task for the new one.
                                cashinTask.execute(outletId);

                                errorDialog.cancel();
                            }
                        });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                errorDialog.cancel();
                            }
                        }
                );
                builder.setMessage("An error occurred while loading this cashout option.");
                errorDialog = builder.create();

                errorDialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Blocks the screen until onPostExecute dismisses the dialog, whatever the result.
            pd = ProgressDialog.show(AgentMapActivity.this, null,
                    "Loading...");
        }
    }

}
