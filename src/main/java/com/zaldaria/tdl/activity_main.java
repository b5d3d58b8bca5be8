/*
 * Builds the park screen from the intent's park, language and layout extras and from the saved
 * rides and daily texts, adds all six page fragments in one transaction, and shows one page at a
 * time through selectPage, which the tab listener drives. While the activity is resumed,
 * fetchRunnable repeats on the handler: each run fetches in the background, then hands the new
 * texts to the shows and rides pages and refreshes the rides list. The fragments call back into it
 * for the map pin, web pages, the update dialog, location permission, opening hours, theme colour
 * and analytics.
 */
package com.zaldaria.tdl;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The park screen: a toolbar and tabs over five pages, 0 information (with Instagram below it),
 * 1 map, 2 rides, 3 shows and 4 dining, for the park and language that activity_top passes in.
 * While it is shown, new data is fetched through service_main at the rides list's interval.
 */
public class activity_main extends AppCompatActivity {

    /**
     * Container views in tab order; selectPage treats the index into this array as the tab
     * position, so the order must match the tab titles added in onCreate.
     */
    private static final int[] PAGES = {R.id.page_info, R.id.page_map, R.id.page_rides, R.id.page_shows, R.id.page_food};

    /**
     * onCreate overwrites language, landOrSea, notificationsOn and compactLayout from the intent
     * before anything reads them.
     */
    String language = "English";
    String landOrSea = "land";
    boolean notificationsOn = true;
    boolean compactLayout = false;
    boolean imageLoadingEnabled = true;
    boolean useRefresher = true;
    /**
     * Set after each fetch; true when either the daily or the rides text failed to arrive.
     */
    boolean offline = false;
    String updatedStatus = "";
    /**
     * Both texts are first read from the saved files in onCreate, then replaced after each fetch:
     * dailyData from service_main.serviceData, rideFileData by rereading the rides file.
     */
    String rideFileData = "";
    String dailyData = "";

    /** The shown page, as the tab positions above. */
    int currentTab = 2;
    /** 1 once the rides page asked for the map. */
    int mapOrigin = 0;
    /** 2 until location permission has been asked for, then 1 when granted and 0 when not. */
    int locationState = 2;
    /**
     * Set by showOnMap so selectPage skips the map's own reload while a ride is pinned; cleared as
     * soon as any other page is shown.
     */
    boolean keepMapPosition = false;
    boolean forceMarkerRefresh = false;
    boolean updatingMap = false;

    AppBarLayout appBarLayout;
    TabLayout tabLayout;
    InfoFragment infoFragment;
    InstagramFragment instagramFragment;
    AttractionMapFragment attractionMap;
    RideListFragment ridesFragment;
    ShowListFragment showsFragment;
    FoodFragment foodFragment;
    private FirebaseAnalytics analytics;
    /**
     * Main-thread handler on which fetchRunnable repeats; onPause removes any pending run.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        analytics = FirebaseAnalytics.getInstance(this);

        // Read first because the title, tabs, fragments and theme colour below all branch on
        // language and landOrSea.
        language = getIntent().getStringExtra("currentLanguage");
        landOrSea = getIntent().getStringExtra("landOrSea");
        notificationsOn = getIntent().getBooleanExtra("prefNotification", true);
        compactLayout = getIntent().getBooleanExtra("prefSmall", false);
        // Saved texts from the last fetch, or "" when a file does not exist yet, so the pages can
        // be filled before this screen's first fetch.
        rideFileData = readFile(getString(R.string.filenamerides));
        dailyData = readFile(getString(R.string.filenamedaily));
        boolean english = language.equals("English");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (landOrSea.equals("sea")) {
            getSupportActionBar().setTitle(english ? R.string.tds_nameE : R.string.tds_nameJ);
        } else {
            getSupportActionBar().setTitle(english ? R.string.tdl_nameE : R.string.tdl_nameJ);
        }
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(getThemeColor());
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        for (String title : getResources().getStringArray(english ? R.array.tabsE : R.array.tabsJ)) {
            // Tabs are added unselected, so no tab is selected until selectPage(currentTab) at the
            // end of onCreate selects one.
            tabLayout.addTab(tabLayout.newTab().setText(title), false);
        }

        Bundle rideArguments = new Bundle();
        // The rides page gets the saved rides text as an argument, the shows page the daily text;
        // both also get the park and language.
        rideArguments.putString("fileData", rideFileData);
        ridesFragment = new RideListFragment();
        ridesFragment.setArguments(rideArguments);
        ridesFragment.setViewMode(landOrSea);
        ridesFragment.setLanguage(language);

        Bundle showArguments = new Bundle();
        showArguments.putString("fileDataDaily", dailyData);
        showsFragment = new ShowListFragment();
        showsFragment.setArguments(showArguments);
        showsFragment.setArea(landOrSea);
        showsFragment.setLanguage(language);

        infoFragment = new InfoFragment();
        instagramFragment = new InstagramFragment();
        attractionMap = new AttractionMapFragment();
        foodFragment = new FoodFragment();
        // commitNow runs the transaction before returning, so all six fragments are attached when
        // selectPage runs below.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.page_rides, ridesFragment)
                .add(R.id.page_map, attractionMap)
                .add(R.id.page_shows, showsFragment)
                .add(R.id.page_food, foodFragment)
                .add(R.id.page_info_top, infoFragment)
                .add(R.id.page_instagram, instagramFragment)
                .commitNow();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a new selection switches pages; tapping the tab already shown does nothing.
                selectPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Tab 2 is not selected yet, so this call selects it, returns, and the listener calls
        // selectPage(2) again, which shows the rides page.
        selectPage(currentTab);
    }

    /**
     * Shows one page. The information page is rebuilt each time, since InfoFragment fills its
     * layout only while currentTab is 0; the map reloads its markers unless a ride is pinned, and
     * follows the device's location when that is permitted.
     */
    void selectPage(int position) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        // A call for an unselected tab only selects it; the page switch then runs once, in the
        // listener's call. Example: showOnMap on the rides page calls selectPage(1), tab 1 gets
        // selected, the listener calls selectPage(1), and that call passes this check.
        if (!tab.isSelected()) {
            // the tab listener calls back here
            tab.select();
            return;
        }
        currentTab = position;
        // Exactly one container is VISIBLE; the others are GONE so they take no space.
        for (int i = 0; i < PAGES.length; i++) {
            findViewById(PAGES[i]).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
        // Leaving the map drops the pin flag, so the next plain visit to the map reloads it.
        if (position != 1) {
            keepMapPosition = false;
        }
        if (position == 0) {
            // Detaching and reattaching the same instance destroys and recreates its view,
            // committed at once, while currentTab is already 0.
            getSupportFragmentManager().beginTransaction().detach(infoFragment).attach(infoFragment).commitNow();
            instagramFragment.loadCurrentUrl();
        } else if (position == 1 && !keepMapPosition) {
            attractionMap.refreshPending = true;
            // Flags are set before setUpMap so it can read them; hasLocationPermission only checks
            // and never asks.
            attractionMap.locationEnabled = hasLocationPermission();
            attractionMap.setUpMap();
        } else if (position == 4) {
            foodFragment.loadCurrentUrl();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first fetch runs one interval after resuming, not at once; until then the pages show
        // the saved texts read in onCreate.
        handler.postDelayed(fetchRunnable, ridesFragment.defaultInterval);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the repeating fetch while the screen is hidden; a fetch task already running still
        // delivers its result.
        handler.removeCallbacks(fetchRunnable);
    }

    /** Fetches both texts through service_main, hands them to the pages, then repeats. */
    Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs on an AsyncTask thread because fetch does network and file I/O.
                    return service_main.fetch(activity_main.this);
                }

                @Override
                protected void onPostExecute(Boolean fetched) {
                    // Even when offline, the pages get the last saved texts: fetch falls back to
                    // the daily file, and the rides file keeps its old content when the rides text
                    // did not arrive.
                    offline = !fetched;
                    dailyData = service_main.serviceData;
                    // The rides text is reread from the file fetch just wrote, since fetch keeps
                    // only the daily text in memory.
                    rideFileData = readFile(getString(R.string.filenamerides));
                    showsFragment.cachedData = dailyData;
                    ridesFragment.setSavedData(rideFileData);
                    ridesFragment.showUpdatedStatus(offline);
                    ridesFragment.refreshRides();
                }
            }.execute();
            // The next run is scheduled as soon as this task is started, not when it ends, and
            // defaultInterval is read again on every run.
            handler.postDelayed(this, ridesFragment.defaultInterval);
        }
    };

    /**
     * Lists in one dialog the rides whose wait or FastPass differs from its old value; rides are
     * matched by their English name. Nothing shows when nothing changed or notifications are off.
     */
    void showUpdateDialog(List<String> names, List<String> shownNames, List<String> waits, List<String> fastPasses,
                          List<String> oldNames, List<String> oldShownNames, List<String> oldWaits, List<String> oldFastPasses) {
        // A null new or old name list ends here, as notifications being off does.
        if (!notificationsOn || names == null || oldNames == null) {
            return;
        }
        StringBuilder changes = new StringBuilder();
        // The lists run in parallel: index i of names, shownNames, waits and fastPasses describe
        // one ride, as index old does for the old lists.
        for (int i = 0; i < names.size(); i++) {
            // A ride absent from the old names gives -1 and is skipped. Example: names [A, B] and
            // oldNames [B]: A is skipped, and B is compared with old index 0.
            int old = oldNames.indexOf(names.get(i));
            if (old >= 0 && (!oldWaits.get(old).equals(waits.get(i)) || !oldFastPasses.get(old).equals(fastPasses.get(i)))) {
                // Each line shows both the wait and the FastPass even when only one changed, e.g.
                // "Big Thunder Mountain: 80 → 60, FP x → x".
                changes.append(shownNames.get(i)).append(": ").append(oldWaits.get(old)).append(" → ").append(waits.get(i))
                        .append(", FP ").append(oldFastPasses.get(old)).append(" → ").append(fastPasses.get(i)).append('\n');
            }
        }
        if (changes.length() > 0) {
            // trim removes the trailing newline of the last line.
            new AlertDialog.Builder(this)
                    .setTitle(language.equals("English") ? R.string.updatedE : R.string.updatedJ)
                    .setMessage(changes.toString().trim())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    void openWebView(String url, String title) {
        Intent intent = new Intent(this, activity_webview.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // The colour resource's string form is passed, the same string getThemeColor parses.
        intent.putExtra("color", getString(themeColorId()));
        startActivity(intent);
    }

    /** Shows the map page with one ride pinned: the camera moves to it and its info window opens. */
    void showOnMap(String name, LatLng latLng, String wait, String fastPass, int favIcon) {
        // Set before selectPage so that call skips setUpMap and leaves the camera to
        // loadAttraction.
        keepMapPosition = true;
        selectPage(1);
        // The final true marks the ride as pinned.
        attractionMap.loadAttraction(latLng, name, wait, fastPass, 0, true);
    }

    void refreshRides() {
        ridesFragment.refreshRides();
    }

    void updateMenuIcons() {
        supportInvalidateOptionsMenu();
    }

    /** Whether the Japan clock, as activity_top shows it, lies within the park's hours today. */
    boolean isOpenNow() {
        try {
            // The hours are the first %%%-separated part of the daily text; an empty or unparsable
            // text, or a missing key, throws JSONException and counts as closed.
            JSONObject hours = new JSONObject(dailyData.split("%%%")[0]);
            boolean sea = landOrSea.equals("sea");
            SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
            // GMT+9 gives Japan time whatever the device's zone.
            clock.setTimeZone(TimeZone.getTimeZone("GMT+9"));
            String now = clock.format(new Date());
            // Plain string comparison works because both sides are zero-padded HH:mm; opening is
            // inclusive and closing exclusive. Example: open 09:00, close 22:00: 08:59 is closed,
            // 09:00 open, 22:00 closed. A close of "24:00" sorts after every time the clock can
            // print, so it means open until midnight.
            return now.compareTo(hours.getString(sea ? "openS" : "openL")) >= 0
                    && now.compareTo(hours.getString(sea ? "closeS" : "closeL")) < 0;
        } catch (JSONException e) {
            return false;
        }
    }

    boolean isGpsEnabled() {
        // Checks only the GPS provider.
        return ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for location permission once when it is missing; returns whether it is granted. */
    boolean checkLocationPermission() {
        if (hasLocationPermission()) {
            // Records a grant even when no request was made here.
            locationState = 1;
            return true;
        }
        // Only the first call that finds the permission missing asks. The state drops to 0 before
        // the user answers, so later calls return false without asking again until a call finds
        // the permission granted.
        if (locationState == 2) {
            locationState = 0;
            // The request is posted to the main thread so this method can be called from any
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity_main.this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 102);
                }
            });
        }
        return false;
    }

    int getThemeColor() {
        // The colour resource is read as its string form and parsed, so it must hold a #RRGGBB or
        // #AARRGGBB value.
        return Color.parseColor(getString(themeColorId()));
    }

    private int themeColorId() {
        return landOrSea.equals("sea") ? R.color.colorPrimaryDarkSea : R.color.colorPrimaryDark;
    }

    int getDisplaySettings() {
        // 1 when the intent's prefSmall extra asked for the compact layout, otherwise 0.
        return compactLayout ? 1 : 0;
    }

    String readFile(String name) {
        return service_main.readFile(this, name);
    }

    /** Keeps a full rides text as the safe copy that RideListFragment.setViewMode falls back on. */
    void saveRideIds(String data) {
        // A null text leaves the saved copy as it is.
        if (data != null) {
            service_main.writeFile(this, getString(R.string.filenameridessafe), data);
        }
    }

    /** The same select-content event that activity_top logs; subType "no" adds no suffix. */
    void logSelectContent(String itemId, String itemName, String subType) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        // Example: itemName "Map" with subType "no" gives content type "Map"; with subType "Pin"
        // it gives "Map : Pin".
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, subType.equals("no") ? itemName : itemName + " : " + subType);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
}
