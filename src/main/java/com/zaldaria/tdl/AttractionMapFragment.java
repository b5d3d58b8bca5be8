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
 * The overloads of a and b are told apart only by parameter type, so changing a parameter type
 * moves a method to a different callback interface.
 */
public class AttractionMapFragment extends android.support.v4.app.f implements com.google.android.gms.common.api.f.b,
        com.google.android.gms.common.api.f.c, com.google.android.gms.location.d, com.google.android.gms.maps.c.b

        , com.google.android.gms.maps.d, com.google.android.gms.maps.f {


    /**
     * This is shared by every instance. A queued refreshRunnable keeps its fragment reachable
     * until it runs or is removed.
     */
    static final Handler handler = new Handler();

    com.google.android.gms.maps.c googleMap;
    com.google.android.gms.maps.MapView mapView;

    AttractionInfoWindow infoWindowAdapter;

    Map<String, String> attractionData;
    Map<String, com.google.android.gms.maps.model.c> markers;

    View rootView;

    /**
     * Built once and shared by all instances. It is handed over in b(Bundle) each time the client
     * connects and shouldTrackLocation() agrees.
     */
    private static final LocationRequest locationRequest = LocationRequest.a()
            .a(102)
            .a(5000L)
            .b(1000L)
            .a(1.0f);


    CameraPosition cameraPosition;
    private com.google.android.gms.common.api.f googleApiClient;

    boolean locationEnabled = false;
    /**
     * Set by f() and y(). The next map-ready callback in setUpMap consumes it, so the camera is
     * re-centred once per cycle.
     */
    boolean needsCameraReset = true;
    /**
     * Set by f() and cleared by refreshRunnable, so the delayed refresh does its work once per
     * cycle.
     */
    boolean refreshPending=true;

    AsyncTask searchTask;

    boolean locationSet=false;
    Location lastLocation;

    private com.google.android.gms.maps.d.a locationListener = null;

    boolean followingLocation=false;

    @Override
    public boolean B_() {
        boolean deferred;
        deferred = false;
        return deferred;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // c() must run first: a(boolean) and the map callback in setUpMap call googleApiClient
        // without a null check.
        c();
        rootView = inflater.inflate(R.layout.location_fragment, container, false);
        // A fresh store on every view creation; g() sets it back to null.
        attractionData = new HashMap<>();


        mapView = (MapView) rootView.findViewById(R.id.mapView);

        // The saved bundle goes to the MapView before setUpMap asks it for the map.
        mapView.a(savedInstanceState);
        setUpMap();
        return rootView;
    }

    @Override
    public void a(Location location) {

        if (locationListener != null) {

              locationListener.a(location);

            if (getMainActivity().currentTab == 2) {
                getMainActivity().refreshRides();
            }
        }

        // Stored even when no listener is registered, so getLastLatitude and getLastLongitude
        // still see the newest fix.
        lastLocation = location;

        System.out.println("AAA LOC " + location.getLatitude());

    }


    @Override
    public void a(ConnectionResult connectionResult) {

    }

    @Override
    public void a(com.google.android.gms.maps.c googleMap) {

        if (getMainActivity() != null) {


            try {
                googleMap.a((com.google.android.gms.maps.d)this);
                googleMap.a((com.google.android.gms.maps.c.b)this);

                this.googleMap = googleMap;
                googleMap.a(shouldTrackLocation());

            } catch (NullPointerException e){

                googleMap.a(false);
            }

        } else {

            googleMap.a(false);
        }
    }

    @Override
    public void a(Bundle connectionHint) {
        super.a(connectionHint);
    }

    @Override
    public void a(com.google.android.gms.maps.d.a listener) {
        locationListener = listener;
    }

    /**
     * The attractionData keys are the name plus "fp", "wait" or "image". A marker is rebuilt only
     * when the stored fp or wait differs, on forceMarkerRefresh, or for a pin. A name with no
     * stored values never sets setStuff, so its first marker needs forceMarkerRefresh or isPin.
     */
    public void a(LatLng latLng, String name, String wait, String fastPass, int choice, boolean isPin) {

        if(attractionData==null){

            attractionData = new HashMap<>();
        }

        if (isPin && googleMap!= null) {

            cameraPosition = new CameraPosition.a()
                    .a(latLng)
                    .a(18)
                    .c(0)
                    .b(0)
                    .a();

            googleMap.b(com.google.android.gms.maps.b.a(cameraPosition));

        }

        if (googleMap != null) {

            // A new adapter is created for every pin, and for every call while tab 1 is current.
            if (isPin || getMainActivity().currentTab == 1) {

                infoWindowAdapter = new AttractionInfoWindow();

                googleMap.a(infoWindowAdapter);

            }

            boolean setStuff = false;

            if(attractionData!= null) {

                String oldFp = attractionData.get(name + "fp");

                if (oldFp != null) {
                    if (!oldFp.equals(fastPass)) {
                        setStuff = true;
                    }
                }
                String oldWait = attractionData.get(name + "wait");

                if (oldWait != null) {

                    if (!oldWait.equals(wait)) {

                        setStuff = true;
                    }
                }
            }

            String extraSpace;

            if (setStuff || getMainActivity().forceMarkerRefresh || isPin ){

                markers = new HashMap<>();

                if (isPin){

                    // For pins the stored image id replaces choice. Integer.parseInt throws
                    // NumberFormatException on null too, so a missing id keeps the passed choice.
                    try{choice = (Integer.parseInt((attractionData.get(name + "image"))));

                    } catch (NumberFormatException e) {

                    }
                }

                // For example, wait "15" gives " (15 min)", and in Japanese "(15分)" with no
                // leading space.
                extraSpace = " (" + wait + " min)";

                if (getMainActivity().language.equals("Japanese")){

                    extraSpace = "(" + wait + "分)";
                }

                com.google.maps.android.ui.b iconFactory = new com.google.maps.android.ui.b(m());

                // Kept so y() can cancel it.
                searchTask = new MarkerTask(this,latLng, name, wait, fastPass, choice, isPin, iconFactory, extraSpace).execute();

            } else {

                markers = null;
            }
        }
    }

    /**
     * Only enabling does anything further. Disabling just clears the flag and leaves the client
     * and map as they are.
     */
    public void a(boolean enable) {
        locationEnabled = enable;
        if (locationEnabled) {

            setUpMap();

            googleApiClient.b();

        }
    }

    @Override
    public void a_(int i) {

    }


    /**
     * The callback may move the camera twice: once when needsCameraReset is set, and again unless
     * keepMapPosition is set or the sort is "byDistance". Style failures are ignored. The refresh
     * always runs 500 ms later.
     */
    void setUpMap() {

        mapView.a(new com.google.android.gms.maps.f() {
            @Override
            public void a(com.google.android.gms.maps.c googleMap) {


                AttractionMapFragment.this.googleMap = googleMap;

                if (needsCameraReset) {

                    moveCameraToDefault();

                    needsCameraReset = false;
                }

                if (locationEnabled) {

                    followingLocation=true;

                    AttractionMapFragment.this.googleMap.a(shouldTrackLocation());

                    if (!googleApiClient.d()) {

                        googleApiClient.b();
                    }
                }

                // Map colours come from the JSON style in res/raw
                try {

                    googleMap.a(
                            MapStyleOptions.a(k(), R.raw.map_styles_json));

                } catch (Resources.NotFoundException | NullPointerException e){


                }

                if (!getMainActivity().keepMapPosition) {
                    if (!getMainActivity().ridesFragment.sortMode.equals("byDistance")) {

                        moveCameraToDefault();
                    }
                }

                handler.postDelayed(refreshRunnable, 500);
            }
        });
    }

    /**
     * This gives 0 until the first fix arrives.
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
     * This gives 0 until the first fix arrives.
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
     * The centre is picked by park: "sea" gets the first point and any other value the second.
     * cameraPosition is stored even when there is no map, but the camera only moves when googleMap
     * is set.
     */
    public void moveCameraToDefault() {

        if (getMainActivity() != null) {

            if (googleMap != null) {
                googleMap.a();
            }

            LatLng centerPoint;

            boolean isSea = getMainActivity().park.equals("sea");

            if (isSea) {

                centerPoint = new LatLng(35.626685, 139.885078);

            } else {

                centerPoint = new LatLng(35.632928, 139.880604);
            }

            cameraPosition = new CameraPosition.a()
                    .a(centerPoint)
                    .a(18)
                    .c(0)
                    .b(0)
                    .a();

            if (googleMap != null) {

                googleMap.a(com.google.android.gms.maps.b.a(cameraPosition));
            }
        }

    }

    public void clearMap() {
        if (googleMap != null) {
            googleMap.a();
        }
    }

    /**
     * forceMarkerRefresh is true only while refreshRides runs, so every a(...) call in that window
     * rebuilds its marker.
     */
    Runnable refreshRunnable = new Runnable() {

        @Override

        public void run() {

            if (refreshPending) {

                if (googleMap != null) {

                    googleMap.a();
                }

                refreshPending = false;

                // This drops any copies still queued by repeated setUpMap calls.
                handler.removeCallbacks(refreshRunnable);

                try {
                    if (getMainActivity().currentTab == 1) {

                        getMainActivity().forceMarkerRefresh = true;

                        getMainActivity().ridesFragment.refreshRides();

                        getMainActivity().forceMarkerRefresh = false;

                    }

                } catch (NullPointerException e){ }
            }
        }
    };

    activity_main getMainActivity() {

        return (activity_main) m();
    }

    /**
     * Tracking needs permission plus either tab 1, or tab 2 sorted "byDistance". && binds before
     * ||. Any NullPointerException yields false.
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
    public void b() {

        // With no listener, a(Location) only records lastLocation.
        locationListener = null;
    }

    @Override
    public void b(Bundle connectionHint) {

        if(shouldTrackLocation()) {

            // Updates are requested only if tracking applies at connect time. A later tab change
            // does not request them.
            com.google.android.gms.location.e.b.a(googleApiClient, locationRequest, (com.google.android.gms.location.d) this);
        }
    }

    /**
     * this sets up our Google API client instance
     * we'll call it googleApiClient
     */
    protected synchronized void c() {
        googleApiClient = new com.google.android.gms.common.api.f.a(m())
                .a((com.google.android.gms.common.api.f.b) this)
                .a((com.google.android.gms.common.api.f.c) this)
                .a(com.google.android.gms.location.e.a)
                .b();

        if (locationEnabled) {
            googleApiClient.b();
        }
    }

    @Override
    public void f() {
        super.f();

        // If mapView is null, the exception also skips the client call and both flag resets.
        try {
            mapView.c();
            needsCameraReset = true;
            googleApiClient.c();
            refreshPending = true;
        } catch (NullPointerException e){

        }
    }

    /**
     * References are dropped so nothing outlives the view; clearViews releases the info window's
     * widgets first.
     */
    @Override
    public void g() {
        super.g();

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
            mapView.e();
        } catch (NullPointerException npe) {

        }
    }

    @Override
    public void x() {
        super.x();

        // This relies on rootView still being set.
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        setUpMap();

        try {
            com.google.android.gms.maps.e.a(m().getApplicationContext());


        } catch (final Exception e) {
            // A failure here is only printed; the map and client steps below still run.
            e.printStackTrace();
        }

        try {
            if (locationEnabled) {
                googleApiClient.b();
            }
            if (mapView != null) {
                mapView.a();
            }
        } catch (NullPointerException npe) {

        }

    }

    @Override
    public void y() {
        super.y();

        try {
            mapView.b();
            needsCameraReset = true;
            googleApiClient.c();
            if(searchTask!=null){
                // Passing true interrupts a task already running.
                searchTask.cancel(true);
                searchTask=null;
            }
        } catch (NullPointerException npe) {

        }
    }

    @Override
    public void z() {
        super.z();

        try {
            mapView.d();
        } catch (NullPointerException npe) {

        }

    }

    class AttractionInfoWindow implements com.google.android.gms.maps.c.a {

        View infoView;
        TextView nameView, fpView, waitView;
        ImageView waitBackView, photoView, fpBackView;


        private void bindInfoView(com.google.android.gms.maps.model.c marker, View infoView) {}

        /**
         * Each call inflates a new view. If m() is null, the previous view, possibly null, is
         * returned.
         */
        @Override
        public View a(final com.google.android.gms.maps.model.c marker) {

            if (m() != null) {

                try {

                    infoView = m().getLayoutInflater().inflate(R.layout.itemmapinfo, null);
                    nameView = infoView.findViewById(R.id.map_attraction_name);
                    fpView = infoView.findViewById(R.id.map_attraction_fp);
                    waitView = infoView.findViewById(R.id.map_attraction_wait);
                    waitBackView = infoView.findViewById(R.id.map_attraction_waitback);
                    photoView = infoView.findViewById(R.id.map_attraction_photo);
                    fpBackView = infoView.findViewById(R.id.map_attraction_fpback);

                    String name = marker.b();

                    String fastPass = attractionData.get(name + "fp");
                    String image = attractionData.get(name + "image");

                    nameView.setText(name);

                    android.support.v4.widget.m.a(nameView, 12, 32, 4, android.util.TypedValue.COMPLEX_UNIT_SP);
                    android.support.v4.widget.m.a(waitView, 8, 32, 4, android.util.TypedValue.COMPLEX_UNIT_SP);
                    android.support.v4.widget.m.a(fpView, 8, 32, 4, android.util.TypedValue.COMPLEX_UNIT_SP);

                    int actualWait = 0;

                    try {
                        // The wait is parsed before the image, so a bad wait also skips the photo.
                        // A missing or non-numeric wait leaves 0, shown in blue.
                        actualWait = Integer.parseInt(attractionData.get(name + "wait"));
                        photoView.setImageResource(Integer.parseInt(image));
                    } catch (NumberFormatException ex){

                    }

                    // Exactly 1000 hides the badge. Otherwise above 59 is red, 30 to 59 is yellow,
                    // and lower is blue.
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

                    // A null fastPass throws here and the partly filled view is returned.
                    // INVISIBLE keeps the space, unlike the GONE used for the wait.
                    if (!fastPass.equals("off")) {

                        fpView.setText(fastPass);
                        fpBackView.setVisibility(View.VISIBLE);
                        fpBackView.setAlpha(0.8f);
                        fpView.setVisibility(View.VISIBLE);

                    } else {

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
        public View b(com.google.android.gms.maps.model.c marker) {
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
