/*
 * Rebuilds a RideListFragment's ride list from raw feed text on a worker thread, then pushes the
 * result into its adapter, update dialog and map. loadPlaces parses the text with PlaceParser and
 * turns each row into a Place. Each Place gets localized status and FastPass text, a wait colour
 * or icon, distance text and visibility flags. loadPlaces then fills the fragment's rides,
 * allRides and headerPositions according to its sortMode. publishResults runs afterwards on the UI
 * thread and hands rides to rideAdapter. It also shows the update dialog with this run's open-ride
 * lists against the stored ones, and loads map markers when tab 1 is showing. The task reads and
 * writes many fragment fields directly, so it shares all that state with the fragment.
 */
package com.zaldaria.tdl;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LoadPlacesTask extends AsyncTask<List, Void, String> {

    /**
     * Feed text for PlaceParser; it is fixed at construction, so every run of this task parses the
     * same text.
     */
    String rawData;
    RideListFragment controller;
    /**
     * Open-ride lists built in loadPlaces hold one entry per ride with a real wait, in row order.
     * At matching indexes they store the English name, display name, wait and FastPass text as
     * converted at that point. publishResults hands them to the update dialog and stores them as
     * the fragment's old lists.
     */
    ArrayList<String> placeNames, displayNames, waitTimes, fastPassStatuses;

    public LoadPlacesTask(RideListFragment fragment, String data)
    {
        rawData = data;
        controller = fragment;

    }

    /**
     * Runs on the worker thread through doInBackground; list is ignored, and every path returns
     * the empty string.
     */
    protected String loadPlaces(List... list) {

        String[][] attractions = null;
        // Both flags are read once per run, before parsing; when either is false, every ride's
        // wait, status and FastPass end up hidden below.
        boolean isOpenNow = controller.getMainActivity().isOpenNow();
        boolean isToday = controller.isToday();

        // Fresh lists are made each run, so the references a previous publishResults stored on the
        // fragment are not modified.
        placeNames = new ArrayList<>();
        displayNames = new ArrayList<>();
        waitTimes = new ArrayList<>();
        fastPassStatuses = new ArrayList<>();

        try {
            //Parse the raw data given to the JSON parser
            attractions = PlaceParser.parse(rawData);

        } catch (JSONException e) {
            // A failed parse is logged and ends the run before the lists are rebuilt, so the
            // rides shown before are published again.
            e.printStackTrace();
            return "";
        }


        //Query the GPS provider state; the result is not used
        LocationManager lm = (LocationManager) controller.getMainActivity().getSystemService(Context.LOCATION_SERVICE);
        lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        int numAttractions = 0;
        // counter goes up once per successful parse, even when the feed yields no rows.
        controller.counter++;

        try {
            numAttractions = attractions.length;
        } catch (NullPointerException npe) {

        }

        try {
            // rides and headerPositions are replaced, not cleared, before the loop fills them;
            // allRides is only refreshed from rides after the loop.
            controller.rides = new ArrayList<>();
            controller.headerPositions = new ArrayList<>();

            // Ride ids are saved only when the feed holds more than 20 rows, e.g. 21 rows calls
            // saveRideIds(savedData) and 20 rows does not.
            if (numAttractions > 20 && controller.getMainActivity() != null) {
                controller.getMainActivity().saveRideIds(controller.savedData);
            }
        } catch (NullPointerException npe) {

        }

        //Loop through the attractions
        for (int i = 0; i < numAttractions; i++) {

            // Only distanceText is initialised here; the other strings are all set from the row
            // before use.
            String
                    name,
                    nameEng,
                    land,
                    wait,
                    opHours,
                    status,
                    fastPass,
                    updated,
                    gps,
                    image,
                    fastPassInfo,
                    rain,
                    landEng,
                    landJp,
                    url,
                    distanceText = "";

            // -1002 is the distance kept when not sorting by distance; the -1001 and -1003 markers
            // are set further down.
            float distance = -1002;

            try {
                // Cancelling stops the row loop here, and the step after the loop is skipped too.
                // rides is then left partly built, while allRides keeps its earlier content.
                if (isCancelled()) {
                    break;
                }
                // Column indexes follow the getString order in PlaceParser.parse, from 0 for name
                // through 14 for URL.
                name = attractions[i][0];
                nameEng = attractions[i][1];
                land = attractions[i][2];
                wait = attractions[i][3];
                opHours = attractions[i][4];
                status = attractions[i][5];
                fastPass = attractions[i][6];
                updated = attractions[i][7];
                gps = attractions[i][8];
                image = attractions[i][9];
                fastPassInfo = attractions[i][10];
                rain = attractions[i][11];
                landEng = attractions[i][12];
                landJp = attractions[i][13];
                url = attractions[i][14];
            } catch (NullPointerException npe) {
                continue;
            }

            //Format ride name and get current status
            try {

                // English mode maps each known Japanese status text, found by substring and
                // checked in this order, to its English resource. Anything unmatched becomes the
                // 'off' marker that later hides the status.
                if (controller.language.equals("English")) {

                    if (status.contains(controller.getString(R.string.statustempJ))) {
                        status = controller.getString(R.string.statustempE);
                    } else if (status.contains(controller.getString(R.string.statusfinishJ))) {
                        status = controller.getString(R.string.statusfinishE);
                    } else if (status.contains(controller.getString(R.string.statusJ))) {
                        status = controller.getString(R.string.statusE);
                    } else if (status.contains(controller.getString(R.string.status2J))) {
                        status = controller.getString(R.string.status2E);
                    } else if (status.contains(controller.getString(R.string.status3J))) {
                        status = controller.getString(R.string.status3E);
                    } else {
                        status = "off";
                    }

                    // A value containing ':' keeps its text, with parentheses and the literal
                    // Japanese marker removed. The finished and not-available resource texts map
                    // to English, and anything else becomes 'off'.
                    if (fastPass.contains(":")) {
                        fastPass = fastPass.replace("(", "").replace(")", "").replace("発券中", "");
                    } else if (fastPass.contains(controller.getString(R.string.statusFPFinishJ))) {
                        fastPass = controller.getString(R.string.statusFPFinishE);
                    } else if (fastPass.contains(controller.getString(R.string.statusFPNotJ))) {
                        fastPass = controller.getString(R.string.statusFPNotE);
                    } else if (fastPass.contains(controller.getString(R.string.statusFPNot2J))) {
                        fastPass = "off";
                    } else {
                        fastPass = "off";
                    }


                    // The display name and land switch to the English columns; nameEng itself
                    // stays the key used for favorites and the open-ride list.
                    name = nameEng;
                    land = landEng;

                } else {

                    // Japanese mode keeps a status text unchanged when it contains any of the five
                    // known texts, and otherwise marks it 'off'.
                    if (status.contains(controller.getString(R.string.statustempJ)) ||
                            status.contains(controller.getString(R.string.statusfinishJ)) ||
                            status.contains(controller.getString(R.string.statusJ)) ||
                            status.contains(controller.getString(R.string.status2J)) ||
                            status.contains(controller.getString(R.string.status3J))
                            ) {
                        status = status;
                    } else {
                        status = "off";
                    }
                    // FastPass text is kept for the ':' form (stripped as in English mode) or when
                    // it contains either known Japanese text; anything else becomes 'off'.
                    if (fastPass.contains(":")) {
                        fastPass = fastPass.replace("(", "").replace(")", "").replace("発券中", "");
                    } else if (!fastPass.contains(controller.getString(R.string.statusFPFinishJ)) &&
                            !fastPass.contains(controller.getString(R.string.statusFPNotJ))
                            ) {
                        fastPass = "off";
                    }

                    // The middle dot in Japanese names is shown as a space.
                    name = name.replace('・', ' ');

                }

                // 'off' is the marker that hides the link icon further down.
                if (url.equals("")) {
                    url = "off";
                }

                // "1000" marks a ride with no wait to show. That happens on a blank feed value, an
                // offline fragment, or when isOpenNow or isToday is false, and it becomes an
                // invisible wait below. Only rides with a real wait go into the open-ride lists.
                if (wait.trim().equals("") || controller.offline || !isOpenNow || !isToday) {
                    wait = "1000";
                } else {
                    placeNames.add(nameEng);
                    displayNames.add(name);
                    waitTimes.add(wait);
                    fastPassStatuses.add(fastPass);
                }

                // This offline flag is the activity's, separate from controller.offline checked
                // above; here the ride keeps its wait but loses status and FastPass.
                if (controller.getMainActivity().offline) {
                    fastPass = "off";
                    status = "off";
                }

                // gps must hold "latitude,longitude". A null gps drops the ride through the catch
                // below; an empty or malformed one keeps the ride, with no map link or distance.
                double latitude = 0, longitude = 0;
                try {
                    latitude = Double.parseDouble(gps.split(",")[0]);
                    longitude = Double.parseDouble(gps.split(",")[1]);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    gps = "";
                }
                //Get distance between the current ride and the user's location
                controller.userLatitude = 0;

                // Measures in metres from the map's last known position to the ride. A ride whose
                // gps did not parse is measured from 0,0.
                if (controller.sortMode.equals("byDistance")) {

                    controller.userLatitude = controller.getRideHostActivity().attractionMap.getLastLatitude();
                    double lon = controller.getRideHostActivity().attractionMap.getLastLongitude();

                    // distanceBetween writes the distance in metres into distanceResults[0], so
                    // distanceResults needs at least one element.
                    Location.distanceBetween(
                            latitude,
                            longitude,
                            controller.userLatitude,
                            lon, controller.distanceResults);

                    distance = controller.distanceResults[0];

                    try {
                        // A location request is made once per ride while sorting by distance; a
                        // missing map is ignored.
                        controller.getRideHostActivity().attractionMap.requestLocation();
                    } catch (NullPointerException npe) {

                    }

                    // GPS off gives -1001, and a distance over 10,000,000 m gives -1003; both
                    // markers are shown as text instead of a distance below.
                    if (!controller.getRideHostActivity().isGpsEnabled()) {
                        distance = -1001;
                    } else if (distance > 10000000) {
                        distance = -1003;
                    }
                }

            } catch (NullPointerException npe) {
                // A null field or a missing fragment or activity part drops this ride from the
                // list for this run.
                continue;
            }

            try {
                //Favorites get the "on" star; the favorite flag is only set when sorting by favorite
                int favorite = 0;
                int starIcon = R.drawable.staron512;
                // favorites is matched on the English name. The favorite flag only drives the
                // byFav filter below; the value passed to Place in its favourite slot is starIcon,
                // a drawable id.
                if (controller.favorites.contains(nameEng)) {
                    favorite = 0;
                    starIcon = R.drawable.staron512;
                    if (controller.sortMode.equals("byFav")) {
                        favorite = 1;
                    }
                } else {
                    favorite = 0;
                    starIcon = R.drawable.staroff512;
                }

                String imagePrefix = "";
                //If in sea mode, use the sea image resources
                if (controller.viewMode.equals("sea")) {
                    imagePrefix = "tds_att_";
                } else {
                    imagePrefix = "tdl_att_";
                }

                int photoId;
                if (!image.equals("")) {
                    // getIdentifier returns 0 when no drawable has that name, so an unknown image
                    // gives photoId 0, just like an empty one.
                    photoId = controller.getMainActivity().getResources().getIdentifier(imagePrefix + image, "drawable", "com.zaldaria.tdl");
                } else {
                    photoId = 0;
                }

                // A closed park or a day other than today hides status and FastPass, as the wait
                // already was.
                if (!isOpenNow) {
                    status = "off";
                    fastPass = "off";
                }

                if(!isToday){
                    status = "off";
                    fastPass = "off";
                }

                // Every visibility starts VISIBLE, and the checks below only ever switch it to
                // INVISIBLE, never GONE.
                int waitIcon = 0, waitText = 0;
                int waitVisible = View.VISIBLE, statusVisible = View.VISIBLE, fastPassVisible = View.VISIBLE,
                        urlVisible = View.VISIBLE, gpsVisible = View.VISIBLE, distanceVisible = View.VISIBLE;
                // wait must parse as an int here, either the feed's number such as "45" or the
                // "1000" marker.
                int waitNum = Integer.parseInt(wait);

                // Over 59 minutes is red, 30 to 59 uses the westernland colour or the yellow icon,
                // and up to 29 is cyan or blue. E.g. 45 gives the yellow icon, and the "1000"
                // marker gives red but is hidden below. Compact rows get a text colour with
                // waitIcon 0, while other rows get an icon with waitText 0.
                if (controller.getMainActivity().compactLayout) {
                    if (waitNum > 59) {
                        waitText = Color.RED;
                    } else if (waitNum > 29) {
                        waitText = Color.parseColor(controller.getString(R.color.westernland));
                    } else {
                        waitText = Color.CYAN;
                    }
                } else {
                    waitIcon = controller.blueWaitIcon;
                    if (waitNum > 59) {
                        waitIcon = controller.redWaitIcon;
                    } else if (waitNum > 29) {
                        waitIcon = controller.yellowWaitIcon;
                    }
                }

                //Set the visibility of various elements
                if (waitNum == 1000) {
                    // INVISIBLE keeps the row layout while hiding the wait.
                    waitVisible = View.INVISIBLE;
                }
                // A hidden status is also emptied, so no 'off' text reaches the row; a hidden
                // FastPass keeps its 'off' text.
                if (status.equals("off")) {
                    status = "";
                    statusVisible = View.INVISIBLE;
                }
                if (fastPass.equals("off")) {
                    fastPassVisible = View.INVISIBLE;
                }

                //If sorting by distance, format and show the distance between the ride and the user

                if (controller.sortMode.equals("byDistance") && !gps.equals("")) {

                    distanceVisible = View.VISIBLE;

                    // Worked examples: 1234.5 m gives km 1.2345, cut to four characters as
                    // "1.23km". 15678 m gives "15.6km", 250400 m rounds to "250km", and 1,200,000
                    // m gives ">999km".
                    if (distance >= 1000) {

                        int length = 4;
                        float km = distance / 1000;

                        distanceText = "" + km;

                        if (km < 99) {
                            distanceText = distanceText.substring(0, Math.min(length, distanceText.length())) + "km";
                        } else if (km < 999) {
                            distanceText = "" + Math.round(km) + "km";
                        } else {
                            distanceText = ">999km";
                        }

                    } else if (distance != -1001 && distance != -1003) {
                        // Below 1000 m the metres are truncated, e.g. 437.8 gives "437m".
                        distanceText = (int) distance + "m";
                    } else {
                        // Language comes from the host activity here, not the fragment, to pick
                        // the text for the -1001 and -1003 markers.
                        if (controller.getRideHostActivity().language.equals("English")) {
                            if (distance == -1001) {
                                distanceText = "GPS Off";
                            } else if (distance == -1003) {
                                distanceText = "Locating";
                            }
                        } else {
                            if (distance == -1001) {
                                distanceText = "GPSオフ";
                            } else if (distance == -1003) {
                                distanceText = "決意...";
                            }
                        }

                    }
                } else {
                    distanceVisible = View.INVISIBLE;
                    distanceText = "";
                }

                // gpsVisible depends only on gps being empty, whatever the sort mode.
                if (gps.equals("")) {
                    gpsVisible = View.INVISIBLE;
                }

                if (url.equals("off")) {
                    urlVisible = View.INVISIBLE;
                }

                // The land colour key has spaces removed and is lower-cased, e.g. "North Bay"
                // becomes "northbay". The id getIconId returns for it is used both as colorId and
                // to load colorNameText.
                String colorName = landEng.replace(" ", "").toLowerCase();

                int colorId = controller.getIconId(colorName);
                String colorNameText = controller.getHostContext().getString(controller.getIconId(colorName));

                // Every Place gets nameSize 0 and distanceSize 16.
                int nameSize = 0;
                int distanceSize = 16;

                //Create the particular attraction.

                Place place = new Place(name, nameEng, land, wait, opHours, status, fastPass,
                        updated, gps, photoId, image, fastPassInfo, rain, landEng, landJp,
                        distance, distanceText, starIcon, url, waitVisible, statusVisible,
                        fastPassVisible, urlVisible, gpsVisible, waitIcon, waitText, colorId,
                        colorNameText,
                        nameSize, distanceSize, distanceVisible);

                //Add place if not sorting by FastPass and not (sorting by favorite but not marked as favorite)

                if (!controller.sortMode.equals("byFP")) {
                    if (!(controller.sortMode.equals("byFav") && favorite != 1)) {
                        controller.rides.add(place);
                    }
                }

                //When sorting by area, the first ride of a new area is recorded and added again,
                // unless we are filtering
                if (controller.sortMode.equals("byLand") && !landEng.equals(controller.extraData) & !controller.filtering) {
                    controller.extraData = landEng;
                    // The header position is the index of the copy just added. E.g. with 5 rides
                    // after that add it records "4", and the second copy lands at index 5.
                    // extraData keeps the last area that got a header and is not reset by this
                    // method.
                    controller.headerPositions.add(controller.rides.size() - 1 + "");
                    controller.rides.add(place);
                }

                //If in FastPass mode, only add a ride if it actually has a FastPass
                if (controller.sortMode.equals("byFP")) {
                    if (!fastPass.equals("off")) {
                        controller.rides.add(place);
                    }
                }

            } catch (NullPointerException npe) {

            }

        }
        // Only a run that was not cancelled copies its rides into allRides and sorts them by the
        // current sortMode.
        try {
            if (!isCancelled()) {
                controller.allRides.clear();
                controller.allRides.addAll(controller.rides);
                controller.sortRides(controller.sortMode);

                // The fast refresh starts once, when distance sorting is on tab 2 with location
                // permission and the interval is above 1000. It then drops the interval to 1000,
                // posts refreshRunnable and starts location updates, and later runs see 1000 and
                // skip this.
                if (controller.refreshInterval > 1000) {

                    if (controller.sortMode.equals("byDistance") && controller.getMainActivity().currentTab == 2) {
                        if (controller.getMainActivity().checkLocationPermission()) {
                            controller.refreshInterval = 1000;
                            RideListFragment.handler.post(controller.refreshRunnable);
                            controller.startLocationUpdates();
                        }
                    }
                }

            }
        } catch(NullPointerException npe) {

        }



        return "";
    }

    /**
     * Runs on the UI thread from onPostExecute; result is not used beyond the superclass call.
     */
    protected void publishResults(String result) {
        super.onPostExecute(result);

        // While filtering, filterRides runs on searchText before setItems(rides), and with no
        // search text the adapter is left as it is. Otherwise updateItems gets the new list and
        // the adapter's current items before setItems swaps the new list in.
        if (controller.filtering) {
            if (controller.searchText != null) {
                controller.filterRides(controller.searchText);
                controller.rideAdapter.setItems(controller.rides);
            }
        } else {
            controller.rideAdapter.updateItems(controller.rides, controller.rideAdapter.getItems());
            controller.rideAdapter.setItems(controller.rides);
        }

        // An active fragment shows the dialog comparing this run's open-ride lists with the stored
        // ones, then stores this run's lists. An inactive fragment only sets refreshPending and
        // keeps the stored lists, so the next dialog still compares against the last lists shown.
        if (controller.active) {
            controller.getMainActivity().showUpdateDialog(placeNames, displayNames, waitTimes,
                    fastPassStatuses, controller.oldPlaceNames, controller.oldDisplayNames, controller.oldWaitTimes, controller.oldFastPassStatuses);

            controller.oldDisplayNames = displayNames;
            controller.oldPlaceNames = placeNames;
            controller.oldWaitTimes = waitTimes;
            controller.oldFastPassStatuses = fastPassStatuses;

        } else {
            controller.refreshPending = true;
        }

        //If in map mode, load everything according to the parsed data
        if (controller.getRideHostActivity().currentTab == 1) {
            // updatingMap stays true while markers load and is reset after the loop, with the
            // forceMarkerRefresh that the map page's refresh set.
            controller.getRideHostActivity().updatingMap = true;
            // Markers come from allRides, so under byFav or byFP only the rides kept by that sort
            // get markers. Under byLand, each area's first ride is loaded twice.
            int allRidesCount = controller.allRides.size();
            for (int i = 0; i < allRidesCount; i++) {
                final Place ride = controller.allRides.get(i);
                // Empty gps, whether blank in the feed or cleared after a failed parse in
                // loadPlaces, is skipped; the rest already parsed once there.
                if (ride.gps.equals("")) {
                    continue;
                }
                double latitude = Double.parseDouble(ride.gps.split(",")[0]);
                double longitude = Double.parseDouble(ride.gps.split(",")[1]);
                // photoId is worked out as in loadPlaces, with the same prefix rule.
                int photoId = 0;
                if (!ride.image.equals("")) {
                    String imagePrefix = "";
                    if (controller.viewMode.equals("sea")) {
                        imagePrefix = "tds_att_";
                    } else {
                        imagePrefix = "tdl_att_";
                    }
                    photoId = controller.getMainActivity().getResources().getIdentifier(imagePrefix + ride.image, "drawable", "com.zaldaria.tdl");
                } else {

                    photoId = 0;
                }

                controller.getRideHostActivity().attractionMap.loadAttraction(
                        new LatLng(latitude, longitude), ride.name, ride.wait, ride.fastPass, photoId, false);
            }

            controller.getRideHostActivity().updatingMap = false;
            controller.getRideHostActivity().forceMarkerRefresh = false;
        }

        // refreshNeeded forces a hard reset: recycled views are dropped, the adapter is reset and
        // the list scrolls to the top. The flag is then cleared so this happens once.
        if (controller.refreshNeeded) {
            controller.rideAdapter.setItems(controller.rides);
            controller.recyclerView.getRecycledViewPool().clear();
            controller.rideAdapter.reset();

            controller.recyclerView.scrollToPosition(0);

            controller.refreshNeeded = false;
        }



    }

    /**
     * AsyncTask runs this on its worker thread; onPostExecute then runs publishResults on the UI
     * thread.
     */
    @Override
    protected String doInBackground(List[] objects) {
        return loadPlaces(objects);
    }

    @Override
    protected void onPostExecute(String result) {
        publishResults(result);
    }

}
