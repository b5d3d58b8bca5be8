/*
 * Shows a list of rides loaded from one data string and lets the user sort it in five modes,
 * filter it by name and mark favorites, which are kept in a private file. The fragment argument
 * "fileData" is split on "QQQQQ", and viewMode picks which section becomes rideData and which
 * becomes secondaryData. refreshRides hands rideData to a LoadPlacesTask. Only the newest task is
 * kept, and onStop cancels it. Sort buttons set sortMode and post refreshRunnable on a static
 * Handler, which reloads every 2500 ms only in distance sort. onStart attaches the adapter and
 * listeners, onStop detaches and clears them, and onDestroyView drops the view references.
 */
package com.zaldaria.tdl;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.zaldaria.tdl.resources.IconIds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RideListFragment extends android.support.v4.app.Fragment implements SearchView.OnQueryTextListener {

    protected RecyclerView recyclerView;
    /**
     * Built by setupAdapter over the rides list. onStop sets it to null, and refreshRides does
     * nothing while it is null, so no reload happens between onStop and the next onStart.
     */
    AttractionAdapter rideAdapter;
    custom_linearLayoutManager layoutManager;
    /**
     * The section of the data string that is listed. onCreateView, setSavedData and setViewMode
     * all rewrite it from savedData, picking section 0 when viewMode is "land" and section 1
     * otherwise.
     */
    public String rideData;
    public String secondaryData;
    /**
     * The whole "QQQQQ"-separated string. Sections 0 and 1 hold the two lists, and isToday reads
     * section 3 as a timestamp.
     */
    public String savedData;
    /**
     * The list the adapter shows. filterRides refills it in place rather than replacing it, so the
     * adapter keeps pointing at the same list.
     */
    List<Place> rides = new ArrayList<>();
    TextView updatedText;
    public ConstraintLayout sortToolBar;
    SearchView searchView;
    /**
     * Source list for filtering; filterRides copies matches from it into filteredRides and then
     * into rides.
     */
    List<Place> allRides = new ArrayList<>();
    List<Place> filteredRides = new ArrayList<>();
    private ArrayList<String> pendingPermissions;
    private ArrayList<String> deniedPermissions = new ArrayList<>();
    private ArrayList<String> requiredPermissions = new ArrayList<>();
    List<String> favorites = new ArrayList<>();
    /**
     * Adapter positions of land header rows, stored as decimal strings; getRowType looks them up
     * with position + "".
     */
    List<String> headerPositions = new ArrayList<>();
    public ArrayList<String> oldDisplayNames = new ArrayList<>();
    public ArrayList<String> oldPlaceNames = new ArrayList<>();
    public ArrayList<String> oldWaitTimes = new ArrayList<>();
    public ArrayList<String> oldFastPassStatuses = new ArrayList<>();
    Boolean offline = false;
    String language = "English";
    Boolean filtering = false;
    Boolean locationEnabled = true;
    String searchText = null;
    String sortMode = "byLand";//should be one of "byWait", "byLand", "byDistance", "byFav", "byFP"
    ScrollStateListener scrollListener;
    private ImageButton waitButton;
    private ImageButton landButton;
    private ImageButton favButton;
    private ImageButton distanceButton;
    private ImageButton fastPassButton;
    /**
     * Set when showUpdatedStatus fails because a view or the host is gone; onResume then repeats
     * the status update with the host's offline flag and clears this.
     */
    boolean hasPendingUpdate = false;
    boolean distanceSorted = false;
    float[] distanceResults = {0f, 0f, 0f};
    public String viewMode = "";
    public String extraData = "";
    public boolean active = true;
    /**
     * Read by showControls, which reloads once if this is set and then clears it. onResume clears
     * it without reloading.
     */
    public boolean refreshPending = false;
    double userLatitude = 0;
    boolean distanceRequested = false;
    int counter = 0;
    String favoriteFileName = "fav.tdr";
    private boolean initialized = true;
    com.bumptech.glide.RequestManager requestManager;
    /**
     * Static, so one Handler serves every instance of this fragment. It is created with new
     * Handler(), so it posts to the looper of the thread that loads the class.
     */
    static final Handler handler = new Handler();
    /**
     * Holds the newest LoadPlacesTask only, so that loadRides and onStop can cancel it.
     */
    AsyncTask loadTask;


    /**
     * The distance button sets refreshInterval to 1001, and every other sort button puts it back
     * to this value.
     */
    public int defaultInterval = 1200000;
    public int refreshInterval = defaultInterval;


    /**
     * Drawable ids looked up by name in onCreateView. Each stays 0 if getIdentifier finds no
     * drawable of that name.
     */
    int redWaitIcon = 0;
    int yellowWaitIcon = 0;
    int blueWaitIcon = 0;

    /**
     * Set by sort clicks and by the first distance tick that has a latitude, just before a reload
     * is triggered.
     */
    boolean refreshNeeded = false;

    /**
     * Runs on the shared handler. In distance sort it replaces its pending posts with one 2500 ms
     * later, so one loop reloads the list while that sort is active, however often it is posted.
     * In any other mode it drops its own pending posts and reloads once, which ends a loop left
     * over from distance sort.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (sortMode.equals("byDistance")) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 2500);
                // refreshNeeded and distanceRequested are set only once per distance session. This
                // happens on the first tick after userLatitude becomes non-zero.
                if (userLatitude != 0 && !distanceRequested) {
                    refreshNeeded = true;
                    distanceRequested = true;
                }
            } else {
                handler.removeCallbacks(this);
            }
            // Runs on every tick in both branches, so each post of this runnable reloads once.
            refreshRides();
        }
    };

    /**
     * Every button records its sort mode, picks a toast text by language and logs the choice.
     * Every choice except distance restores the default interval. The click then refreshes the
     * icons and posts one reload. Choosing distance also sets locationEnabled, which
     * requestLocationPermission checks.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String alertMessage = "";
            if (v.getId() == R.id.sortLandB) {
                refreshInterval = defaultInterval;
                if (language.equals("English")) {
                    alertMessage = getString(R.string.sort_land_e);
                } else {
                    alertMessage = getString(R.string.sort_land_j);
                }
                getMainActivity().logSelectContent("tdl_rides_sort_land", "TDL Page View - Rides - Sort - Land", "no");
                sortMode = "byLand";
                // distanceSorted is only ever set to true, so once distance sort has been used,
                // every later sort choice also expands the app bar.
                if (distanceSorted) getRideHostActivity().appBarLayout.setExpanded(true);
            } else if (v.getId() == R.id.sortFavB) {
                if (language.equals("English")) {
                    alertMessage = getString(R.string.sort_fav_e);
                } else {
                    alertMessage = getString(R.string.sort_fav_j);
                }
                getMainActivity().logSelectContent("tdl_rides_sort_favorite", "TDL Page View - Rides - Sort - Favorites", "no");
                refreshInterval = defaultInterval;
                sortMode = "byFav";
                if (distanceSorted) getRideHostActivity().appBarLayout.setExpanded(true);
            } else if (v.getId() == R.id.sortFPB) {
                if (language.equals("English")) {
                    alertMessage = getString(R.string.sort_fp_e);
                } else {
                    alertMessage = getString(R.string.sort_fp_j);
                }
                getMainActivity().logSelectContent("tdl_rides_sort_fp", "TDL Page View - Rides - Sort - FastPass", "no");
                refreshInterval = defaultInterval;
                if (distanceSorted) getRideHostActivity().appBarLayout.setExpanded(true);
                sortMode = "byFP";
            } else if (v.getId() == R.id.sortDistanceB) {
                if (language.equals("English")) {
                    alertMessage = getString(R.string.sort_distance_e);
                } else {
                    alertMessage = getString(R.string.sort_distance_j);
                }
                getMainActivity().logSelectContent("tdl_rides_sort_distance", "TDL Page View - Rides - Sort - Distance", "no");
                sortMode = "byDistance";
                locationEnabled = true;
                refreshInterval = 1001;
                distanceSorted = true;
                getRideHostActivity().appBarLayout.setExpanded(true);
            } else if (v.getId() == R.id.sortWaitB) {
                refreshInterval = defaultInterval;
                if (language.equals("English")) {
                    alertMessage = getString(R.string.sort_time_e);
                } else {
                    alertMessage = getString(R.string.sort_time_j);
                }
                getMainActivity().logSelectContent("tdl_rides_sort_wait", "TDL Page View - Rides - Sort - Wait Time", "no");
                sortMode = "byWait";
                if (distanceSorted) getRideHostActivity().appBarLayout.setExpanded(true);
            }
            // The message stays empty only when the clicked view matches none of the five ids, and
            // then no toast is shown.
            if (!alertMessage.equals("")) Toast.makeText(getActivity(), alertMessage, Toast.LENGTH_SHORT).show();
            updateSortIcons();
            refreshNeeded = true;
            // Posting, rather than calling, lets the runnable decide from the new sortMode whether
            // to start the 2500 ms loop or to cancel one.
            handler.post(refreshRunnable);
        }
    };

    /**
     * Returns a new list of the requested permissions that isPermissionGranted reports as not
     * granted, in input order. The input list is left unchanged.
     */
    private ArrayList<String> filterDenied(ArrayList<String> requestedPermissions) {
        ArrayList<String> result = new ArrayList<String>();

        for (String p : requestedPermissions) {
            if (!isPermissionGranted(p)) {
                result.add(p);
            }
        }

        return result;
    }

    /**
     * Neither the SDK level nor p changes the answer: the switch has only a default case, and both
     * branches return true.
     */
    private boolean isPermissionGranted(String p) {


        if (supportsRuntimePermissions()) {
            switch (Build.VERSION.SDK_INT) {
                default:
                    break;
            }
            return true;
        } else {
            return true;
        }
    }

    private void showDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener).create().show();
    }

    /**
     * True from API 23 (Marshmallow) upward, the level where permissions are granted at run time.
     */
    private boolean supportsRuntimePermissions() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.recyclerview_activity, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv);
        custom_linearLayoutManager manager = new custom_linearLayoutManager(getRideHostActivity());

        recyclerView.setLayoutManager(manager);

        try {
            // A split with more than one section means the argument holds the combined string.
            // That string is kept in savedData before rideData is cut down to the section chosen
            // by viewMode. A null rideData throws here and is caught, so the rest of the view is
            // still built.
            if (rideData.split("QQQQQ").length > 1) {
                savedData = rideData;
                if (viewMode.equals("land")) {
                    rideData = savedData.split("QQQQQ")[0];
                    secondaryData = savedData.split("QQQQQ")[1];
                } else {
                    rideData = savedData.split("QQQQQ")[1];
                    secondaryData = savedData.split("QQQQQ")[0];
                }
                // Only the listed section has the entity replaced; secondaryData keeps it.
                rideData = rideData.replaceAll("&quot;", "*");
            }
        } catch (NullPointerException e) {

        }

        // Пользовательский адаптер
        setupAdapter();


        try {
            searchView = (SearchView) v.findViewById(R.id.searchvvv);

        } catch (InflateException e) {

        }
        if (getMainActivity() != null) {

            // The search listener and hint are set only while a host activity exists. Only
            // "Japanese" selects the Japanese hint here, and every other language gets the English
            // one.
            searchView.setOnQueryTextListener(this);

            if (getMainActivity().language.equals("Japanese")) {
                searchView.setQueryHint(getString(R.string.searchJ));
            } else {
                searchView.setQueryHint(getString(R.string.searchE));
            }
        }


        waitButton = (ImageButton) v.findViewById(R.id.sortWaitB);
        landButton = (ImageButton) v.findViewById(R.id.sortLandB);
        favButton = (ImageButton) v.findViewById(R.id.sortFavB);
        distanceButton = (ImageButton) v.findViewById(R.id.sortDistanceB);
        fastPassButton = (ImageButton) v.findViewById(R.id.sortFPB);
        updatedText = (TextView) v.findViewById(R.id.updated);
        if (getRideHostActivity().imageLoadingEnabled) {
            // Starts the land button in its selected look because sortMode starts as "byLand".
            Glide.with(this).load(R.drawable.ic_land_select).into(landButton);
        }
        waitButton.setOnClickListener(sortClickListener);
        landButton.setOnClickListener(sortClickListener);
        favButton.setOnClickListener(sortClickListener);
        distanceButton.setOnClickListener(sortClickListener);
        fastPassButton.setOnClickListener(sortClickListener);
        sortToolBar = (ConstraintLayout) v.findViewById(R.id.sortToolBar);

        if (searchView != null) {
            // Expanding the search field and then clearing focus keeps the text box visible
            // without raising the keyboard when the list opens.
            searchView.setIconified(false);
            searchView.clearFocus();

        }

        redWaitIcon = getContext().getResources().getIdentifier("redwait", "drawable", "com.zaldaria.tdl");
        yellowWaitIcon = getContext().getResources().getIdentifier("yellowwait", "drawable", "com.zaldaria.tdl");
        blueWaitIcon = getContext().getResources().getIdentifier("bluewait", "drawable", "com.zaldaria.tdl");
        // The first load runs once the wait icons are known, since each row takes its icon then.
        refreshRides();

        try {
            // A missing host or menu makes this throw NullPointerException, which is ignored so
            // the view is still returned.
            getRideHostActivity().updateMenuIcons();
        } catch (NullPointerException ignored) {
        }

        return v;
    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 101, the one requestLocationPermission and the dialog use, is handled.
        // Permissions still denied are added to deniedPermissions.
        switch (requestCode) {
            case 101:
                for (String perm : pendingPermissions) {
                    if (!isPermissionGranted(perm)) {
                        deniedPermissions.add(perm);
                    }
                }
                if (deniedPermissions.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The rationale is checked for the first denied permission only. If the
                        // system says no rationale is needed, nothing is asked again.
                        if (shouldShowRequestPermissionRationale(deniedPermissions.get(0))) {
                            showDialog(
                                    "These permissions are mandatory for the application. Please allow access.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int button) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                // Requests the whole denied list again under the
                                                // same code, so the answer comes back into this
                                                // method.
                                                requestPermissions(deniedPermissions.toArray(new String[deniedPermissions
                                                                .size()]),
                                                        101
                                                );
                                            }
                                        }
                                    });
                        }
                    }
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with a "fileData" argument. getArguments() returns null
        // without arguments, and this line would then throw.
        this.rideData = getArguments().getString("fileData");
        // Favorites are read before any view exists, so the first load already knows them.
        loadFavorites();


        if (getRideHostActivity().imageLoadingEnabled) {
            requestManager = Glide.with(this);
        }

        try {
            if (getRideHostActivity().imageLoadingEnabled) {
                // Lowers Glide's memory cache size. If Glide cannot be set up yet it throws
                // IllegalStateException, which is ignored.
                Glide.get(getContext()).setMemoryCategory(MemoryCategory.LOW);
            }
        } catch (IllegalStateException e) {

        }

        // oldPlaceNames is never null here, so three of the previous lists are replaced with fresh
        // empty lists each time. oldFastPassStatuses is not reset.
        if (oldPlaceNames != null) {
            oldPlaceNames = new ArrayList<>();
            oldDisplayNames = new ArrayList<>();
            oldWaitTimes = new ArrayList<>();
        }

    }

    void showUpdatedStatus(boolean hasError) {

        // Formats the current time in 24-hour form, so at 14:05 the status reads the "updated"
        // string followed by " 14:05".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        long time = new Date().getTime();
        String date = " " + format.format(time);

        // offline is cleared first and set again only on the error branches, so a successful
        // update always leaves it false.
        offline = false;

        try {
            if (language.equals("Japanese")) {
                if (hasError) {
                    updatedText.setText(getString(R.string.offlineJ));
                    getMainActivity().updatedStatus = getString(R.string.offlineJ);
                    offline = true;
                } else {
                    updatedText.setText(getString(R.string.updatedJ) + date);
                    getMainActivity().updatedStatus = getString(R.string.updatedJ) + date;
                }
            } else {
                if (hasError) {
                    updatedText.setText(getString(R.string.offlineE));
                    getMainActivity().updatedStatus = getString(R.string.offlineE);
                    offline = true;
                } else {
                    updatedText.setText(getString(R.string.updatedE) + date);
                    getMainActivity().updatedStatus = getString(R.string.updatedE) + date;
                }
            }


        } catch (NullPointerException e) {
            hasPendingUpdate = true;
        }


    }

    /**
     * The adapter is built once per lifetime of rideAdapter over the rides list. Its host is set
     * again each time because onStop clears it and nulls the adapter.
     */
    void setupAdapter() {
        // A null adapter is rebuilt over the same rides list, so data filtered before onStop is
        // shown again after onStart.
        if (rideAdapter == null) rideAdapter = new AttractionAdapter(rides);

        rideAdapter.setHost(this);

        try {
            if (recyclerView != null) {
                recyclerView.setAdapter(rideAdapter);
                RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();

                // Turning off change animations stops rows from flashing when a reload changes
                // their contents in place.
                if (itemAnimator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
                }

            }
        } catch (NullPointerException ignored) {
        }

    }

    public void requestLocationPermission() {
        try {
            if (locationEnabled) {
                // Both location permissions are appended to requiredPermissions on every call.
                requiredPermissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                requiredPermissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);

                pendingPermissions = filterDenied(requiredPermissions);

                // Runtime requests exist only from API 23. 101 is the request code handled by
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (pendingPermissions.size() > 0) {
                        requestPermissions(pendingPermissions
                                        .toArray(new String[pendingPermissions.size()]),
                                101
                        );
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the favorites file from the app's private files directory and joins all its lines with
     * no separator. It then splits the text on "]", so "a]b]" gives the two ids a and b, since
     * split drops trailing empty strings.
     */
    void loadFavorites() {
        if (getMainActivity().getApplicationContext() != null) {
            File filesDir = getMainActivity().getApplicationContext().getFilesDir();
            File file = new File(filesDir, favoriteFileName);

            try {
                StringBuilder text = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                br.close();

                String foundFavs = text.toString();
                String[] favsIDs = foundFavs.split("]");
                int z = 0;
                // Cleared only after the file has been read, so a missing or unreadable file
                // leaves the current favorites in place.
                favorites.clear();
                for (z = 0; z <= favsIDs.length - 1; z++) {
                    favorites.add(favsIDs[z]);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshRides() {

        // Nothing loads until setupAdapter has run and a host activity exists.
        if (rideAdapter != null && getMainActivity() != null) {
                // Only in distance sort, and only while the host's locationState is 2, is location
                // permission checked and requested before the load.
                if (sortMode.equals("byDistance") && getMainActivity().locationState == 2) {
                    getMainActivity().checkLocationPermission();
                    requestLocationPermission();
                }
                loadRides(rideData);

        }


    }

    /**
     * Cancels the previous load before starting a new one, so only the latest LoadPlacesTask is
     * referenced. That task is also the one cancelled in onStop.
     */
    private void loadRides(String rideData) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new LoadPlacesTask(this, rideData).execute();
    }


    /**
     * Section 3 of savedData is read as a millisecond timestamp, and a Double is accepted by
     * SimpleDateFormat.format as a Number. Year, month and day are compared, so 5 March and 5
     * April differ. Null savedData or fewer than four sections returns false.
     */
    boolean isToday() {
        double dataDate = 0;
        long currentDate;
        if (savedData != null) {
            try {
                dataDate = Double.parseDouble(savedData.split("QQQQQ")[3]);
                currentDate = new Date().getTime();

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

                String checkDate = format.format(dataDate);
                String currentTime = format.format(currentDate);

                if (checkDate.equals(currentTime)) {
                    return true;
                }
            } catch (ArrayIndexOutOfBoundsException e) {

            }


        }
        return false;
    }

    /**
     * Casts the host to activity_main, so this fragment must be hosted by that activity or the
     * cast throws ClassCastException.
     */
    activity_main getRideHostActivity() {
        return (activity_main) getActivity();
    }

    Context getHostContext() {
        return getContext();
    }

    /** Location updates go through the map page's location client, which keeps the last fix. */
    void startLocationUpdates() {
        getRideHostActivity().attractionMap.setLocationEnabled(true);
    }

    /**
     * All five buttons are first set to their plain icons, and then the current mode's button is
     * loaded with its selected icon. A later Glide load into the same view replaces the earlier
     * one, so the selected icon wins.
     */
    public void updateSortIcons() {
        if (getRideHostActivity().imageLoadingEnabled) {
            Glide.with(this).load(R.drawable.ic_wait).into(waitButton);
            Glide.with(this).load(R.drawable.ic_dist).into(distanceButton);
            Glide.with(this).load(R.drawable.ic_fav).into(favButton);
            Glide.with(this).load(R.drawable.ic_land).into(landButton);
            Glide.with(this).load(R.drawable.ic_fp).into(fastPassButton);
            if (sortMode.equals("byDistance")) {
                Glide.with(this).load(R.drawable.ic_dist_select).into(distanceButton);
            } else if (sortMode.equals("byFav")) {
                Glide.with(this).load(R.drawable.ic_fav_select).into(favButton);
            } else if (sortMode.equals("byLand")) {
                Glide.with(this).load(R.drawable.ic_land_select).into(landButton);
            } else if (sortMode.equals("byWait")) {
                Glide.with(this).load(R.drawable.ic_wait_select).into(waitButton);
            } else if (sortMode.equals("byFP")) {
                Glide.with(this).load(R.drawable.ic_fp_select).into(fastPassButton);
            }
        }
    }


    /**
     * Fades the toolbar, search field and status text out over 300 ms on API 21 and up. On every
     * API level it clears active and detaches every listener, so the hidden controls cannot start
     * a sort or search.
     */
    public void hideControls() {
        this.active = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            sortToolBar.animate().alpha(0.0f).setDuration(300);
            searchView.animate().alpha(0.0f).setDuration(300);
            updatedText.animate().alpha(0.0f).setDuration(300);
        }
        this.searchView.setOnQueryTextListener(null);
        this.waitButton.setOnClickListener(null);
        this.landButton.setOnClickListener(null);
        this.favButton.setOnClickListener(null);
        this.distanceButton.setOnClickListener(null);
        this.fastPassButton.setOnClickListener(null);

    }

    /**
     * Reattaches the listeners and fades the controls back in over 400 ms. active is set before
     * the pending reload runs. refreshPending is cleared after refreshRides returns, so a reload
     * that fails with an exception leaves it set.
     */
    public void showControls() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            sortToolBar.animate().alpha(.90f).setDuration(400);
            searchView.animate().alpha(.90f).setDuration(400);
            updatedText.animate().alpha(1f).setDuration(400);
        }
        this.waitButton.setOnClickListener(sortClickListener);
        this.landButton.setOnClickListener(sortClickListener);
        this.favButton.setOnClickListener(sortClickListener);
        this.distanceButton.setOnClickListener(sortClickListener);
        this.fastPassButton.setOnClickListener(sortClickListener);
        this.searchView.setOnQueryTextListener(this);
        this.active = true;
        if (refreshPending) {
            refreshRides();
            refreshPending = false;
        }
    }


    activity_main getMainActivity() {
        return (activity_main) getActivity();
    }

    /**
     * The new data is split only when rideData already holds something, so a fragment with no data
     * keeps an empty rideData. Too few sections or a null savedData are ignored.
     */
    public void setSavedData(String data) {
        savedData = data;

        try {
            if (rideData != null && !rideData.equals("")) {

                if (viewMode.equals("land")) {
                    rideData = savedData.split("QQQQQ")[0];
                    secondaryData = savedData.split("QQQQQ")[1];
                } else {
                    rideData = savedData.split("QQQQQ")[1];
                    secondaryData = savedData.split("QQQQQ")[0];
                }
                // "&quot;" becomes an apostrophe here and in setViewMode, but "*" when the view is
                // first built.
                rideData = rideData.replaceAll("&quot;", "\'");
            }
        } catch (NullPointerException | ArrayIndexOutOfBoundsException ignored) {
        }
    }

    /**
     * The position is compared in its decimal string form. The result is the view type: 1 for a
     * land header row, otherwise 0.
     */
    int getRowType(int position) {
        try {
            if (headerPositions != null && headerPositions.contains(position + "")) {
                return 1;
            }
        } catch (NullPointerException ignored) {
        }
        return 0;
    }

    public void setViewMode(String c) {
        viewMode = c;

        // A saved string shorter than 200 characters is replaced with the host's rideFileData. A
        // missing one is read from the saved rides file.
        if (savedData != null) {
            if (savedData.length() < 200) {
                savedData = getMainActivity().rideFileData;
            }
        } else if (savedData == null && getMainActivity() != null) {
            savedData = getMainActivity().readFile(getString(R.string.filenameridessafe));
        }
        if (rideData != null && !rideData.equals("")) {
            if (viewMode.equals("land")) {
                rideData = savedData.split("QQQQQ")[0];
                secondaryData = savedData.split("QQQQQ")[1];
            } else {
                rideData = savedData.split("QQQQQ")[1];
                secondaryData = savedData.split("QQQQQ")[0];
            }
            rideData = rideData.replaceAll("&quot;", "\'");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new listener is attached each time. onStop removes it from the RecyclerView and clears
        // its controller, so no two stay attached.
        this.scrollListener = new ScrollStateListener();
        this.scrollListener.setController(this);

        setupAdapter();
        // setupAdapter runs first so the adapter that onStop set to null is rebuilt before the
        // list can scroll.
        this.recyclerView.addOnScrollListener(this.scrollListener);

        if (requestManager != null) requestManager.onStart();
        try {
            // These views exist only after onCreateView. If it has not run, the first null
            // reference throws, and the rest of this block is skipped.
            waitButton.setOnClickListener(sortClickListener);
            landButton.setOnClickListener(sortClickListener);
            favButton.setOnClickListener(sortClickListener);
            distanceButton.setOnClickListener(sortClickListener);
            fastPassButton.setOnClickListener(sortClickListener);
            searchView.setOnQueryTextListener(this);
        } catch (NullPointerException ignored) {
        }
    }


    public void setLanguage(String l) {
        this.language = l;
    }

    @Override
    public void onStop() {
        try {
            if (requestManager != null) requestManager.pauseRequests();
            // Removing the callbacks ends the distance loop, because refreshRunnable re-posts
            // itself only when it runs.
            handler.removeCallbacks(refreshRunnable);
            // A null loadTask throws here, after the pause and the callback removal have already
            // run.
            loadTask.cancel(true);
        } catch (NullPointerException ignored) {
        }

        super.onStop();
        this.scrollListener.setController(null);
        this.rideAdapter.setHost(null);
        // Clearing the adapter also stops refreshRides from starting a load until onStart rebuilds
        // it.
        this.rideAdapter = null;
        this.recyclerView.removeOnScrollListener(this.scrollListener);
        this.scrollListener = null;
        if (requestManager != null) requestManager.onStop();
        this.searchView.setOnQueryTextListener(null);
        this.waitButton.setOnClickListener(null);
        this.landButton.setOnClickListener(null);
        this.favButton.setOnClickListener(null);
        this.distanceButton.setOnClickListener(null);
        this.fastPassButton.setOnClickListener(null);
    }


    public void filterRides(String text) {
        // Matching ignores case under the default locale and looks for the text anywhere in the
        // name. "ea" matches any name containing "EA", "Ea" or "ea". Empty text restores all rides
        // and clears filtering.
        text = text.toLowerCase(Locale.getDefault());
        filteredRides.clear();
        if (text.length() == 0) {
            filteredRides.addAll(allRides);
            filtering = false;
        } else {
            filtering = true;
            for (Place place : allRides) {
                String searchName = place.name.toLowerCase(Locale.getDefault());
                if (searchName.contains(text)) {
                    filteredRides.add(place);
                }
            }
        }
        rides.clear();
        rides.addAll(filteredRides);
        // The filtered list is sorted again so it keeps the current order mode.
        sortRides(sortMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.recyclerView = null;
        this.layoutManager = null;
        this.waitButton = null;
        this.landButton = null;
        this.favButton = null;
        this.distanceButton = null;
        this.fastPassButton = null;
        this.updatedText = null;
        // The listener is detached before searchView is set to null, since after that it can no
        // longer be reached.
        this.searchView.setOnQueryTextListener(null);
        this.searchView = null;
        this.sortToolBar = null;
    }


    /**
     * Each comparator sorts ascending, so a ride with a 10-minute wait comes before one with 25.
     * "byLand" and "byFav" do no sort here, so rides keeps the order it already has. Any of the
     * two caught exceptions, for example when the list changes during the sort, leaves it partly
     * sorted.
     */
    public void sortRides(String sortMode) {

        try {
            if (sortMode.equals("byWait")) {
                Collections.sort(rides, new Comparator<Place>() {
                    public int compare(Place p1, Place p2) {
                        return p1.getWaitMinutes() < p2.getWaitMinutes() ? -1 : p1.getWaitMinutes() > p2.getWaitMinutes() ? 1 : 0;
                    }
                });
            } else if (sortMode.equals("byDistance")) {
                Collections.sort(rides, new Comparator<Place>() {
                    public int compare(Place p1, Place p2) {
                        return p1.getDistanceMeters() < p2.getDistanceMeters() ? -1 : p1.getDistanceMeters() > p2.getDistanceMeters() ? 1 : 0;
                    }
                });
            } else if (sortMode.equals("byFP")) {
                Collections.sort(rides, new Comparator<Place>() {
                    public int compare(Place p1, Place p2) {
                        return p1.getFastPassMinutes() < p2.getFastPassMinutes() ? -1 : p1.getFastPassMinutes() > p2.getFastPassMinutes() ? 1 : 0;
                    }
                });
            }
        } catch (ArrayIndexOutOfBoundsException | ConcurrentModificationException ignored) {
        }
    }

    public void toggleFavorite(String ids) {
        // Each id found in ids is removed from favorites if present and added if absent. With
        // favorites [a] and ids "a]b", the result is [b].
        String[] toggleRides = ids.split("]");
        String favoritesString = "";
        try {
            int x = toggleRides.length;
            int a = 0;
            for (a = 0; a <= x - 1; a++) {
                String rideID = toggleRides[a];
                if (favorites.contains(rideID)) {
                    favorites.remove(rideID);
                } else {
                    favorites.add(rideID);
                }
            }

            // Rebuilds the whole file text as every id followed by "]", the same form
            // loadFavorites splits, so [b, c] is written as "b]c]".
            int c = favorites.size();
            int i = 0;

            for (i = 0; i <= c - 1; i++) {
                favoritesString += favorites.get(i) + "]";
            }


        } catch (NullPointerException ignored) {
        }
        try {
            // MODE_PRIVATE replaces the file's whole contents, so the file always matches the
            // favorites list. A write error is only printed, and the reload below still runs.
            FileOutputStream fos = getMainActivity().getApplicationContext().openFileOutput(favoriteFileName, Context.MODE_PRIVATE);
            fos.write(favoritesString.getBytes());
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        refreshRides();
    }

    /**
     * Reads a public static int field of IconIds whose name is the given string. Any failure, such
     * as no field of that name, is printed and gives 0.
     */
    public int getIconId(String name) {
        int id = 0;
        try {
            Field t = IconIds.class.getField(name);
            id = t.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the SearchView to handle a submit itself, since filtering already
        // follows every keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchText = newText;
        // Filters on every change to the text, and then starts a reload and tells the adapter that
        // every row may have changed.
        filterRides(searchText);
        refreshRides();
        rideAdapter.notifyDataSetChanged();
        if (getMainActivity() != null) getMainActivity().logSelectContent("tdl_rides_search", "TDL Page View - Rides Search", "no");
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (searchView != null) {
            // Unlike onCreateView, any language other than "English" gets the Japanese hint here.
            if (!getMainActivity().language.equals("English")) {
                searchView.setQueryHint(getString(R.string.searchJ));
            } else {
                searchView.setQueryHint(getString(R.string.searchE));
            }
        }
        if (this.hasPendingUpdate) {
            // Repeats a status update that failed earlier, using the host's current offline flag
            // as the error state.
            this.showUpdatedStatus(getRideHostActivity().offline);
            hasPendingUpdate = false;
        }
        updateSortIcons();
        active = true;
        // Resuming marks the list active and drops any pending reload without running it.
        refreshPending = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && recyclerView != null) {
            // The list background follows the host's theme color on API 21 and up, and only while
            // a view exists.
            recyclerView.setBackgroundColor(getRideHostActivity().getThemeColor());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
