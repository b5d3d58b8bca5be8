/*
 * Shows ride markers on a Google map and feeds the user's position into it. onCreateView builds
 * the location client, inflates the layout and asks for the map twice: once through this
 * fragment's onMapReady, which installs it as location source, and once through setUpMap, whose
 * callback stores and styles the map, may re-centre it and schedules refreshRunnable. Fixes reach
 * onLocationChanged, are pushed to the map's listener while activate has set one, and are kept as
 * lastLocation for getLastLatitude and getLastLongitude. loadAttraction is called per ride,
 * compares the given values with attractionData and starts a MarkerTask when a rebuild is due, and
 * AttractionInfoWindow reads the same attractionData when a marker's window opens.
 */
package com.zaldaria.tdl;

import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * The map page: a marker per ride with its info window, and the user's location through the
 * location client, which this fragment also hands to the map as its location source.
 */
public class AttractionMapFragment extends android.support.v4.app.Fragment implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener, com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener

        , com.google.android.gms.maps.LocationSource, com.google.android.gms.maps.OnMapReadyCallback {


    /**
     * Static, so one Handler, bound to the looper of the thread that first initialises the class,
     * is shared by all instances; refreshRunnable is posted on it.
     */
    static final Handler handler = new Handler();

    /**
     * Set by either map-ready callback and nulled in onDestroyView; uses outside those callbacks
     * check it for null first.
     */
    com.google.android.gms.maps.GoogleMap googleMap;
    com.google.android.gms.maps.MapView mapView;

    AttractionInfoWindow infoWindowAdapter;

    /**
     * Null between onDestroyView and the next onCreateView or loadAttraction call, both of which
     * recreate it empty.
     */
    Map<String, String> attractionData;
    /**
     * loadAttraction replaces it with a fresh empty map on each rebuild and nulls it otherwise;
     * onDestroyView nulls it too.
     */
    Map<String, com.google.android.gms.maps.model.Marker> markers;

    View rootView;

    /**
     * Built once and shared by all instances. It is handed over in onConnected each time the client
     * connects and shouldTrackLocation() agrees.
     */
    private static final LocationRequest locationRequest = LocationRequest.create()
            .setPriority(102)
            .setInterval(5000L)
            .setFastestInterval(1000L)
            .setSmallestDisplacement(1.0f);


    /**
     * Last camera target built by a pin in loadAttraction or by moveCameraToDefault; both use zoom
     * 18 with no tilt or bearing.
     */
    CameraPosition cameraPosition;
    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;

    /**
     * Only setLocationEnabled changes it; while true, buildGoogleApiClient, onResume and the
     * setUpMap callback connect the client, and the callback also sets followingLocation.
     */
    boolean locationEnabled = false;
    /**
     * Set by onStop and onPause. The next map-ready callback in setUpMap consumes it, so the camera is
     * re-centred once per cycle.
     */
    boolean needsCameraReset = true;
    /**
     * Set by onStop and cleared by refreshRunnable, so the delayed refresh does its work once per
     * cycle.
     */
    boolean refreshPending=true;

    AsyncTask markerTask;

    boolean locationSet=false;
    Location lastLocation;

    /**
     * The map's listener, given by activate and dropped by deactivate; onLocationChanged forwards
     * fixes only while it is set.
     */
    private com.google.android.gms.maps.LocationSource.OnLocationChangedListener locationListener = null;

    boolean followingLocation=false;

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map carry out its default button behaviour of moving the camera
        // to the current location.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // buildGoogleApiClient() must run first: setLocationEnabled and the map callback in
        // setUpMap call googleApiClient without a null check.
        buildGoogleApiClient();
        rootView = inflater.inflate(R.layout.location_fragment, container, false);
        // A fresh store on every view creation; onDestroyView sets it back to null.
        attractionData = new HashMap<>();


        mapView = (MapView) rootView.findViewById(R.id.mapView);

        // The MapView needs its lifecycle calls forwarded, and its onCreate must come before any
        // getMapAsync.
        mapView.onCreate(savedInstanceState);
        // Two separate ready callbacks are queued: setUpMap's stores, styles and may re-centre the
        // map, while this fragment's onMapReady installs the location source and the button
        // listener.
        setUpMap();
        mapView.getMapAsync(this);
        return rootView;
    }

    @Override
    public void onLocationChanged(Location location) {

        // The tab 2 ride refresh sits inside the same check, so it stops too once deactivate has
        // dropped the listener.
        if (locationListener != null) {

              locationListener.onLocationChanged(location);

            // Tab 2 is the tab that shouldTrackLocation allows only for the byDistance sort, so
            // each fix there re-runs refreshRides.
            if (getMainActivity().currentTab == 2) {
                getMainActivity().refreshRides();
            }
        }

        // Stored even without a listener, so getLastLatitude and getLastLongitude still see the
        // newest fix.
        lastLocation = location;

        System.out.println("AAA LOC " + location.getLatitude());

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {

        // Without an activity the location source is never installed and the layer stays off.
        if (getMainActivity() != null) {


            try {
                // With this fragment as location source, the map calls activate and deactivate and
                // takes its position from the fused-location fixes passed on in onLocationChanged,
                // not from its own provider.
                googleMap.setLocationSource(this);
                googleMap.setOnMyLocationButtonClickListener(this);

                this.googleMap = googleMap;
                // Enabled only when shouldTrackLocation agrees, which includes the permission
                // check and the tab rules.
                googleMap.setMyLocationEnabled(shouldTrackLocation());

            } catch (NullPointerException e){

                // Any NullPointerException above falls back to a disabled location layer.
                googleMap.setMyLocationEnabled(false);
            }

        } else {

            googleMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void activate(com.google.android.gms.maps.LocationSource.OnLocationChangedListener listener) {
        // The map calls this once the location layer is on with this fragment as source; from then
        // on onLocationChanged forwards each fix here.
        locationListener = listener;
    }

    /**
     * The attractionData keys are the name plus "fp", "wait" or "image". A marker is rebuilt only
     * when the stored fp or wait differs, on forceMarkerRefresh, or for a pin. A name with no
     * stored values never sets valuesChanged, so its first marker needs forceMarkerRefresh or
     * isPin.
     */
    public void loadAttraction(LatLng latLng, String name, String wait, String fastPass, int imageId, boolean isPin) {

        // After onDestroyView this is recreated empty, but googleMap is null then as well, so the
        // rest of the method does nothing.
        if(attractionData==null){

            attractionData = new HashMap<>();
        }

        // A pin animates the camera onto the ride at zoom 18 before any marker work; without a map
        // the pin has no effect at all.
        if (isPin && googleMap!= null) {

            cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(18)
                    .tilt(0)
                    .bearing(0)
                    .build();

            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));

        }

        if (googleMap != null) {

            // A new adapter is set for a pin or on tab 1; on other tabs the map keeps whatever
            // adapter it had.
            if (isPin || getMainActivity().currentTab == 1) {

                infoWindowAdapter = new AttractionInfoWindow();

                googleMap.setInfoWindowAdapter(infoWindowAdapter);

            }

            // Example: stored fp "off" and wait "20", call with fastPass "off" and wait "25": the
            // fp check passes, the wait check finds "20" differs from "25" and sets valuesChanged.
            // A stored null skips its comparison.
            boolean valuesChanged = false;

            if(attractionData!= null) {

                String oldFp = attractionData.get(name + "fp");

                if (oldFp != null) {
                    if (!oldFp.equals(fastPass)) {
                        valuesChanged = true;
                    }
                }
                String oldWait = attractionData.get(name + "wait");

                if (oldWait != null) {

                    if (!oldWait.equals(wait)) {

                        valuesChanged = true;
                    }
                }
            }

            String waitSuffix;

            // With nothing changed, no forced refresh and no pin, markers becomes null and no task
            // is started.
            if (valuesChanged || getMainActivity().forceMarkerRefresh || isPin ){

                markers = new HashMap<>();

                if (isPin){

                    // For pins the stored image id replaces imageId. Integer.parseInt throws
                    // NumberFormatException on null too, so a missing id keeps the passed imageId.
                    try{imageId = Integer.parseInt(attractionData.get(name + "image"));

                    } catch (NumberFormatException e) {

                    }
                }

                // Example: wait "15" gives " (15 min)", or "(15分)" when the activity's language is
                // Japanese.
                waitSuffix = " (" + wait + " min)";

                if (getMainActivity().language.equals("Japanese")){

                    waitSuffix = "(" + wait + "分)";
                }

                // IconGenerator from the Maps utility library draws marker bitmaps; one is made
                // per rebuild and handed to the task.
                com.google.maps.android.ui.IconGenerator iconFactory = new com.google.maps.android.ui.IconGenerator(getActivity());

                // Kept so onPause can cancel it.
                markerTask = new MarkerTask(this,latLng, name, wait, fastPass, imageId, isPin, iconFactory, waitSuffix).execute();

            } else {

                markers = null;
            }
        }
    }

    /**
     * Turning it off only clears the flag; nothing here disconnects the client, which onPause and
     * onStop do.
     */
    public void setLocationEnabled(boolean enable) {
        locationEnabled = enable;
        if (locationEnabled) {

            // setUpMap's callback connects too if still disconnected; connect on a client that is
            // already connecting or connected does nothing.
            setUpMap();

            googleApiClient.connect();

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    /**
     * Each call queues one more ready callback; it runs from onCreateView, onResume and
     * setLocationEnabled, and every run posts refreshRunnable again.
     */
    void setUpMap() {

        mapView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {


                AttractionMapFragment.this.googleMap = googleMap;

                // moveCameraToDefault also clears the map, so markers placed before a pause or
                // stop are removed here.
                if (needsCameraReset) {

                    moveCameraToDefault();

                    needsCameraReset = false;
                }

                if (locationEnabled) {

                    followingLocation=true;

                    AttractionMapFragment.this.googleMap.setMyLocationEnabled(shouldTrackLocation());

                    if (!googleApiClient.isConnected()) {

                        googleApiClient.connect();
                    }
                }

                // Map colours come from the JSON style in res/raw
                try {

                    // getContext() is null once the fragment is detached; that and a missing
                    // resource are swallowed, leaving the default map style.
                    googleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_styles_json));

                } catch (Resources.NotFoundException | NullPointerException e){


                }

                // Unless the activity asks to keep the position, the camera goes back to the
                // default centre on each ready callback, except in byDistance sort where it stays
                // where it is.
                if (!getMainActivity().keepMapPosition) {
                    if (!getMainActivity().ridesFragment.sortMode.equals("byDistance")) {

                        moveCameraToDefault();
                    }
                }

                // Runs 500 ms later; refreshPending lets only the first run after construction or
                // after onStop do any work.
                handler.postDelayed(refreshRunnable, 500);
            }
        });
    }

    /**
     * Asks the location client for a fresh fix, connecting it first when it is not connected.
     */
    void requestLocation() {
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        } else {
            // Calling onConnected directly re-issues requestLocationUpdates with the same request
            // and listener when the client is already connected.
            onConnected(null);
        }
    }

    /**
     * Returns 0 until the first fix arrives.
     */
    double getLastLongitude(){

        double lng;

        if (lastLocation != null){

            lng = lastLocation.getLongitude();
        } else {

            lng = 0;
        }

        return lng;
    }

    /**
     * Like getLastLongitude, 0 until the first fix arrives.
     */
    double getLastLatitude(){

        double lat;

        if (lastLocation != null){

            lat = lastLocation.getLatitude();
        } else {

            lat = 0;
        }
        
        return lat;
    }

    /**
     * Clears the map, then moves the camera without animation to one of two fixed centres picked
     * by the activity's landOrSea ("sea" or anything else) at zoom 18. Without an activity nothing
     * happens; without a map only cameraPosition changes.
     */
    public void moveCameraToDefault() {

        if (getMainActivity() != null) {

            if (googleMap != null) {
                googleMap.clear();
            }

            LatLng centerPoint;

            boolean isSea = getMainActivity().landOrSea.equals("sea");

            if (isSea) {

                centerPoint = new LatLng(35.626685, 139.885078);

            } else {

                centerPoint = new LatLng(35.632928, 139.880604);
            }

            cameraPosition = new CameraPosition.Builder()
                    .target(centerPoint)
                    .zoom(18)
                    .tilt(0)
                    .bearing(0)
                    .build();

            if (googleMap != null) {

                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }

    }

    public void clearMap() {
        if (googleMap != null) {
            googleMap.clear();
        }
    }

    /**
     * forceMarkerRefresh stays true until the load that refreshRides starts has placed its markers,
     * so every loadAttraction call of that load rebuilds its marker.
     */
    Runnable refreshRunnable = new Runnable() {

        @Override

        public void run() {

            // Repeat posts return here at once until onStop sets refreshPending again.
            if (refreshPending) {

                if (googleMap != null) {

                    googleMap.clear();
                }

                refreshPending = false;

                // Drops any further queued copies, since each setUpMap ready callback posts one.
                handler.removeCallbacks(refreshRunnable);

                try {
                    // A missing activity or ridesFragment throws and is swallowed, with
                    // refreshPending already cleared, so the reload is skipped for this cycle.
                    if (getMainActivity().currentTab == 1) {

                        getMainActivity().forceMarkerRefresh = true;

                        getMainActivity().ridesFragment.refreshRides();

                    }

                } catch (NullPointerException e){ }
            }
        }
    };

    activity_main getMainActivity() {

        return (activity_main) getActivity();
    }

    /**
     * True only with location permission and either tab 1, or tab 2 with sort mode byDistance; &&
     * binds tighter than ||, so the byDistance test applies to tab 2 alone. Example: tab 2 sorted
     * any other way gives false. A NullPointerException, such as from a null sortMode, also gives
     * false.
     */
    boolean shouldTrackLocation() {

        boolean shouldTrack = false;

        try{

        if (getMainActivity() != null && getMainActivity().ridesFragment != null) {

            if (getMainActivity().hasLocationPermission() && (getMainActivity().currentTab == 1 ||
                    getMainActivity().currentTab == 2 && getMainActivity().ridesFragment.sortMode.equals("byDistance"))) {

                shouldTrack = true;
            }
        }

        } catch (NullPointerException ex){}

        return shouldTrack;
    }

    @Override
    public void deactivate() {

        // With no listener, onLocationChanged only records lastLocation.
        locationListener = null;
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        // If tracking is not allowed at connect time no updates are requested until
        // requestLocation or a reconnect calls this again.
        if(shouldTrackLocation()) {

            com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * this sets up our Google API client instance
     * we'll call it googleApiClient
     */
    protected synchronized void buildGoogleApiClient() {
        // Built from the current activity on every onCreateView and registered for both callbacks,
        // so a successful connect lands in onConnected and a failure in onConnectionFailed.
        googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();

        // locationEnabled survives view recreation, so a rebuilt client connects at once when
        // location was already on.
        if (locationEnabled) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Everything shares one try, so a null mapView also skips the flag resets and the
        // disconnect.
        try {
            mapView.onStop();
            needsCameraReset = true;
            googleApiClient.disconnect();
            // Re-arms refreshRunnable so the next setUpMap callback clears the map and reloads the
            // rides.
            refreshPending = true;
        } catch (NullPointerException e){

        }
    }

    /**
     * The map view is destroyed with its view, then references are dropped so nothing outlives
     * the view; clearViews releases the info window's widgets first.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mapView.onDestroy();
        mapView = null;
        rootView = null;

        if (infoWindowAdapter !=null){

            infoWindowAdapter.clearViews();
        }

        infoWindowAdapter = null;

        attractionData=null;

        markers=null;

        googleMap = null;

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // mapView is null after onDestroyView; the catch covers that.
            mapView.onLowMemory();
        } catch (NullPointerException npe) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // rootView still holds the layout inflated in onCreateView, since onDestroyView is what
        // nulls it.
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        setUpMap();

        try {
            // MapsInitializer readies Maps classes such as CameraUpdateFactory before they are
            // used; any failure is only printed.
            com.google.android.gms.maps.MapsInitializer.initialize(getActivity().getApplicationContext());


        } catch (final Exception e) {
            e.printStackTrace();
        }

        try {
            if (locationEnabled) {
                googleApiClient.connect();
            }
            if (mapView != null) {
                mapView.onResume();
            }
        } catch (NullPointerException npe) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            mapView.onPause();
            needsCameraReset = true;
            googleApiClient.disconnect();
            // A running marker task is cancelled, interrupting it if needed, and forgotten; as in
            // onStop, a null mapView skips all of this.
            if(markerTask!=null){
                markerTask.cancel(true);
                markerTask=null;
            }
        } catch (NullPointerException npe) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // After onDestroyView mapView is null and the resulting NullPointerException is
            // swallowed.
            mapView.onDestroy();
        } catch (NullPointerException npe) {

        }

    }

    /**
     * Supplies the whole info window for a marker by looking up the marker's title in
     * attractionData; the last inflated widgets stay in the fields until clearViews.
     */
    class AttractionInfoWindow implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {

        View infoView;
        TextView nameView, fpView, waitView;
        ImageView waitBackView, photoView, fpBackView;


        private void bindInfoView(com.google.android.gms.maps.model.Marker marker, View infoView) {}

        /**
         * Each call inflates a new view. If getActivity() is null, the previous view, possibly null, is
         * returned.
         */
        @Override
        public View getInfoWindow(final com.google.android.gms.maps.model.Marker marker) {

            if (getActivity() != null) {

                try {

                    infoView = getActivity().getLayoutInflater().inflate(R.layout.itemmapinfo, null);
                    nameView = infoView.findViewById(R.id.map_attraction_name);
                    fpView = infoView.findViewById(R.id.map_attraction_fp);
                    waitView = infoView.findViewById(R.id.map_attraction_wait);
                    waitBackView = infoView.findViewById(R.id.map_attraction_waitback);
                    photoView = infoView.findViewById(R.id.map_attraction_photo);
                    fpBackView = infoView.findViewById(R.id.map_attraction_fpback);

                    String name = marker.getTitle();

                    // The marker title must equal the name used as key prefix in loadAttraction,
                    // or every lookup returns null.
                    String fastPass = attractionData.get(name + "fp");
                    String image = attractionData.get(name + "image");

                    nameView.setText(name);

                    android.support.v4.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(nameView, 12, 32, 4, android.util.TypedValue.COMPLEX_UNIT_SP);
                    android.support.v4.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(waitView, 8, 32, 4, android.util.TypedValue.COMPLEX_UNIT_SP);
                    android.support.v4.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(fpView, 8, 32, 4, android.util.TypedValue.COMPLEX_UNIT_SP);

                    int actualWait = 0;

                    try {
                        // Both parses share one try: a missing or non-numeric wait leaves
                        // actualWait at 0 and also skips setting the photo.
                        actualWait = Integer.parseInt(attractionData.get(name + "wait"));
                        photoView.setImageResource(Integer.parseInt(image));
                    } catch (NumberFormatException ex){

                    }

                    // Example: 45 shows the yellow badge, 60 red, 29 blue; a stored 1000 hides
                    // both wait views.
                    if (actualWait != 1000) {

                        waitView.setText(actualWait + "");
                        waitBackView.setVisibility(View.VISIBLE);
                        waitView.setVisibility(View.VISIBLE);

                        if (actualWait > 59) {

                            waitBackView.setImageResource(R.drawable.redwait);

                        } else if (actualWait > 29) {

                            waitBackView.setImageResource(R.drawable.yellowwait);

                        } else {

                            waitBackView.setImageResource(R.drawable.bluewait);

                        }

                    } else {

                        waitView.setVisibility(View.GONE);
                        waitBackView.setVisibility(View.GONE);
                    }

                    // A missing fp value makes equals throw; the catch below then returns the view
                    // as filled so far.
                    if (!fastPass.equals("off")) {

                        fpView.setText(fastPass);
                        fpBackView.setVisibility(View.VISIBLE);
                        fpBackView.setAlpha(0.8f);
                        fpView.setVisibility(View.VISIBLE);

                    } else {

                        // INVISIBLE keeps the fp badge's space in the layout, unlike the wait
                        // views, which use GONE.
                        fpBackView.setVisibility(View.INVISIBLE);
                        fpView.setVisibility(View.INVISIBLE);
                    }

                    bindInfoView(marker, infoView);

                } catch (NullPointerException e) {

                }

            }

            return infoView;
        }

        @Override
        public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
            // Only consulted when getInfoWindow returns null; returning null here as well gives
            // the map's default window.
            return null;
        }

        public void clearViews(){

            nameView = null;
            fpView = null;
            waitView = null;
            waitBackView = null;
            photoView = null;
            fpBackView = null;
            infoView = null;

        }
    }
}
